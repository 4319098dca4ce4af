/*
 * Fetches the orders that have status value 5 for the user whose id is kept under "userId" in
 * preferences, and shows each one as a card containing a nested product list. The fragment
 * starting and a pull-to-refresh both send the same request through a BaseActivity helper, which
 * calls result with request number 1. result clears and refills the beanList that the outer
 * adapter also holds, then asks the adapter to redraw. Each card's inner adapter shows that
 * order's items, and tapping a card opens the order details screen.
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

public class MyOrder3_CommentYes extends Fragment implements BaseActivity.DealWithResult {
    /**
     * Request parameters shared by onStart and the refresh listener; each caller clears them
     * before filling them again.
     */
    Map<String, String> map;
    /**
     * Runs the request and delivers the response to result, because this fragment is registered as
     * its callback.
     */
    BaseActivity baseActivity;

    ListView myOrder_listView;
    Order_shopAdapter shopAdapter;

    /**
     * The adapter keeps a reference to this exact list, so result updates its contents in place;
     * assigning a new list would leave the adapter on the old one.
     */
    List<OrderBean> beanList;
    SwipeRefreshLayout swipeRefreshLayout;

    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // beanList and map are created before initialization because the adapter and the refresh
        // listener set up there use them.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.myorderfragment_layout, container, false);
        baseActivity = new BaseActivity();
        // Registers this fragment as the receiver for the helper's responses.
        baseActivity.setDealWithResult(this);

        map = new HashMap<>();
        beanList = new ArrayList<>();

        initialization();

        return view;
    }

    /**
     * Connects the list to its adapter and sets the refresh gesture to send the same request as
     * onStart.
     */
    private void initialization() {
        myOrder_listView = (ListView) view.findViewById(R.id.myOrder_listView);
        shopAdapter = new Order_shopAdapter(getActivity(), beanList);
        myOrder_listView.setAdapter(shopAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                map.clear();
                map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
                map.put("issend", String.valueOf(5));
                // Tagging with 1 routes the response to the order-list parsing in result, which
                // also hides the spinner.
                baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/order/user_order_status", 1);
            }
        });
    }

    @Override
    public void onStart() {
        // The list is fetched again each time the fragment starts, so the orders are refetched
        // whenever the fragment comes back into view.
        super.onStart();

        map.clear();
        map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
        map.put("issend", String.valueOf(5));
        baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/order/user_order_status", 1);
    }

    @Override
    public void result(String result, int netRequestNum) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        switch (netRequestNum) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Clearing first makes each response replace the shown orders. A response
                    // without "data" ends in the catch branch with an empty list.
                    beanList.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);//解析订单
                            OrderBean orderBean = new OrderBean();
                            orderBean.setOrderId(jsonObject1.getString("id"));
                            orderBean.setOrderNum(jsonObject1.getString("order_number"));
                            orderBean.setOrderPrice(jsonObject1.getString("totalprice"));
                            orderBean.setOrderTime(jsonObject1.getString("created_at"));

                            // The store id and name are read from get_store; if either is missing,
                            // the exception stops parsing of every later order.
                            JSONObject journal = jsonObject1.getJSONObject("get_store");
                            orderBean.setShopId(journal.getString("id"));
                            orderBean.setShopName(journal.getString("store_name"));

                            //解析商品项
                            List<OrderItemBean> itemBeanList = new ArrayList<>();
                            JSONArray jsonArray2 = jsonObject1.getJSONArray("get_order_info");
                            if (jsonArray2.length() > 0) {
                                // Adds up the count of every product line, e.g. counts "1", "1"
                                // and "4" give an order sum of "6"; a count that is not a whole
                                // number is not caught here.
                                int num = 0;
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                    OrderItemBean itemBean = new OrderItemBean();
                                    itemBean.setName(jsonObject2.getJSONObject("get_order_product").getString("name"));
                                    itemBean.setFormat(jsonObject2.getJSONObject("get_order_product").getString("spec"));
                                    itemBean.setImage(jsonObject2.getJSONObject("get_order_product").getString("preview"));
                                    itemBean.setId(jsonObject2.getJSONObject("get_order_product").getString("id"));
                                    itemBean.setPrice(jsonObject2.getString("price"));
                                    itemBean.setNum(jsonObject2.getString("count"));
                                    num = num + Integer.parseInt(jsonObject2.getString("count"));
                                    itemBeanList.add(itemBean);
                                }
                                orderBean.setOrderSum(String.valueOf(num));
                                orderBean.setItemBeanList(itemBeanList);
                                // An order is added only when its get_order_info array has
                                // entries, so orders without products are not shown.
                                beanList.add(orderBean);
                            }
                        }
                        // Notifying in both branches lets an empty data array clear cards that
                        // were shown before.
                        shopAdapter.notifyDataSetChanged();
                    } else {
                        shopAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The list keeps whatever orders were parsed before the error, and those are
                    // displayed.
                    shopAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    //订单店铺适配器
    class Order_shopAdapter extends BaseAdapter {
        Context context;
        /**
         * Refers to the fragment's beanList, so it reflects each rebuild in result after
         * notifyDataSetChanged.
         */
        List<OrderBean> beanList;

        public Order_shopAdapter(Context context, List<OrderBean> beanList) {
            this.context = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            return beanList.size() != 0 ? beanList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.myorder3_itemyes, null);
                holder.myOrder_layout = (LinearLayout) view.findViewById(R.id.myOrder_layout);
                holder.orderItem_listView = (MyListView) view.findViewById(R.id.orderItem_listView);
                // One product adapter is made per inflated row and reused whenever the row is
                // recycled.
                holder.goodsAdapter = new Order_goodsAdapter(context);
                holder.orderNum_textView = (TextView) view.findViewById(R.id.orderNum_textView);
                holder.orderTime_textView = (TextView) view.findViewById(R.id.orderTime_textView);
                holder.shopName_textView = (TextView) view.findViewById(R.id.shopName_textView);
                holder.num_textView = (TextView) view.findViewById(R.id.num_textView);
                holder.price_textView = (TextView) view.findViewById(R.id.price_textView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Swaps in this order's items and sets the adapter on the inner list again so a reused
            // row shows the right products.
            holder.goodsAdapter.setItemBeanList(beanList.get(position).getItemBeanList());//一层嵌套一层
            holder.orderItem_listView.setAdapter(holder.goodsAdapter);
            // The inner list is disabled and made non-focusable and non-clickable so taps go to
            // the surrounding card instead.
            holder.orderItem_listView.setFocusable(false);
            holder.orderItem_listView.setClickable(false);
            holder.orderItem_listView.setPressed(false);
            holder.orderItem_listView.setEnabled(false);

            holder.orderNum_textView.setText(beanList.get(position).getOrderNum());
            holder.orderTime_textView.setText(beanList.get(position).getOrderTime());
            holder.shopName_textView.setText(beanList.get(position).getShopName());
            holder.num_textView.setText(beanList.get(position).getOrderSum());
            holder.price_textView.setText(beanList.get(position).getOrderPrice());

            // Set on each bind so the click opens the order at the row's current position, not the
            // position the row was first built for.
            holder.myOrder_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyOrderDetails.class);
                    intent.putExtra("orderId", beanList.get(position).getOrderId());
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Keeps a row's views and product adapter so lookups happen only on first inflation.
         */
        class ViewHolder {
            LinearLayout myOrder_layout;
            MyListView orderItem_listView;
            Order_goodsAdapter goodsAdapter;
            TextView orderNum_textView, orderTime_textView, shopName_textView, num_textView, price_textView;
        }
    }


    //订单商品项适配器
    class Order_goodsAdapter extends BaseAdapter {
        Context context;
        List<OrderItemBean> itemBeanList;

        public Order_goodsAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the caller's list itself, without copying it.
         */
        public void setItemBeanList(List<OrderItemBean> itemBeanList) {
            this.itemBeanList = itemBeanList;
        }

        @Override
        public int getCount() {
            return itemBeanList.size() != 0 ? itemBeanList.size() : 0;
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.myordergoods_itemlayout, null);
                holder.order_imageView = (CircleImageView) convertView.findViewById(R.id.order_imageView);
                holder.orderName_textView = (TextView) convertView.findViewById(R.id.orderName_textView);
                holder.orderFormat_textView = (TextView) convertView.findViewById(R.id.orderFormat_textView);
                holder.orderPrice_textView = (TextView) convertView.findViewById(R.id.orderPrice_textView);
                holder.orderNum_textView = (TextView) convertView.findViewById(R.id.orderNum_textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.orderName_textView.setText(itemBeanList.get(position).getName());
            holder.orderFormat_textView.setText(itemBeanList.get(position).getFormat());
            holder.orderPrice_textView.setText(itemBeanList.get(position).getPrice());
            holder.orderNum_textView.setText(itemBeanList.get(position).getNum());

            // A preview beginning with "http" is used directly. Otherwise it is appended to the
            // order server's base address, so "img/b.png" becomes that base followed by
            // "img/b.png".
            if (itemBeanList.get(position).getImage().startsWith("http")) {
                Glide.with(context).load(itemBeanList.get(position).getImage()).fitCenter().into(holder.order_imageView);
            } else {
                Glide.with(context).load("http://203.0.113.10:8082/" + itemBeanList.get(position).getImage()).fitCenter().into(holder.order_imageView);
            }

            return convertView;
        }

        /**
         * Caches the product row's views so a rebind only updates text and the image.
         */
        class ViewHolder {
            CircleImageView order_imageView;
            TextView orderName_textView, orderFormat_textView, orderPrice_textView, orderNum_textView;
        }
    }
}
