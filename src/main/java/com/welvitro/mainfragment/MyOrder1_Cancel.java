/*
 * Shows the user's orders for one fixed order-status value and refreshes them when the fragment
 * starts or the user pulls to refresh. Both triggers put the user id and status into the shared
 * map and hand it to a BaseActivity helper as request code 1; this fragment is registered as that
 * helper's result callback. result parses the JSON reply into OrderBean objects in beanList, a
 * list the outer adapter also holds, and then notifies that adapter. Each order row contains a
 * nested list whose own adapter shows that order's items, and tapping a row opens MyOrderDetails
 * for that order.
 */
package com.welvitro.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitro.fresh.MyOrderDetails;
import com.welvitro.fresh.R;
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

public class MyOrder1_Cancel extends Fragment implements BaseActivity.DealWithResult{
    View view;
    ListView myOrder_listView;
    SwipeRefreshLayout swipeRefreshLayout;
    Order_shopAdapter shopAdapter;
    BaseActivity baseActivity;
    /**
     * Request parameters, reused for every request and cleared before each refill so no earlier
     * keys carry over.
     */
    Map<String, String> map;
    /**
     * The same list object is handed to Order_shopAdapter, so clearing or adding here changes what
     * the list shows once the adapter is notified.
     */
    List<OrderBean> beanList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.myorderfragment_layout, container, false);
        // A plain BaseActivity instance, not the hosting activity, used only to send requests and
        // to register this fragment as the receiver of their results.
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        beanList = new ArrayList<>();
        // Must run after view is inflated, because it looks up child views inside view.
        initialization();
        return view;
    }

    private void initialization() {
        myOrder_listView = (ListView) view.findViewById(R.id.myOrder_listView);
        shopAdapter = new Order_shopAdapter(getActivity(),beanList);

        myOrder_listView.setAdapter(shopAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                //网络请求用户订单数据
                map.clear();
                // The user id comes from shared preferences with an empty default, so a missing id
                // still sends a request, with an empty user_id.
                map.put("user_id", SharePreferencesUtil.getValue(getActivity(),"userId",""));
                map.put("issend", String.valueOf(8));
                baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/order/user_order_status",1);
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        //网络请求用户订单数据
        map.clear();
        map.put("user_id", SharePreferencesUtil.getValue(getActivity(),"userId",""));
        map.put("issend", String.valueOf(8));
        // onStart runs each time the fragment becomes visible again, for example after returning
        // from MyOrderDetails, so the list is reloaded on every return.
        baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/order/user_order_status",1);
    }

    @Override
    public void result(String result, int netRequestCode) {
        // The spinner is stopped for every reply, whether the pull gesture or onStart sent the
        // request.
        if(swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        // Only code 1 is handled; a reply with any other code only stops the spinner.
        switch (netRequestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The list is cleared before "data" is read, so if "data" is missing the
                    // exception leaves an empty list, which the catch below tells the adapter
                    // about.
                    beanList.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if(jsonArray.length() > 0) {
                        for(int i = 0 ; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            OrderBean orderBean = new OrderBean();
                            orderBean.setOrderId(object.getString("id"));
                            orderBean.setOrderNum(object.getString("order_number"));
                            orderBean.setOrderPrice(object.getString("totalprice"));
                            orderBean.setOrderTime(object.getString("created_at"));
                            // Store id and name come from the nested get_store object of each
                            // order.
                            orderBean.setShopId(object.getJSONObject("get_store").getString("id"));
                            orderBean.setShopName(object.getJSONObject("get_store").getString("store_name"));
                            List<OrderItemBean> itemBeanList = new ArrayList<>();
                            JSONArray array = object.getJSONArray("get_order_info");
                            // orders without any items are not listed
                            if(array.length() > 0 ) {
                                // Total quantity of the order, shown in num_textView: items with
                                // count "2" and "3" give sum 5. A count that is not an integer
                                // string throws NumberFormatException, which the JSONException
                                // catch below does not handle.
                                int sum = 0;
                                for(int j = 0 ; j < array.length(); j ++) {
                                    JSONObject obj = array.getJSONObject(j);
                                    OrderItemBean itemBean = new OrderItemBean();
                                    itemBean.setName(obj.getJSONObject("get_order_product").getString("name"));
                                    itemBean.setFormat(obj.getJSONObject("get_order_product").getString("spec"));
                                    itemBean.setImage(obj.getJSONObject("get_order_product").getString("preview"));
                                    itemBean.setId(obj.getJSONObject("get_order_product").getString("id"));
                                    itemBean.setPrice(obj.getString("price"));
                                    itemBean.setNum(obj.getString("count"));
                                    sum += Integer.parseInt(obj.getString("count"));
                                    itemBeanList.add(itemBean);
                                }
                                orderBean.setOrderSum(String.valueOf(sum));
                                orderBean.setItemBeanList(itemBeanList);
                                beanList.add(orderBean);
                            }
                        }
                        // Both branches notify the adapter, so an empty data array clears the rows
                        // left from the previous load.
                        shopAdapter.notifyDataSetChanged();
                    }else
                        shopAdapter.notifyDataSetChanged();

                }catch (JSONException e) {
                    // If parsing fails partway, orders added before the failure stay in beanList
                    // and are still shown by this notify.
                    e.printStackTrace();
                    shopAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
    //店铺适配器
    class Order_shopAdapter extends BaseAdapter{
        Context context;
        List<OrderBean> beanList;
        public Order_shopAdapter (Context context,List<OrderBean> beanList) {
            this.context = context;
            this.beanList = beanList;
        }
        @Override
        public int getCount() {
            // Returns the current size of the shared list, which is 0 when it is empty.
            return beanList.size() != 0 ? beanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Neither getItem nor getItemId is used for clicks; row taps are handled by the
            // listener set on myOrder_layout in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position,  View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A holder, together with its own Order_goodsAdapter, is created once per inflated row
            // view and reused whenever ListView recycles that view for another position.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.myorder1_itemcancle,null);
                holder.myOrder_layout = (LinearLayout) convertView.findViewById(R.id.myOrder_layout);
                holder.orderItem_listView = (MyListView) convertView.findViewById(R.id.orderItem_listView);
                holder.goodsAdapter = new Order_goodsAdapter(context);
                holder.orderNum_textView = (TextView) convertView.findViewById(R.id.orderNum_textView);
                holder.orderTime_textView = (TextView) convertView.findViewById(R.id.orderTime_textView);
                holder.shopName_textView = (TextView) convertView.findViewById(R.id.shopName_textView);
                holder.num_textView = (TextView) convertView.findViewById(R.id.num_textView);
                holder.price_textView = (TextView) convertView.findViewById(R.id.price_textView);
                convertView.setTag(holder);
            }else
                holder = (ViewHolder) convertView.getTag();
            // The recycled goods adapter is pointed at this order's items, and setting it on the
            // nested list again makes that list redraw with the new data.
            holder.goodsAdapter.setItemBeanList(beanList.get(position).getItemBeanList());
            holder.orderItem_listView.setAdapter(holder.goodsAdapter);
            // The nested item list is made unfocusable, unclickable and disabled so it does not
            // handle taps itself.
            holder.orderItem_listView.setFocusable(false);
            holder.orderItem_listView.setClickable(false);
            holder.orderItem_listView.setPressed(false);
            holder.orderItem_listView.setEnabled(false);
            holder.orderNum_textView.setText(beanList.get(position).getOrderNum());
            holder.orderTime_textView.setText(beanList.get(position).getOrderTime());
            holder.shopName_textView.setText(beanList.get(position).getShopName());
            holder.num_textView.setText(beanList.get(position).getOrderSum());
            holder.price_textView.setText(beanList.get(position).getOrderPrice());
            // A new listener is attached on every bind so it captures the current position; the
            // order id is passed to MyOrderDetails under the extra key "orderId".
            holder.myOrder_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyOrderDetails.class);
                    intent.putExtra("orderId",beanList.get(position).getOrderId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
        /**
         * Caches the row's child views so findViewById runs only when a row view is first
         * inflated.
         */
        class ViewHolder {
            TextView orderNum_textView, orderTime_textView, num_textView, shopName_textView, price_textView;
            MyListView orderItem_listView;
            LinearLayout myOrder_layout;
            Order_goodsAdapter goodsAdapter;
        }
    }
    //定义商品适配器
    class Order_goodsAdapter extends BaseAdapter {
        Context context;
        List<OrderItemBean> itemBeanList;
        /**
         * itemBeanList stays null until setItemBeanList is called, and getCount reads it, so the
         * list must be set before the adapter is attached; Order_shopAdapter.getView does this in
         * that order.
         */
        public Order_goodsAdapter (Context context) {
            this.context = context;
        }

        public void setItemBeanList(List<OrderItemBean> itemBeanList) {
            this.itemBeanList = itemBeanList;
        }

        @Override
        public int getCount() {
            // Returns the size of the list set for the current order.
            return itemBeanList.size() != 0 ? itemBeanList.size() : 0 ;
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
            ViewHolder holder ;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the item layout is not attached to the nested
                // list here.
                convertView = LayoutInflater.from(context).inflate(R.layout.myordergoods_itemlayout,null);
                holder.order_imageView = (CircleImageView) convertView.findViewById(R.id.order_imageView);
                holder.orderName_textView = (TextView) convertView.findViewById(R.id.orderName_textView);
                holder.orderFormat_textView = (TextView) convertView.findViewById(R.id.orderFormat_textView);
                holder.orderPrice_textView = (TextView) convertView.findViewById(R.id.orderPrice_textView);
                holder.orderNum_textView = (TextView) convertView.findViewById(R.id.orderNum_textView);
                convertView.setTag(holder);
            }else
                holder = (ViewHolder) convertView.getTag();
            holder.orderName_textView.setText(itemBeanList.get(position).getName());
            holder.orderFormat_textView.setText(itemBeanList.get(position).getFormat());
            holder.orderPrice_textView.setText(itemBeanList.get(position).getPrice());
            holder.orderNum_textView.setText(itemBeanList.get(position).getNum());
            // Image paths that start with "http" are loaded as they are; any other path is treated
            // as relative and the server's base address is put in front of it, so "uploads/a.jpg"
            // becomes the base followed by "uploads/a.jpg".
            if(itemBeanList.get(position).getImage().startsWith("http"))
                Glide.with(context).load(itemBeanList.get(position).getImage()).fitCenter().into(holder.order_imageView);
                else
                Glide.with(context).load("http://203.0.113.10:8082/"+itemBeanList.get(position).getImage()).fitCenter().into(holder.order_imageView);
            return convertView;
        }
        /**
         * Cached child views of one goods row, filled once on inflation and reused when the row
         * view is recycled.
         */
        class ViewHolder {
            CircleImageView order_imageView ;
            TextView orderName_textView, orderFormat_textView, orderPrice_textView, orderNum_textView;
        }
    }
}
