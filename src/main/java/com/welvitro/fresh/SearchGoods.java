/*
 * Lets the user type a product name, sends it to the search endpoint and shows the returned goods
 * in a grid, where each cell opens the product details or adds one unit to the cart. Replies come
 * back through result(), tagged with the code given to netRequest: 1 for a search, 2 for an
 * add-to-cart. The inner adapter reads the same listBaseBean object the activity fills, so
 * refilling that list and calling notifyDataSetChanged is how the grid updates.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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

public class SearchGoods extends Activity implements BaseActivity.DealWithResult{
    /***
     *  搜索商品
     */
    EditText search_editText;
    TextView search_textView;
    LinearLayout back_layout;
    GridView search_gridView;
    /**
     * Holds the same list object as listBaseBean, so the grid shows whatever the activity writes
     * there.
     */
    SearchGoodsAdapter adapter;
    List<BaseBean> listBaseBean;
    /**
     * Helper that sends the HTTP requests and hands each reply to this class through
     * setDealWithResult.
     */
    BaseActivity baseActivity;
    /**
     * Request parameters, reused for every call; each sender clears it first so no key from a
     * search is carried into a cart request or the other way round.
     */
    Map<String, String> map;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.searchgoods_layout);
        Window window=this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.baseActivity=new BaseActivity();
        baseActivity.setDealWithResult(SearchGoods.this);
        map=new HashMap<String, String>();
        // Created before initialization() because the adapter built there keeps this exact
        // reference.
        listBaseBean=new ArrayList<BaseBean>();
        this.initialization();
    }

    private void initialization(){
        back_layout=(LinearLayout)this.findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchGoods.this.finish();
            }
        });
        search_gridView=(GridView)this.findViewById(R.id.search_gridView);
        adapter=new SearchGoodsAdapter(this,listBaseBean);
        search_gridView.setAdapter(adapter);
        search_editText=(EditText) this.findViewById(R.id.search_editText);
        search_textView=(TextView)this.findViewById(R.id.search_textView);
        search_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 首先隐藏软键盘
                InputMethodManager imm=(InputMethodManager)SearchGoods.this.getSystemService(INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(SearchGoods.this.getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // 网络查询
                boolean isempty=search_editText.getText().toString().equals("");
                // An empty box only shows a toast and no request is sent.
                if((search_editText.getText().toString()==null)|isempty){
                    Toast.makeText(SearchGoods.this,"请输入搜索内容",Toast.LENGTH_LONG).show();
                }else{
                    map.clear();
                    map.put("name",search_editText.getText().toString());
                    baseActivity.netRequest(SearchGoods.this,map,"http://203.0.113.10:8082/api/search",1);
                }
            }
        });
    }

    @Override
    public void result(String message, int netRequestCode) {
        switch (netRequestCode){
            case 1:
                try {
                    JSONObject jsonObject=new JSONObject(message);
                    // Only the string "200" counts as success; for example a reply with code "404"
                    // skips the list and shows the server's "message" as a toast, leaving the
                    // previous results on screen.
                    if(jsonObject.getString("code").equals("200")){
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        // Old results are dropped before the loop, so a successful search with an
                        // empty data array leaves the grid empty rather than showing the last
                        // hits.
                        listBaseBean.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            // Each element must carry all seven keys; a missing one makes
                            // getString throw JSONException and stops the loop, so items parsed
                            // before it stay in the list.
                            JSONObject object=jsonArray.getJSONObject(i);
                            BaseBean bb=new BaseBean();
                            bb.setName(object.getString("name"));
                            bb.setImage(object.getString("preview"));
                            bb.setPrice(object.getString("price"));
                            bb.setSoldNum(object.getString("sales_volume"));
                            bb.setShopID(object.getString("store_id"));
                            bb.setGoodsID(object.getString("id"));
                            bb.setFormat(object.getString("spec"));
                            listBaseBean.add(bb);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // The grid is still refreshed so it matches whatever the list holds after a
                    // partial parse.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject=new JSONObject(message);
                    // Success for the cart reply is again the string "200"; the server's message
                    // is not shown here, only fixed toasts.
                    if(jsonObject.getString("code").equals("200")){
                        Toast.makeText(this,"添加到购物车成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(this,"添加失败",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this,"添加失败",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Grid adapter over the search results; each cell binds one BaseBean and wires its image and
     * cart button.
     */
    public class SearchGoodsAdapter extends BaseAdapter{
        class ViewHolder{
            ImageView classify_imageView;
            TextView name_textView;
            TextView price_textView;
            TextView specification;
            TextView sale_textView;
            LinearLayout addShoppingCart;
        }
        Context context;
        List<BaseBean> listBaseBean;

        public SearchGoodsAdapter(Context context,List<BaseBean> listBaseBean){
            this.context=context;
            this.listBaseBean=listBaseBean;
        }

        @Override
        public int getCount() {
            // Gives the list size; an empty list yields 0 and the grid draws no cells.
            return listBaseBean.size()!=0?listBaseBean.size():0;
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
            ViewHolder viewHolder=null;
            // A recycled convertView already carries its ViewHolder as tag, so only a fresh one is
            // inflated and looked up.
            if(convertView==null){
                viewHolder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.searchgv_item,null);
                viewHolder.classify_imageView=(ImageView)convertView.findViewById(R.id.classify_imageView);
                viewHolder.name_textView=(TextView)convertView.findViewById(R.id.name_textView);
                viewHolder.price_textView=(TextView)convertView.findViewById(R.id.price_textView);
                viewHolder.specification=(TextView)convertView.findViewById(R.id.specification);
                viewHolder.sale_textView=(TextView) convertView.findViewById(R.id.sale_textView);
                viewHolder.addShoppingCart=(LinearLayout)convertView.findViewById(R.id.addShoppingCart);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            // Every field is rebound on each call because a recycled cell still shows the data of
            // its previous position.
            viewHolder.name_textView.setText(listBaseBean.get(position).getName());
            viewHolder.price_textView.setText(listBaseBean.get(position).getPrice());
            viewHolder.specification.setText(listBaseBean.get(position).getFormat());
            viewHolder.sale_textView.setText(listBaseBean.get(position).getSoldNum());
            Glide.with(context).load(listBaseBean.get(position).getImage()).fitCenter().into(viewHolder.classify_imageView);
            // Listeners are replaced on each bind so a recycled cell acts on the current position,
            // not the one it was created for; position is final so the closures can capture it.
            viewHolder.classify_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(SearchGoods.this,GoodsDetails.class);
                    intent.putExtra("goodsID",listBaseBean.get(position).getGoodsID());
                    intent.putExtra("shopID",listBaseBean.get(position).getShopID());
                    startActivity(intent);
                }
            });
            viewHolder.addShoppingCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 判断登陆状态
                    if(!SharePreferencesUtil.getValue(SearchGoods.this,"loginState",false)){
                        // 未登陆
                        Toast.makeText(SearchGoods.this,"请登录",Toast.LENGTH_LONG).show();
                        Intent intent=new Intent(SearchGoods.this,LoginActivity.class);
                        startActivity(intent);
                    }else{
                        // 已登陆
                        map.clear();
                        // The cart request sends the stored user id, the bean's product and store
                        // ids and a fixed count of 1; request code 2 routes the reply to the cart
                        // branch of result().
                        map.put("user_id", SharePreferencesUtil.getValue(SearchGoods.this,"userId",""));
                        map.put("product_id",listBaseBean.get(position).getGoodsID());
                        map.put("store_id",listBaseBean.get(position).getShopID());
                        map.put("count","1");
                        baseActivity.netRequest(SearchGoods.this,map,"http://203.0.113.10:8082/api/addcar1",2);
                    }
                }
            });
            return convertView;
        }
    }
}
