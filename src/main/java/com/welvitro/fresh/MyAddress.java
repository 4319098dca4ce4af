/*
 * Shows the signed-in user's saved delivery addresses in a list, with the default address first,
 * and lets the user add, edit, delete, set a default or pick one to return to the caller. Every
 * list load goes through refresh() or the same request with code 1, and its response comes back to
 * result(), which rebuilds listBaseBean and refreshes the adapter. Delete (code 2) and set-default
 * (code 3) responses each end by requesting the list again, unless the delete emptied the list.
 * The current default is also cached in shared preferences, and the "addressState" flag decides
 * whether the next list load rewrites that cache. When a "marketId" extra is given, rows from any
 * other market are greyed out and disabled.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.BaseBean;
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddress extends Activity implements BaseActivity.DealWithResult{
    LinearLayout back_layout;//返回按钮
    ImageView addressAdd_imageView;//添加按钮
    ListView myAddress_listView;
    MyAddressAdapter myAddressAdapter;
    /**
     * Request parameters shared by every network call on this screen, including the adapter's
     * delete and set-default handlers; each caller clears it before filling it, so stale keys such
     * as "id" or "default_address" never leak into a list request.
     */
    Map<String,String> map;//参数
    BaseActivity baseActivity;//网络请求
    /**
     * The adapter is given this same list instance, so result() mutates it in place and then calls
     * notifyDataSetChanged() instead of handing the adapter a new list.
     */
    List<BaseBean> listBaseBean;
    String marketId=null;//如果不是null，只能选择相同marketId的地址

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaddress_layout);
        Window window = this.getWindow();
        // Draws our own status bar background so the colour set below takes effect; the white bar
        // then needs SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so its icons are drawn dark and stay visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏图标颜色
        baseActivity=new BaseActivity();
        // Registered before initialization() and before the first refresh, so each network
        // response is delivered to result() with the request code passed to netRequest.
        baseActivity.setDealWithResult(this);
        map=new HashMap<>();
        listBaseBean=new ArrayList<>();
        initialization();
    }
    /**
     * Finds the views, binds the adapter to the shared list and wires the back and add buttons; it
     * also reads the market filter that getView checks for every row.
     */
    private void initialization(){
        myAddress_listView=(ListView)findViewById(R.id.myAddress_listView);
        myAddressAdapter=new MyAddressAdapter(this,listBaseBean);
        myAddress_listView.setAdapter(myAddressAdapter);
        back_layout=(LinearLayout)findViewById(R.id.back_layout);
        addressAdd_imageView=(ImageView)findViewById(R.id.addressAdd_imageView);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addressAdd_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyAddress.this,MyAddressAdd.class);
                // "add" tells MyAddressAdd to start empty; the edit path sends "edit" plus the
                // row's fields. This is started without a result code, so the new address shows up
                // through the refresh in onStart.
                intent.putExtra("SIGN","add");
                startActivity(intent);
            }
        });
        // Null when the caller sends no "marketId" extra; getView treats null or an empty string
        // as "no market restriction".
        marketId=getIntent().getStringExtra("marketId");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first display and again each time the user comes back from another screen, such
        // as MyAddressAdd, so the list is reloaded from the server each time it becomes visible.
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // 22 is the request code the adapter's edit button uses, so returning from an edit
            // triggers a reload here as well as the one in onStart.
            case 22:
                refresh();
                break;
            default:
                break;
        }
    }
    /**
     * Sends the stored "userId" (empty string if none is saved) to the address-list endpoint with
     * request code 1; result() parses the reply.
     */
    private void refresh(){
        map.clear();
        map.put("user_id", SharePreferencesUtil.getValue(MyAddress.this,"userId",""));
        baseActivity.netRequest(this,map,"http://203.0.113.1:8082/api/addresslist",1);
    }
    @Override
    public void result(String result, int netRequestCode) {
        // 1 is a list load, 2 a delete and 3 a set-default request; any other code is ignored.
        switch (netRequestCode){
            case 1:
                try {
                    JSONObject jsonObject1=new JSONObject(result);
                    JSONArray jsonArray=jsonObject1.getJSONArray("data");
                    // Cleared before filling so that repeated loads replace the rows instead of
                    // appending duplicates.
                    listBaseBean.clear();
                    if(jsonArray.length()>0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BaseBean bean = new BaseBean();
                            bean.setAddressName(jsonObject.getString("accepter"));
                            bean.setAddressPhone(jsonObject.getString("telphone"));
                            bean.setAddressArea(jsonObject.getString("address"));
                            bean.setHouse_id(jsonObject.getString("house_id"));
                            bean.setResidential(jsonObject.getString("residential"));
                            bean.setMarket_id(jsonObject.getString("market_id"));
                            bean.setAddress(jsonObject.getString("address_detail"));
                            bean.setAddressID(jsonObject.getString("id"));
                            // The server marks the default with the string "1"; any other value is
                            // treated as a normal address.
                            if (jsonObject.getString("default_address").equals("1")) {
                                bean.setAddressDefault(true);//设置默认地址
                                // The cache is written only while "addressState" is false.
                                // Editing, deleting or replacing the default resets the flag, so
                                // the next load stores the new default once and then leaves it
                                // alone.
                                if(!SharePreferencesUtil.getValue(this,"addressState",false)){//设置默认地址到共享参数
                                    SharePreferencesUtil.putValue(MyAddress.this,"addressName",bean.getAddressName());
                                    SharePreferencesUtil.putValue(MyAddress.this,"addressPhone",bean.getAddressPhone());
                                    SharePreferencesUtil.putValue(MyAddress.this,"addressArea",bean.getAddressArea());
                                    SharePreferencesUtil.putValue(MyAddress.this,"house_id",bean.getHouse_id());
                                    SharePreferencesUtil.putValue(MyAddress.this,"residential",bean.getResidential());
                                    SharePreferencesUtil.putValue(MyAddress.this,"market_id",bean.getMarket_id());
                                    SharePreferencesUtil.putValue(MyAddress.this,"addressDetails",bean.getAddress());
                                    SharePreferencesUtil.putValue(MyAddress.this,"addressId",bean.getAddressID());
                                    SharePreferencesUtil.putValue(MyAddress.this,"addressState",true);
                                }
                                // The default goes to index 0 and others are appended in server
                                // order. For example, a server order of A, B (default), C gives B,
                                // A, C on screen.
                                listBaseBean.add(0, bean);
                            } else {
                                bean.setAddressDefault(false);
                                listBaseBean.add(bean);
                            }
                        }
                        // Both branches notify the adapter, so an empty "data" array still clears
                        // rows left from the previous load.
                        myAddressAdapter.notifyDataSetChanged();
                    }else
                        myAddressAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Only code "200" counts as success; otherwise the server's "message" is shown
                    // and the list is still reloaded below.
                    if(jsonObject.getString("code").equals("200")) {
                        Toast.makeText(MyAddress.this,"已删除",Toast.LENGTH_LONG).show();
                        // If the list had one row or none, the delete must have emptied it, so the
                        // list is cleared locally and the break leaves the switch without
                        // reloading. For example, deleting the only address leaves an empty list
                        // and sends no request.
                        if(listBaseBean.size()<=1){
                            listBaseBean.clear();
                            myAddressAdapter.notifyDataSetChanged();
                            break;
                        }
                    }else
                        Toast.makeText(MyAddress.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    // With more rows left, or after a failed delete, the list is fetched again
                    // with code 1 so the screen matches the server.
                    map.clear();
                    map.put("user_id", SharePreferencesUtil.getValue(MyAddress.this,"userId",""));
                    baseActivity.netRequest(MyAddress.this,map,"http://203.0.113.1:8082/api/addresslist",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Reply to the set-default request; the same "200" check picks the toast.
                    if(jsonObject.getString("code").equals("200"))
                        Toast.makeText(MyAddress.this,"已修改",Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(MyAddress.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    // Reloading moves the new default to the top, and because the handler reset
                    // "addressState", the load caches it in preferences.
                    map.clear();
                    map.put("user_id", SharePreferencesUtil.getValue(MyAddress.this,"userId",""));
                    baseActivity.netRequest(this,map,"http://203.0.113.1:8082/api/addresslist",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Inner class, so its handlers can use the activity's map, baseActivity, marketId and result
     * methods directly; it renders the list it was given, the activity's listBaseBean.
     */
    public class MyAddressAdapter extends BaseAdapter {
        Context context;
        List<BaseBean> listBaseBean;
        public MyAddressAdapter(Context context,List<BaseBean> listBaseBean){
            this.context=context;
            this.listBaseBean=listBaseBean;
        }
        @Override
        public int getCount() {
            // Returns the list size, so an empty list gives 0 and no rows are drawn.
            int num=0;
            if(listBaseBean.size()!=0){
                num=listBaseBean.size();
            }
            return num;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
            // only when convertView is null, and a reused row takes its holder from the tag.
            if(convertView==null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.myaddress_item, null);
                viewHolder.address_layout=(LinearLayout)convertView.findViewById(R.id.address_layout);
                viewHolder.address_item_layout=(LinearLayout)convertView.findViewById(R.id.address_item_layout);
                viewHolder.edit_layout=(LinearLayout)convertView.findViewById(R.id.edit_layout);
                viewHolder.delete_layout=(LinearLayout)convertView.findViewById(R.id.delete_layout);
                viewHolder.name_textView = (TextView) convertView.findViewById(R.id.name_textView);
                viewHolder.phoneNum_textView = (TextView) convertView.findViewById(R.id.phoneNum_textView);
                viewHolder.address_textView = (TextView) convertView.findViewById(R.id.address_textView);
                viewHolder.house_id_textView = (TextView) convertView.findViewById(R.id.house_id_textView);
                viewHolder.residential_textView = (TextView) convertView.findViewById(R.id.residential_textView);
                viewHolder.setDefault_textView = (TextView) convertView.findViewById(R.id.setDefault_textView);
                convertView.setTag(viewHolder);
            }else viewHolder=(ViewHolder)convertView.getTag();
            // All text is set on every call because a recycled row still shows the previous
            // position's data.
            viewHolder.name_textView.setText(listBaseBean.get(position).getAddressName());
            viewHolder.phoneNum_textView.setText(listBaseBean.get(position).getAddressPhone());
            viewHolder.address_textView.setText(listBaseBean.get(position).getAddressArea());
            viewHolder.house_id_textView.setText(listBaseBean.get(position).getHouse_id());
            // Shows the residential area and the detail address joined by one space.
            viewHolder.residential_textView.setText(listBaseBean.get(position).getResidential()+" "+listBaseBean.get(position).getAddress());
            // Listeners are attached again for each bind; position is final, so each click acts on
            // the row this view was last bound to.
            viewHolder.edit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyAddressAdd.class);
                    intent.putExtra("SIGN", "edit");
                    intent.putExtra("name",listBaseBean.get(position).getAddressName());
                    intent.putExtra("phone",listBaseBean.get(position).getAddressPhone());
                    intent.putExtra("addressArea",listBaseBean.get(position).getAddressArea());
                    intent.putExtra("house_id",listBaseBean.get(position).getHouse_id());
                    intent.putExtra("residential",listBaseBean.get(position).getResidential());
                    intent.putExtra("market_id",listBaseBean.get(position).getMarket_id());
                    intent.putExtra("address",listBaseBean.get(position).getAddress());
                    intent.putExtra("id",listBaseBean.get(position).getAddressID());
                    // Editing the default clears "addressState" so that the reload after the edit
                    // writes the edited values into the preference cache.
                    if(listBaseBean.get(position).isAddressDefault())//如果修改的是默认地址
                        SharePreferencesUtil.putValue(MyAddress.this,"addressState",false);//还原默认地址状态
                    // Code 22 makes onActivityResult reload the list when the edit screen closes.
                    startActivityForResult(intent,22);
                }
            });
            viewHolder.delete_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion waits for confirmation; "取消" only shows a toast and sends nothing.
                    new AlertDialog.Builder(context).setTitle("提示信息").setMessage("确认删除？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            map.clear();
                            map.put("user_id",SharePreferencesUtil.getValue(MyAddress.this,"userId",""));
                            map.put("id",listBaseBean.get(position).getAddressID());
                            // Deleting the default sends default_address=1 and empties every
                            // cached default field and the flag, so no deleted address stays
                            // cached as the default.
                            if(listBaseBean.get(position).isAddressDefault()){//如果删除的是默认地址
                                map.put("default_address", String.valueOf(1));
                                //清除本地默认地址共享数据
                                SharePreferencesUtil.putValue(context,"addressName","");
                                SharePreferencesUtil.putValue(context,"addressPhone","");
                                SharePreferencesUtil.putValue(context,"addressArea","");
                                SharePreferencesUtil.putValue(context,"house_id","");
                                SharePreferencesUtil.putValue(context,"residential","");
                                SharePreferencesUtil.putValue(context,"market_id","");
                                SharePreferencesUtil.putValue(context,"addressDetails","");
                                SharePreferencesUtil.putValue(context,"addressId","");
                                SharePreferencesUtil.putValue(context,"addressState",false);
                            }
                            // Code 2 routes the reply to the delete branch of result().
                            baseActivity.netRequest(context,map,"http://203.0.113.1:8082/api/deladdress",2);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context,"已取消",Toast.LENGTH_LONG).show();
                        }
                    }).show();
                }
            });

            // The set-default label is black for the default row and grey for others; this is set
            // on each bind before the market check, which may override it with grey.
            if(listBaseBean.get(position).isAddressDefault())
                viewHolder.setDefault_textView.setTextColor(getResources().getColor(R.color.black));
            else
                viewHolder.setDefault_textView.setTextColor(getResources().getColor(R.color.gray));
            viewHolder.setDefault_textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context).setTitle("提示信息").setMessage("设为默认地址？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing the row that is already the default only shows a toast and
                            // sends no request.
                            if(listBaseBean.get(position).isAddressDefault()){
                                Toast.makeText(context, "已是默认地址", Toast.LENGTH_LONG).show();
                            }else {
                                // Sends the row id with default_address=1 to the addaddress
                                // endpoint with code 3, after clearing the cached default so the
                                // reload in result() stores this address.
                                map.clear();
                                map.put("user_id", SharePreferencesUtil.getValue(MyAddress.this, "userId", ""));
                                map.put("id", listBaseBean.get(position).getAddressID());
                                map.put("default_address", String.valueOf(1));
                                SharePreferencesUtil.putValue(context,"addressName","");
                                SharePreferencesUtil.putValue(context,"addressPhone","");
                                SharePreferencesUtil.putValue(context,"addressArea","");
                                SharePreferencesUtil.putValue(context,"house_id","");
                                SharePreferencesUtil.putValue(context,"residential","");
                                SharePreferencesUtil.putValue(context,"market_id","");
                                SharePreferencesUtil.putValue(context,"addressDetails","");
                                SharePreferencesUtil.putValue(context,"addressId","");
                                SharePreferencesUtil.putValue(context,"addressState",false);
                                baseActivity.netRequest(context, map, "http://203.0.113.1:8082/api/addaddress", 3);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context,"已取消",Toast.LENGTH_LONG).show();
                        }
                    }).show();
                }
            });
            viewHolder.address_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a row only does something when the screen was opened with SIGN
                    // "select"; it then returns the address to the caller under the same key names
                    // the default-address preferences use.
                    if(getIntent().getStringExtra("SIGN").equals("select")){
                        Intent intent=new Intent();
                        intent.putExtra("addressName",listBaseBean.get(position).getAddressName());
                        intent.putExtra("addressPhone",listBaseBean.get(position).getAddressPhone());
                        intent.putExtra("addressArea",listBaseBean.get(position).getAddressArea());
                        intent.putExtra("house_id",listBaseBean.get(position).getHouse_id());
                        intent.putExtra("residential",listBaseBean.get(position).getResidential());
                        intent.putExtra("market_id",listBaseBean.get(position).getMarket_id());
                        intent.putExtra("addressDetails",listBaseBean.get(position).getAddress());
                        intent.putExtra("addressId",listBaseBean.get(position).getAddressID());
                        // RESULT_OK with the extras, then finish(), hands the chosen address
                        // straight back to the caller.
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            });
            //如果有选择市场，就禁用不是此市场的地址
            String tempmarketId=listBaseBean.get(position).getMarket_id();
            // The filter applies only when marketId is non-empty. For example, with marketId "5",
            // a row whose market_id is "7" is disabled and greyed, while a row with "5" is
            // re-enabled and turned black.
            if(marketId!=null&&marketId.length()>0){
                if(!marketId.equals(tempmarketId)){
                    viewHolder.address_item_layout.setEnabled(false);
                    viewHolder.address_layout.setEnabled(false);
                    viewHolder.setDefault_textView.setEnabled(false);
                    viewHolder.delete_layout.setEnabled(false);
                    viewHolder.edit_layout.setEnabled(false);

                    viewHolder.name_textView.setTextColor(Color.GRAY);
                    viewHolder.phoneNum_textView.setTextColor(Color.GRAY);
                    viewHolder.setDefault_textView.setTextColor(Color.GRAY);
                    viewHolder.address_textView.setTextColor(Color.GRAY);
                    viewHolder.house_id_textView.setTextColor(Color.GRAY);
                    viewHolder.residential_textView.setTextColor(Color.GRAY);

                }else{//复用的行要恢复可选
                    // The set-default label's colour is not reset here, because the default check
                    // above already set it for this bind.
                    viewHolder.address_item_layout.setEnabled(true);
                    viewHolder.address_layout.setEnabled(true);
                    viewHolder.setDefault_textView.setEnabled(true);
                    viewHolder.delete_layout.setEnabled(true);
                    viewHolder.edit_layout.setEnabled(true);
                    viewHolder.name_textView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.phoneNum_textView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.address_textView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.house_id_textView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.residential_textView.setTextColor(getResources().getColor(R.color.black));
                }
            }
            return convertView;
        }
        /**
         * Holds the row's views so recycled rows skip repeated findViewById lookups; it is stored
         * as the row view's tag.
         */
        class ViewHolder {
            TextView name_textView;
            TextView phoneNum_textView;
            TextView address_textView;
            TextView house_id_textView;
            TextView residential_textView;
            LinearLayout address_layout;
            LinearLayout address_item_layout;
            LinearLayout edit_layout;
            LinearLayout delete_layout;
            TextView setDefault_textView;
        }
    }
}
