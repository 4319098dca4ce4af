/*
 * Shows the signed-in user's orders in a pull-to-refresh list, with each order's goods in a nested
 * list. onStart and the swipe gesture both post the same request through a BaseActivity helper,
 * which calls back result with request code 1. result rebuilds beanList from the JSON reply and
 * notifies Order_shopAdapter. The activity and Order_shopAdapter hold the same beanList object, so
 * what result clears and fills is exactly what the list shows after notifyDataSetChanged. Each
 * order row binds its own Order_goodsAdapter to that order's item list.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.bumptech.glide.Glide;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.OrderBean;
import com.welvitro.myutils.OrderItemBean;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myview.CircleImageView;
import com.welvitro.myview.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrder2 extends Activity implements BaseActivity.DealWithResult {

    LinearLayout back_layout;

    ListView myOrder_listView;

    BaseActivity baseActivity;

    /**
     * Request parameters, reused by every request; cleared before each fill so no key from an
     * earlier request is sent again.
     */
    Map<String, String> map;

    Order_shopAdapter shopAdapter;

    /**
     * Orders parsed from the last reply; the same list object is handed to shopAdapter, so it is
     * changed in place and never reassigned.
     */
    List<OrderBean> beanList;

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder2_layout);
        Window window=getWindow();
        // Draws a white status bar; the light-status-bar flag below switches the icons to dark so
        // they stay visible on white.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        baseActivity=new BaseActivity();
        // The helper delivers replies only to the registered receiver, so this registration must
        // come before any netRequest call.
        baseActivity.setDealWithResult(this);
        map=new HashMap<String, String >();
        // Created before initialization so the adapter built there receives this same list.
        beanList=new ArrayList<>();
        initialization();
    }

    private void initialization(){
        back_layout= (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myOrder_listView= (ListView) findViewById(R.id.myOrder_listView);
        shopAdapter=new Order_shopAdapter(this,beanList);
        myOrder_listView.setAdapter(shopAdapter);
        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        // Pulling down repeats the onStart request with the same user_id and issend pair; the
        // spinner is stopped in result.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                map.clear();
                // The user id comes from shared preferences and falls back to an empty string when
                // none is saved.
                map.put("user_id", SharePreferencesUtil.getValue(MyOrder2.this,"userId",""));
                map.put("issend", String.valueOf(3));
                baseActivity.netRequest(MyOrder2.this,map, "http://203.0.113.10:8082/api/order/user_order_status",1);
            }
        });
    }

    @Override
    public void onStart() {
        // Runs each time the activity becomes visible, including on return from MyOrderDetails or
        // RiderLocation, so the list reloads then.
        super.onStart();
        map.clear();
        map.put("user_id", SharePreferencesUtil.getValue(this,"userId",""));
        map.put("issend", String.valueOf(3));
        baseActivity.netRequest(this,map, "http://203.0.113.10:8082/api/order/user_order_status",1);
    }
    @Override
    public void result(String result, int netRequestCode) {
        // Stops the pull-to-refresh spinner for any reply before parsing, whether the request came
        // from onStart or from a refresh.
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
        switch (netRequestCode){
            case 1:
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Cleared before parsing, so if parsing fails midway the list shows only the
                    // orders parsed before the failure, because the catch still notifies the
                    // adapter.
                    beanList.clear();
                    JSONArray jsonArray=jsonObject.getJSONArray("data");
                    if(jsonArray.length()>0){
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            OrderBean bean=new OrderBean();
                            bean.setOrderId(jsonObject1.getString("id"));
                            bean.setOrderNum(jsonObject1.getString("order_number"));
                            bean.setOrderPrice(jsonObject1.getString("totalprice"));
                            bean.setOrderTime(jsonObject1.getString("created_at"));
                            // getString turns a JSON null into the text "null", which is why rider
                            // presence is tested by comparing with "null". Rider name and phone
                            // are set only when a rider exists, and the adapter makes the same
                            // comparison before reading them.
                            bean.setRiderId(jsonObject1.getJSONObject("get_big").getString("rider_id").toString());
                            if(!jsonObject1.getJSONObject("get_big").getString("rider_id").toString().equals("null")){
                                bean.setRiderName(jsonObject1.getJSONObject("get_big").getJSONObject("get_rider").getString("username"));
                                bean.setRiderPhone(jsonObject1.getJSONObject("get_big").getJSONObject("get_rider").getString("phone"));
                            }
                            // Every order must carry get_store and get_big objects; a missing one
                            // throws JSONException and stops parsing of the remaining orders.
                            bean.setShopId(jsonObject1.getJSONObject("get_store").getString("id"));
                            bean.setShopName(jsonObject1.getJSONObject("get_store").getString("store_name"));
                            List<OrderItemBean> itemBeanList=new ArrayList<>();
                            JSONArray jsonArray1=jsonObject1.getJSONArray("get_order_info");

                            // An order whose get_order_info array is empty is never added, so it
                            // doesn't appear in the list.
                            if(jsonArray1.length()>0){
                                // Total quantity across the order's lines: counts "2" and "3" give
                                // a sum of 5, shown as the order's item count. Each count must
                                // parse as an int, since only JSONException is caught below.
                                int sum=0;
                                for (int j=0;j<jsonArray1.length();j++){
                                    JSONObject jsonObject2=jsonArray1.getJSONObject(j);
                                    OrderItemBean itemBean=new OrderItemBean();
                                    itemBean.setName(jsonObject2.getJSONObject("get_order_product").getString("name"));
                                    itemBean.setFormat(jsonObject2.getJSONObject("get_order_product").getString("spec"));
                                    itemBean.setImage(jsonObject2.getJSONObject("get_order_product").getString("preview"));
                                    itemBean.setId(jsonObject2.getJSONObject("get_order_product").getString("id"));
                                    itemBean.setPrice(jsonObject2.getString("price"));
                                    itemBean.setNum(jsonObject2.getString("count"));
                                    sum+=Integer.parseInt(jsonObject2.getString("count"));
                                    itemBeanList.add(itemBean);
                                }
                                bean.setOrderSum(String.valueOf(sum));
                                bean.setItemBeanList(itemBeanList);

                                beanList.add(bean);
                            }
                        }

                        // The adapter is notified in the filled, empty and failed cases alike, so
                        // a cleared list always replaces stale rows.
                        shopAdapter.notifyDataSetChanged();

                    }
                    else {
                        shopAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shopAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Binds one row per order in the shared list; each row holds a nested goods list and two click
     * targets.
     */
    class Order_shopAdapter extends BaseAdapter {
        Context context;
        List<OrderBean> beanList;
        public Order_shopAdapter(Context context,List<OrderBean> beanList) {
            this.context = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            return beanList.size()!=0?beanList.size():0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and looks up views only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if(convertView==null){
                holder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.myorder2_item,null);
                holder.myOrder_layout= (LinearLayout) convertView.findViewById(R.id.myOrder_layout);
                holder.orderItem_listView= (MyListView) convertView.findViewById(R.id.orderItem_listView);
                // One goods adapter per row view, re-pointed at the current order's items on every
                // bind.
                holder.goodsAdapter=new Order_goodsAdapter(context);
                holder.riderLocation_imageView= (ImageView) convertView.findViewById(R.id.riderLocation_imageView);
                holder.orderNum_textView= (TextView) convertView.findViewById(R.id.orderNum_textView);
                holder.orderTime_textView= (TextView) convertView.findViewById(R.id.orderTime_textView);
                holder.shopName_textView= (TextView) convertView.findViewById(R.id.shopName_textView);
                holder.num_textView= (TextView) convertView.findViewById(R.id.num_textView);
                holder.price_textView= (TextView) convertView.findViewById(R.id.price_textView);
                holder.riderName= (TextView) convertView.findViewById(R.id.riderName);
                holder.riderPhone= (TextView) convertView.findViewById(R.id.riderPhone);
                convertView.setTag(holder);
            }
            else {
                holder= (ViewHolder) convertView.getTag();
            }
            // The item list must be set before setAdapter, since the goods adapter's getCount
            // reads it.
            holder.goodsAdapter.setItemBeanList(beanList.get(position).getItemBeanList());
            holder.orderItem_listView.setAdapter(holder.goodsAdapter);
            // Disabling the nested list keeps it from taking touches, so a tap reaches
            // myOrder_layout and opens the order details.
            holder.orderItem_listView.setFocusable(false);
            holder.orderItem_listView.setClickable(false);
            holder.orderItem_listView.setPressed(false);
            holder.orderItem_listView.setEnabled(false);
            holder.orderNum_textView.setText(beanList.get(position).getOrderNum());
            holder.orderTime_textView.setText(beanList.get(position).getOrderTime());
            holder.shopName_textView.setText(beanList.get(position).getShopName());
            holder.num_textView.setText(beanList.get(position).getOrderSum());
            holder.price_textView.setText(beanList.get(position).getOrderPrice());
            // A missing rider shows the placeholder text and clears the phone, so a recycled row
            // never keeps the previous order's phone.
            if(beanList.get(position).getRiderId().equals("null")){
                holder.riderName.setText("暂无骑手信息");
                holder.riderPhone.setText("");
            }
            else {
                holder.riderName.setText(beanList.get(position).getRiderName());
                holder.riderPhone.setText(beanList.get(position).getRiderPhone());

            }
            // Listeners are set on every bind so a recycled row acts on its current position, not
            // on the one it was first built for.
            holder.riderLocation_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no rider a toast shows the placeholder text; otherwise RiderLocation
                    // opens with the rider's id and phone.
                    if(beanList.get(position).getRiderId().equals("null")){
                        Toast.makeText(MyOrder2.this,"暂无骑手信息",Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent=new Intent(context,RiderLocation.class);
                        intent.putExtra("riderId",beanList.get(position).getRiderId());
                        intent.putExtra("riderPhone",beanList.get(position).getRiderPhone());
                        startActivity(intent);
                    }
                }
            });
            holder.myOrder_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,MyOrderDetails.class);
                    intent.putExtra("orderId",beanList.get(position).getOrderId());
                    // The rider phone is added under "rider" only when a rider exists, so
                    // MyOrderDetails receives only orderId otherwise.
                    if(!beanList.get(position).getRiderId().equals("null")){
                        intent.putExtra("rider", beanList.get(position).getRiderPhone());
                    }
                    startActivity(intent);
                }
            });
            return convertView;
        }


        class ViewHolder {
            LinearLayout myOrder_layout;
            MyListView orderItem_listView;
            Order_goodsAdapter goodsAdapter;
            ImageView riderLocation_imageView;
            TextView orderNum_textView;
            TextView orderTime_textView;
            TextView shopName_textView;
            TextView num_textView;
            TextView price_textView;
            TextView riderName;
            TextView riderPhone;

        }
    }

    /**
     * Lists the goods of one order; setItemBeanList must be called before the list view asks for
     * getCount.
     */
    class Order_goodsAdapter extends BaseAdapter{

        Context context;

        List<OrderItemBean> itemBeanList;

        public Order_goodsAdapter(Context context) {
            this.context = context;
        }

        public void setItemBeanList(List<OrderItemBean> itemBeanList) {
            this.itemBeanList = itemBeanList;
        }

        @Override
        public int getCount() {
            // Reads the list set by setItemBeanList, so this fails if it is called while no list
            // has been set.
            return itemBeanList.size()!=0?itemBeanList.size():0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=LayoutInflater.from(context).inflate(R.layout.myordergoods_itemlayout,null);
                holder.order_imageView= (CircleImageView) convertView.findViewById(R.id.order_imageView);
                holder.orderName_textView= (TextView) convertView.findViewById(R.id.orderName_textView);
                holder.orderFormat_textView= (TextView) convertView.findViewById(R.id.orderFormat_textView);
                holder.orderPrice_textView= (TextView) convertView.findViewById(R.id.orderPrice_textView);
                holder.orderNum_textView= (TextView) convertView.findViewById(R.id.orderNum_textView);
                convertView.setTag(holder);
            }
            else {
                holder= (ViewHolder) convertView.getTag();
            }
            holder.orderName_textView.setText(itemBeanList.get(position).getName());
            holder.orderFormat_textView.setText(itemBeanList.get(position).getFormat());
            holder.orderPrice_textView.setText(itemBeanList.get(position).getPrice());
            holder.orderNum_textView.setText(itemBeanList.get(position).getNum());
            // Image paths starting with "http" are loaded as they are; any other path is appended
            // to the server base, so a path such as "uploads/a.png" becomes the base followed by
            // "uploads/a.png".
            if(itemBeanList.get(position).getImage().startsWith("http")){
                Glide.with(context).load(itemBeanList.get(position).getImage()).fitCenter().into(holder.order_imageView);
            }
            else {
                Glide.with(context).load("http://203.0.113.10:8082/"+itemBeanList.get(position).getImage()).fitCenter().into(holder.order_imageView);
            }
            return convertView;
        }
        class ViewHolder{
            CircleImageView order_imageView;
            TextView orderName_textView;
            TextView orderFormat_textView;
            TextView orderPrice_textView;
            TextView orderNum_textView;
        }
    }
}
