/*
 * Lists the current user's orders fetched with issend set to 1, one row per order with its
 * products in a nested list, and lets the user open an order's details or cancel it. onStart and
 * pull-to-refresh both send request code 1, and BaseActivity calls back into result, which
 * rebuilds beanList and notifies Order_shopAdapter. A confirmed cancel sends request code 2
 * through the same shared map and BaseActivity, and handling that reply reloads the list with code
 * 1. The fragment and the outer adapter hold the same beanList object, so refilling it in place is
 * what changes the screen.
 */
package com.welvitro.mainfragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Registers itself as BaseActivity's result callback, so every network reply for both request
 * codes arrives in result below.
 */
public class MyOrder1_Miss extends Fragment implements BaseActivity.DealWithResult {
    View view;
    ListView myOrder_listView;
    Order_shopAdapter shopAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    BaseActivity baseActivity;//网络请求类
    /**
     * One parameter map reused for every request; each sender clears it first so keys from a
     * previous request, such as order_id, are not sent along.
     */
    Map<String, String> map;
    List<OrderBean> beanList;//订单列表

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything the later steps use is created here before initialization runs, because the
        // adapter needs beanList and the refresh listener needs map and baseActivity.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.myorderfragment_layout, container, false);
        // A BaseActivity instance is built directly and used only as a request helper whose
        // replies come back through setDealWithResult.
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        beanList = new ArrayList<>();
        initialization();
        return view;
    }

    private void initialization() {
        myOrder_listView = (ListView) view.findViewById(R.id.myOrder_listView);
        // The adapter keeps a reference to beanList rather than a copy, so result only has to
        // refill the list and call notifyDataSetChanged.
        shopAdapter = new Order_shopAdapter(getActivity(), beanList);
        myOrder_listView.setAdapter(shopAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Builds the same code 1 request as onStart; the spinner it starts is stopped at
                // the top of result.
                map.clear();
                map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
                map.put("issend", String.valueOf(1));
                baseActivity.netRequest(getActivity(), map, "http://203.0.113.1:8082/api/order/user_order_status", 1);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        map.clear();
        map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
        map.put("issend", String.valueOf(1));
        baseActivity.netRequest(getActivity(), map, "http://203.0.113.1:8082/api/order/user_order_status", 1);
    }

    @Override
    public void result(String result, int netRequestCode) {
        // Checked before the switch so that a reply of either kind ends a pull-to-refresh
        // animation.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        switch (netRequestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Cleared before the data array is read, so a reply with an empty array shows
                    // an empty list. A parse failure partway leaves only the orders added before
                    // it.
                    beanList.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            OrderBean orderBean = new OrderBean();
                            orderBean.setOrderId(object.getString("id"));//订单id
                            orderBean.setOrderNum(object.getString("order_number"));//订单号
                            orderBean.setOrderPrice(object.getString("totalprice"));//订单总价
                            orderBean.setOrderTime(object.getString("created_at"));//订单创建时间
                            // Store id and name come from the nested get_store object; if it is
                            // missing, getJSONObject throws and parsing stops in the catch below.
                            orderBean.setShopId(object.getJSONObject("get_store").getString("id"));//店铺id
                            orderBean.setShopName(object.getJSONObject("get_store").getString("store_name"));//店名
                            List<OrderItemBean> itemBeanList = new ArrayList<>();
                            JSONArray array = object.getJSONArray("get_order_info");
                            // Only orders with at least one product line are added to beanList, so
                            // an order whose get_order_info is empty is not shown.
                            if (array.length() > 0) {
                                // Total item count for the order, summed from each line's count
                                // string; lines with counts "2" and "3" give an order sum of "5".
                                int sum = 0;
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject obj = array.getJSONObject(j);
                                    OrderItemBean itemBean = new OrderItemBean();
                                    itemBean.setName(obj.getJSONObject("get_order_product").getString("name"));//商品名
                                    itemBean.setFormat(obj.getJSONObject("get_order_product").getString("spec"));//商品规格
                                    itemBean.setImage(obj.getJSONObject("get_order_product").getString("preview"));//商品图片
                                    itemBean.setId(obj.getJSONObject("get_order_product").getString("id"));//商品id
                                    itemBean.setPrice(obj.getString("price"));//商品单价
                                    itemBean.setNum(obj.getString("count"));//商品数量
                                    sum += Integer.parseInt(obj.getString("count"));
                                    itemBeanList.add(itemBean);
                                }
                                orderBean.setOrderSum(String.valueOf(sum));
                                orderBean.setItemBeanList(itemBeanList);
                                // The order is added only after all its lines parse, so a failure
                                // inside one order never adds a half-built entry.
                                beanList.add(orderBean);
                            }
                        }
                        // Both branches notify the adapter, so an empty reply also refreshes the
                        // screen and clears rows that were shown before.
                        shopAdapter.notifyDataSetChanged();
                    } else {
                        shopAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shopAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code "200" means the cancel succeeded; otherwise the server's message is
                    // shown as it stands.
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    // The list is reloaded whether or not the cancel succeeded, so the screen
                    // matches the server's current state.
                    map.clear();
                    map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
                    map.put("issend", String.valueOf(1));
                    baseActivity.netRequest(getActivity(), map, "http://203.0.113.1:8082/api/order/user_order_status", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 显示店铺下订单的适配器
     */
    class Order_shopAdapter extends BaseAdapter {
        Context context;
        /**
         * The same list object the fragment fills, which is why result never has to pass new data
         * to this adapter.
         */
        List<OrderBean> beanList;

        public Order_shopAdapter(Context context, List<OrderBean> beanList) {
            this.context = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            // Returns the size of beanList, which is 0 when there are no orders.
            return beanList.size() != 0 ? beanList.size() : 0;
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
            final ViewHolder viewHolder;
            // Each new row gets its own Order_goodsAdapter, kept in the holder and reused whenever
            // the row is recycled for another order.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.myorder1_itemmiss, null);
                viewHolder.myOrder_layout = (LinearLayout) convertView.findViewById(R.id.myOrder_layout);
                viewHolder.orderItem_listView = (MyListView) convertView.findViewById(R.id.orderItem_listView);
                viewHolder.goodsAdapter = new Order_goodsAdapter(context);
                viewHolder.cancelButton = (Button) convertView.findViewById(R.id.cancelButton);
                viewHolder.orderNum_textView = (TextView) convertView.findViewById(R.id.orderNum_textView);
                viewHolder.orderTime_textView = (TextView) convertView.findViewById(R.id.orderTime_textView);
                viewHolder.shopName_textView = (TextView) convertView.findViewById(R.id.shopName_textView);
                viewHolder.num_textView = (TextView) convertView.findViewById(R.id.num_textView);
                viewHolder.price_textView = (TextView) convertView.findViewById(R.id.price_textView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The recycled goods adapter is pointed at this order's items and then set on the list
            // again so the inner list redraws with the new items.
            viewHolder.goodsAdapter.setItemBeanList(beanList.get(position).getItemBeanList());
            viewHolder.orderItem_listView.setAdapter(viewHolder.goodsAdapter);
            // The inner list is made inert so that taps fall through to myOrder_layout and open
            // the details screen.
            viewHolder.orderItem_listView.setFocusable(false);//禁止点击listview
            viewHolder.orderItem_listView.setClickable(false);
            viewHolder.orderItem_listView.setPressed(false);
            viewHolder.orderItem_listView.setEnabled(false);
            viewHolder.orderNum_textView.setText(beanList.get(position).getOrderNum());
            viewHolder.orderTime_textView.setText(beanList.get(position).getOrderTime());
            viewHolder.shopName_textView.setText(beanList.get(position).getShopName());
            viewHolder.num_textView.setText(beanList.get(position).getOrderSum());
            viewHolder.price_textView.setText(beanList.get(position).getOrderPrice());

            //进入订单详情
            viewHolder.myOrder_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen gets only the order id and has to fetch the rest itself.
                    Intent intent = new Intent(context, MyOrderDetails.class);
                    intent.putExtra("orderId", beanList.get(position).getOrderId());
                    startActivity(intent);
                }
            });
            //取消订单
            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; only the positive button sends the cancel
                    // request.
                    AlertDialog.Builder cancel = new AlertDialog.Builder(getActivity()).setTitle("提示信息").setMessage("确认取消订单？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The shared map is cleared here because it may still hold the
                                    // issend key from the last list request.
                                    map.clear();
                                    map.put("user_id", SharePreferencesUtil.getValue(context, "userId", ""));
                                    // Request code 2 routes the reply to the cancel branch of
                                    // result, which then reloads the list.
                                    map.put("order_id", beanList.get(position).getOrderId());
                                    baseActivity.netRequest(context, map, "http://203.0.113.1:8082/api/order/cancel_order", 2);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(getActivity(), "已取消", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            });
                    cancel.show();
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            LinearLayout myOrder_layout;
            MyListView orderItem_listView;
            Order_goodsAdapter goodsAdapter;
            Button cancelButton;
            TextView orderNum_textView;
            TextView orderTime_textView;
            TextView shopName_textView;
            TextView num_textView;
            TextView price_textView;
        }
    }

    /**
     * 显示每家店铺订单里的商品的适配器
     */
    class Order_goodsAdapter extends BaseAdapter {
        Context context;
        List<OrderItemBean> itemBeanList;

        public Order_goodsAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list reference without notifying; the caller re-attaches the adapter
         * instead.
         */
        public void setItemBeanList(List<OrderItemBean> itemBeanList) {
            this.itemBeanList = itemBeanList;
        }

        @Override
        public int getCount() {
            // Returns the size of the current order's item list, which is 0 when it is empty.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.myordergoods_itemlayout, null);
                viewHolder.order_imageView = (CircleImageView) convertView.findViewById(R.id.order_imageView);
                viewHolder.orderName_textView = (TextView) convertView.findViewById(R.id.orderName_textView);
                viewHolder.orderFormat_textView = (TextView) convertView.findViewById(R.id.orderFormat_textView);
                viewHolder.orderPrice_textView = (TextView) convertView.findViewById(R.id.orderPrice_textView);
                viewHolder.orderNum_textView = (TextView) convertView.findViewById(R.id.orderNum_textView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.orderName_textView.setText(itemBeanList.get(position).getName());
            viewHolder.orderFormat_textView.setText(itemBeanList.get(position).getFormat());
            viewHolder.orderPrice_textView.setText(itemBeanList.get(position).getPrice());
            viewHolder.orderNum_textView.setText(itemBeanList.get(position).getNum());
            // Image paths that already start with "http" are loaded as they are. Any other path is
            // treated as relative to the API server.
            if (itemBeanList.get(position).getImage().startsWith("http")) {
                Glide.with(context).load(itemBeanList.get(position).getImage()).fitCenter().into(viewHolder.order_imageView);
            } else {
                // A relative path such as "uploads/a.jpg" has the server base prefixed, giving the
                // full address that Glide loads into the round image view.
                Glide.with(context).load("http://203.0.113.1:8082/" + itemBeanList.get(position).getImage()).fitCenter().into(viewHolder.order_imageView);
            }

            return convertView;
        }

        /**
         * Caches the product row's child views so that recycled rows skip the lookups.
         */
        class ViewHolder {
            CircleImageView order_imageView;
            TextView orderName_textView;
            TextView orderFormat_textView;
            TextView orderPrice_textView;
            TextView orderNum_textView;
        }
    }
}
