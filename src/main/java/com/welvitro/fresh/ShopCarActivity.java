/*
 * Shows the logged-in user's shopping cart, grouped by store, and lets the user pick a market,
 * change quantities, delete goods and go on to checkout. Every request goes through
 * baseActivity.netRequest with a request code, and each reply comes back into result(), which
 * handles it by that code. Code 1 loads the cart, 2 follows a delete, 3 returns a server-side
 * total, 4 follows a quantity change and 5 returns the market list. Codes 2 and 4 send request 1
 * again, so the list and the total reload after each change. The reused request map, the marketId
 * filter and the two parallel cart lists are shared by the activity and both adapters.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.BaseBean;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.MarketBean;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myutils.ShopCarBean;
import com.welvitro.myview.CircleImageView;
import com.welvitro.myview.MyListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DealWithResult so that the BaseActivity helper created in onCreate can hand each
 * server reply back to result() with the code it was sent with.
 */
public class ShopCarActivity extends Activity implements BaseActivity.DealWithResult {
    LinearLayout back_layout;
    RelativeLayout market_layout;//菜市场布局
    TextView market_textView;//菜市场名字
    Button settleAccounts_button;//结算按钮
    TextView account_textView;//合计
    ListView shopCar_listView;
    SwipeRefreshLayout swipeRefreshLayout; //下拉刷新控件
    ShopCar_shopAdapter shopAdapter;
    /**
     * Index i in listBaseBean is the store whose goods sit at index i in listShopCar; result case
     * 1 adds to both lists together, which keeps them the same length.
     */
    List<BaseBean> listBaseBean;
    List<List<ShopCarBean>> listShopCar;
    /**
     * Kept in the same order as the picker items built in result case 5, so the picker's selected
     * index maps straight back to a market here.
     */
    private List<MarketBean> marketBeanList;

    private LoadingDialog loadingDialog;
    /**
     * One map is reused for every request; each caller clears it first so that keys from an
     * earlier request are not sent again.
     */
    private Map<String, String> map;
    private BaseActivity baseActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopcaractivity);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Here BaseActivity is only an object that sends requests and holds the callback; it is
        // not this activity's superclass.
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        listBaseBean = new ArrayList<>();
        listShopCar = new ArrayList<>();
        marketBeanList = new ArrayList<>(); //保存菜市场数据
        // Runs after the lists exist, because the adapter built in initialization keeps these same
        // list references.
        initialization();
    }

    private void initialization() {
        // showDialog both creates and shows the dialog; later code only calls show() or dismiss()
        // on this one instance.
        loadingDialog =  LoadingDialog.showDialog(ShopCarActivity.this);
        //返回按钮
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopCarActivity.this.finish();
            }
        });
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange)); //下拉刷新效果
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh sends request 1 again with the current filter; when marketId is empty,
                // the markets_id key is left out.
                map.clear();
                if (!marketId.equals( "" )){
                    map.put("markets_id", marketId);
                }
                map.put("user_id", SharePreferencesUtil.getValue(ShopCarActivity.this, "userId",""));
                // The reply goes to result case 1, and result() also stops the refresh spinner.
                baseActivity.netRequest(ShopCarActivity.this, map, "http://203.0.113.1:8082/api/mycar1",1);
            }
        });

        market_layout = findViewById(R.id.market_layout);
        market_textView = findViewById(R.id.market_textView);
        settleAccounts_button = findViewById(R.id.settleAccounts_button);
        account_textView = findViewById(R.id.account_textView);
        shopCar_listView = findViewById(R.id.shopCar_listView);
        shopAdapter = new ShopCar_shopAdapter(ShopCarActivity.this, listBaseBean, listShopCar);
        shopCar_listView.setAdapter(shopAdapter);
        //立即结算
        settleAccounts_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                if (SharePreferencesUtil.getValue( ShopCarActivity.this, "loginState", false)){
                    // listShopCar holds only stores that have goods, so a size of 0 means nothing
                    // can be ordered.
                    if (listShopCar.size()<=0){
                        Toast.makeText( ShopCarActivity.this, "购物车居然是空的", Toast.LENGTH_LONG ).show();
                    }else if(Double.parseDouble(account_textView.getText().toString())<20){
                        Toast.makeText( ShopCarActivity.this, "满20起送", Toast.LENGTH_LONG ).show();
                    }else {
                        // Checkout gets the market id and both parallel lists; ArrayList is
                        // Serializable, which lets the lists go into the intent as they are.
                        Intent intent = new Intent(ShopCarActivity.this, MyOrderWrite.class);
                        intent.putExtra("marketId", marketId);
                        intent.putExtra("BaseBean",(Serializable) listBaseBean);
                        intent.putExtra("ShopCar",(Serializable) listShopCar);
                        startActivity(intent);
                    }
                }else if(!SharePreferencesUtil.getValue( ShopCarActivity.this, "loginState", false)){
                    Intent intent = new Intent(ShopCarActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        //菜市场选择器
        pickerView = new OptionsPickerView.Builder(ShopCarActivity.this, pickerViewListener).build();
        //选中菜市场监听
        market_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market list is per user, so a user who is not logged in is sent to log in
                // first.
                if (!SharePreferencesUtil.getValue( ShopCarActivity.this, "loginState", false)) {
                    Intent intent = new Intent(ShopCarActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    if (!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    map.clear();
                    map.put("user_id", SharePreferencesUtil.getValue(ShopCarActivity.this, "userId",""));
                    // The picker is filled and shown only when this reply arrives, in result case
                    // 5.
                    baseActivity.netRequest( ShopCarActivity.this , map , "http://203.0.113.1:8082/api/car_markets",5);
                }
            }
        });

    }
    /**
     * An empty string means no market is chosen. The picker and onStart set it, and refresh,
     * delete and quantity changes reuse it to filter the cart.
     */
    String marketId="";
    /**
     * 选择器监听类，监听选择了菜市场。
     */
    private OptionsPickerView.OnOptionsSelectListener pickerViewListener = new OptionsPickerView.OnOptionsSelectListener() {
        @Override
        public void onOptionsSelect(int options1, int options2, int options3, View v) {
            if (!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            market_textView.setText(marketBeanList.get(options1).getMarketName());
            // Stored so that later reloads, deletes and quantity changes keep sending the same
            // market filter.
            marketId = marketBeanList.get(options1).getMarketId();
            map.clear();
            //保存登陆用户的id
            map.put("user_id", SharePreferencesUtil.getValue(ShopCarActivity.this, "userId", ""));
            map.put("markets_id",marketId);
            baseActivity.netRequest(ShopCarActivity.this,map,"http://203.0.113.1:8082/api/mycar1",1);
        }
    };

    private OptionsPickerView pickerView;
    @Override
    //重新给数值赋值
    public void onStart() {
        super.onStart();
        if (!SharePreferencesUtil.getValue(ShopCarActivity.this, "loginState", false)){
            // Logged out: no request is sent and the total reads 0.
            account_textView.setText("0");

        }else {
            if (!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            map.clear();
            // A market saved in preferences is restored as the filter; otherwise the filter is
            // cleared and the default label is shown.
            if (SharePreferencesUtil.getValue(ShopCarActivity.this, "marketState", false)){
                market_textView.setText(SharePreferencesUtil.getValue( ShopCarActivity.this, "marketName", "农贸市场"));
                marketId = SharePreferencesUtil.getValue( ShopCarActivity.this, "marketId", "");
                map.put("markets_id", marketId);
            }else {
                marketId = "";
                market_textView.setText( "农贸市场" );
            }
            //保存登陆用户的id
            map.put("user_id", SharePreferencesUtil.getValue(ShopCarActivity.this, "userId",""));

            baseActivity.netRequest(ShopCarActivity.this, map, "http://203.0.113.1:8082/api/mycar1",1);

        }
    }

    //处理结果
    @Override
    public void result(String result,int netRequestCode){
        // Any reply, whatever its code, stops the pull-to-refresh spinner.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        switch (netRequestCode){
            case 1:
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Cleared in place, not replaced, because the adapter holds these same list
                    // objects; notifyDataSetChanged then shows the new content.
                    listBaseBean.clear();
                    listShopCar.clear();
                    JSONArray jArray =jObject.getJSONArray("data");
                    //如果购物车里有商品进行下一步的数据处理，否则显示空
                    if (jArray.length()>0) {
                        //判断购物车里面有几家商店的商品
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = jArray.getJSONObject(i);
                            BaseBean baseBean = new BaseBean();
                            baseBean.setName(object.getString("store_name"));
                            baseBean.setShopID(object.getString("id"));
                            List<ShopCarBean> listShopCarBean = new ArrayList<>();
                            //获取每家商店中的商品
                            JSONArray sub = object.getJSONArray("sub");
                            // A store whose sub array is empty is skipped entirely, so it gets no
                            // row and the two lists stay aligned.
                            if (sub.length()>0) {
                                for (int j = 0; j < sub.length(); j++) {
                                    JSONObject object1 = sub.getJSONObject(j);
                                    ShopCarBean shopCarBean = new ShopCarBean();
                                    shopCarBean.setShopCarImage(object1.getString("preview"));
                                    shopCarBean.setShopCarName(object1.getString("name"));
                                    shopCarBean.setShopCarPrice(object1.getString("price"));
                                    shopCarBean.setShopCarFormat(object1.getString("spec"));
                                    // The quantity in the cart is nested under the pivot object,
                                    // not on the product itself.
                                    shopCarBean.setShopCarNumber(object1.getJSONObject("pivot").getString("count"));
                                    shopCarBean.setShopCarGoodsID(object1.getString("id"));
                                    shopCarBean.setShopCarShopID(object1.getString("store_id"));
                                    listShopCarBean.add(shopCarBean);
                                }
                                listBaseBean.add(baseBean);
                                listShopCar.add(listShopCarBean);
                            }
                        }
                        shopAdapter.notifyDataSetChanged();
                        try {
                            //计算所有商品的总价
                            Double doubles =0.00;
                            for (int i = 0; i < listShopCar.size(); i++) {
                                for (int j = 0; j < listShopCar.get(i).size(); j++) {
                                    double price = Double.parseDouble(listShopCar.get(i).get(j).getShopCarPrice());
                                    doubles += price * Double.parseDouble(listShopCar.get(i).get(j).getShopCarNumber());
                                }
                            }
                            // US symbols force a dot as the decimal separator whatever the device
                            // locale, so parseDouble at checkout can read the text. "#.00" prints
                            // 0.5 as ".50", with no leading zero.
                            DecimalFormat df=new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));//结算时按小数点解析
                            account_textView.setText(df.format(doubles));
                        }catch (Exception e) {
                            //本地计算失败时向服务器请求合计
                            if (!loadingDialog.isShowing()){
                                loadingDialog.show();
                            }
                            map.clear();
                            map.put("user_id", SharePreferencesUtil.getValue(ShopCarActivity.this, "userId",""));
                            if (!marketId.equals( "" )){
                                map.put("markets_id",marketId);
                            }
                            baseActivity.netRequest(ShopCarActivity.this,map,"http://203.0.113.1:8082/api/jiesuan3",3);
                        }


                    }else {
                        shopAdapter.notifyDataSetChanged();
                        account_textView.setText("0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shopAdapter.notifyDataSetChanged();
                    account_textView.setText("0");
                }
                break;
            // Reply to a delete. The server message is shown on failure, and the cart is reloaded
            // in either case, so the dialog stays up until the code 1 reply dismisses it.
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")){
                        Toast.makeText(this, "已删除", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(this, jsonObject.getString("message").toString(),
                                Toast.LENGTH_LONG).show();
                    }
                    if (!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    map.clear();
                    if (!marketId.equals( "" )){
                        map.put("markets_id",marketId);
                    }
                    map.put("user_id", SharePreferencesUtil.getValue(ShopCarActivity.this, "userId",""));
                    baseActivity.netRequest(ShopCarActivity.this, map, "http://203.0.113.1:8082/api/mycar1",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Server-computed total, used when the local sum could not be parsed.
                    account_textView.setText(jsonObject.getJSONObject("data").getString("totalprice"));
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            // Reply to a quantity change of plus or minus one. The shown counts update only
            // through the reload sent below.
            case 4:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")){
                        Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(this, jsonObject.getString("message").toString(),
                                Toast.LENGTH_LONG).show();
                    }
                    if (!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    map.clear();
                    map.put("user_id", SharePreferencesUtil.getValue(ShopCarActivity.this, "userId",""));
                    if (!marketId.equals( "" )){
                        map.put("markets_id",marketId);
                    }
                    baseActivity.netRequest(ShopCarActivity.this, map, "http://203.0.113.1:8082/api/mycar1",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject  jObject = new JSONObject(result);
                    marketBeanList.clear();
                    // The market list may come back as an array or as a keyed object; each shape
                    // is handled below.
                    Object data = jObject.get("data");
                    List<String> option1Items = new ArrayList<>();
                    if (data instanceof JSONArray){
                        JSONArray jArray = jObject.getJSONArray("data");
                        if (jArray.length()>0){
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);
                                MarketBean marketBean = new MarketBean();
                                marketBean.setMarketName(object.getString("name"));
                                marketBean.setMarketId(object.getString("id"));
                                // The currently chosen market is put at index 0 in both lists, so
                                // the picker opens on it and the indices still match.
                                if (marketBean.getMarketId().equals(marketId)){
                                    option1Items.add(0,object.getString("name"));
                                    marketBeanList.add(0,marketBean);
                                }else {
                                    option1Items.add(object.getString("name"));
                                    marketBeanList.add(marketBean);
                                }

                            }
                        }else {
                            Toast.makeText( ShopCarActivity.this, "暂无可选农贸市场", Toast.LENGTH_LONG ).show();
                            // Returning here skips showing an empty picker; the loading dialog was
                            // already dismissed above.
                            return;
                        }

                    }else if (data instanceof JSONObject){
                        // fastjson turns the data object into a map, and each value's text is
                        // parsed again with org.json to read name and id.
                        Map<String,Object> marketMap = JSON.parseObject(jObject.getString("data"));
                        for (Object key : marketMap.keySet()){
                            JSONObject object = new JSONObject(marketMap.get(key).toString());
                            MarketBean marketBean = new MarketBean();
                            marketBean.setMarketName(object.getString("name"));
                            marketBean.setMarketId(object.getString("id"));
                            if (marketBean.getMarketId().equals(marketId)){
                                option1Items.add(0,object.getString("name"));
                                marketBeanList.add(0,marketBean);
                            }else {
                                option1Items.add(object.getString("name"));
                                marketBeanList.add(marketBean);
                            }
                        }
                    }
                    pickerView.setPicker(option1Items);
                    pickerView.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Outer list adapter: one row per store, each row holding a nested goods list fed by its own
     * ShopCar_goodsAdapter.
     */
    class ShopCar_shopAdapter extends BaseAdapter{
        Context context;
        List<BaseBean> listBaseBean;
        List<List<ShopCarBean>> listShopCar;

        public ShopCar_shopAdapter(Context context, List<BaseBean> listBaseBean, List<List<ShopCarBean>> listShopCar) {
            this.context = context;
            this.listBaseBean = listBaseBean;
            this.listShopCar = listShopCar;
        }

        @Override
        public int getCount() {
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
            ViewHolder holder;
            // A new row view gets a holder with its own goods adapter; a recycled row reuses both
            // and is rebound to the new position's goods below.
            if (convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.shopcar_itemshop,null);
                holder.shopName_textView =  convertView.findViewById(R.id.shopName_textView);
                holder.enterShop_layout =  convertView.findViewById(R.id.enterShop_layout);
                holder.itemShop_listView =  convertView.findViewById(R.id.itemShop_listView);
                holder.goodsAdapter = new ShopCar_goodsAdapter(context);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            holder.shopName_textView.setText(listBaseBean.get(position).getName());
            holder.goodsAdapter.setListShopCar(listShopCar.get(position));
            // The adapter is set again on every bind, so the nested list rebuilds for the goods of
            // this position.
            holder.itemShop_listView.setAdapter(holder.goodsAdapter);
            // Keeps the nested list from taking focus away from the outer list row.
            holder.itemShop_listView.setFocusable(false);
            //进入店铺首页
            holder.enterShop_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShopDetails.class);
                    intent.putExtra("shopID", listBaseBean.get(position).getShopID());
                    startActivity(intent);
                }
            });
            //进入商品详情
            holder.itemShop_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                    Intent intent = new Intent(context, GoodsDetails.class);
                    intent.putExtra("goodsID", listShopCar.get(position).get(position2).getShopCarGoodsID());
                    intent.putExtra("shopID", listShopCar.get(position).get(position2).getShopCarShopID());
                    startActivity(intent);
                }
            });
            holder.itemShop_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position2, long l) {
                    // Confirming sends a delete by product id and user with code 2; returning true
                    // marks the long press as consumed.
                    new AlertDialog.Builder(context).setTitle("提示信息").setMessage("确认删除？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!loadingDialog.isShowing()){
                                loadingDialog.show();
                            }
                            map.clear();
                            map.put("user_id", SharePreferencesUtil.getValue(context, "userId",""));
                            map.put("product_id",listShopCar.get(position).get(position2).getShopCarGoodsID());
                            baseActivity.netRequest(context,map,"http://203.0.113.1:8082/api/deletepro",2);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context, "已取消", Toast.LENGTH_LONG).show();
                        }
                    }).show();
                    return true;
                }
            });
            return convertView;
        }

        class ViewHolder{
            TextView shopName_textView;
            LinearLayout enterShop_layout;//去店铺
            MyListView itemShop_listView;
            ShopCar_goodsAdapter goodsAdapter;
        }

    }

    /**
     * Inner adapter for one store's goods. setListShopCar must be called before the list asks for
     * a count, as the outer getView does.
     */
    class ShopCar_goodsAdapter extends BaseAdapter {
        Context context;
        List<ShopCarBean> listShopCarBean;

        public ShopCar_goodsAdapter(Context context) {
            this.context = context;
        }

        public void setListShopCar(List<ShopCarBean> listShopCarBean) {
            this.listShopCarBean = listShopCarBean;
        }

        @Override
        public int getCount() {
            return listShopCarBean.size()!=0?listShopCarBean.size():0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.shopcar_itemgoods,null);
                holder.shopCar_imageView =  convertView.findViewById(R.id.shopCar_imageView);
                holder.shopCarName_textView =  convertView.findViewById(R.id.shopCarName_textView);
                holder.shopCarFormat_textView =  convertView.findViewById(R.id.shopCarFormat_textView);
                holder.shopCarPrice_textView =  convertView.findViewById(R.id.shopCarPrice_textView);
                holder.shopCarNumber_textView =  convertView.findViewById(R.id.shopCarNumber_textView);
                holder.minus_imageView =  convertView.findViewById(R.id.minus_imageView);
                holder.plus_imageView =  convertView.findViewById(R.id.plus_imageView);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            // Glide loads the product image from the URL in the bean into the round image view.
            Glide.with(context).load(listShopCarBean.get(position).getShopCarImage()).fitCenter().into(holder.shopCar_imageView);
            holder.shopCarName_textView.setText(listShopCarBean.get(position).getShopCarName());
            holder.shopCarFormat_textView.setText(listShopCarBean.get(position).getShopCarFormat());
            holder.shopCarPrice_textView.setText(listShopCarBean.get(position).getShopCarPrice());
            holder.shopCarNumber_textView.setText(listShopCarBean.get(position).getShopCarNumber());
            holder.minus_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quantity is kept between 1 and 99 here. At count "1" minus only shows a
                    // toast, while at "2" it sends count -1 with code 4 and the cart then reloads.
                    if (Integer.parseInt(listShopCarBean.get(position).getShopCarNumber()) <= 1) {
                        Toast.makeText(context, "商品数量已经是最小值", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!loadingDialog.isShowing()){
                            loadingDialog.show();
                        }
                        map.clear();
                        //保存登陆用户的id
                        map.put("user_id", SharePreferencesUtil.getValue(context, "userId", ""));
                        map.put("product_id", listShopCarBean.get(position).getShopCarGoodsID());
                        map.put("store_id", listShopCarBean.get(position).getShopCarShopID());
                        map.put("count", "-1");
                        baseActivity.netRequest(context,map,"http://203.0.113.1:8082/api/addcar1",4);
                    }
                }
            });
            holder.plus_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plus mirrors minus: at 99 it only warns; otherwise it sends count 1 to the
                    // same endpoint with code 4.
                    if (Integer.parseInt(listShopCarBean.get(position).getShopCarNumber()) >= 99) {
                        Toast.makeText(context, "商品数量已经是最大值", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!loadingDialog.isShowing()){
                            loadingDialog.show();
                        }
                        map.clear();
                        map.put("user_id", SharePreferencesUtil.getValue(context, "userId", ""));
                        map.put("product_id", listShopCarBean.get(position).getShopCarGoodsID());
                        map.put("store_id", listShopCarBean.get(position).getShopCarShopID());
                        map.put("count", "1");
                        baseActivity.netRequest(context,map,"http://203.0.113.1:8082/api/addcar1",4);
                    }
                }
            });
            return convertView;
        }

        class  ViewHolder{
            CircleImageView shopCar_imageView;
            TextView shopCarName_textView;
            TextView shopCarFormat_textView;
            TextView shopCarPrice_textView;
            TextView shopCarNumber_textView;
            ImageView minus_imageView;
            ImageView plus_imageView;

        }
    }
}
