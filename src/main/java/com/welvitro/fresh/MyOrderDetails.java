/*
 * Shows the details of one order. onCreate builds the views and sends the launching intent's order
 * id to the order-info endpoint with request code 1. When that answer arrives, result() fills in
 * the recipient, store, price, order number, creation time, an optional message and the delivery
 * slot, and builds the item list. It then stores the store id and chains a store-detail request
 * with code 2, whose answer fills in the store phone. The rider number comes from an intent extra
 * on every onStart. The inner adapter draws the shared beanList, loading each item image with
 * Glide.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.OrderItemBean;
import com.welvitro.myview.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DealWithResult so that the responses of baseActivity's requests are handed back to
 * result() here, with the request code that was passed to netRequest.
 */
public class MyOrderDetails extends Activity implements BaseActivity.DealWithResult {

    OrderDetailsAdapter adapter;
    MyListView orderDetailsListView;
    TextView name_textView, phone_textView, address_textView,
            shopName_textView, orderPrice_textView,
            message_textView, deliveryDate_textView, deliveryTime_textView,
            orderNum_textView, orderTime_textView, riderNum_textView, shopNum_textView;
    LinearLayout back_layout, enterShop_layout;
    /**
     * A plain instance made with new in onCreate, not the running activity; this screen only calls
     * setDealWithResult and netRequest on it.
     */
    BaseActivity baseActivity;
    /**
     * The same list object is handed to the adapter, so items that result() appends become visible
     * after notifyDataSetChanged.
     */
    List<OrderItemBean> beanList;
    /**
     * One parameter map is reused for both requests and is cleared before each one, so keys from
     * the order request never leak into the store request.
     */
    Map<String, String> map;
    /**
     * Stays empty until the order response supplies get_store.id, which is then sent as store_id
     * in the code 2 request.
     */
    String shopID = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorderdetails_layout);
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect; the
        // light-status-bar flag then draws dark icons on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The callback is registered before any request is sent, so every response has a target.
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        beanList = new ArrayList<>();
        // Views and the adapter must exist before the request goes out, because result() writes
        // straight into them.
        initialization();
        map.clear();
        // The order id is read from the "orderId" extra; if the extra is missing, a null value is
        // put under "order_id".
        map.put("order_id", getIntent().getStringExtra("orderId"));
        // Request code 1 selects the order-parsing branch in result().
        baseActivity.netRequest(MyOrderDetails.this, map,
                "http://203.0.113.10:8082/api/order/user_orderInfo", 1);
    }

    private void initialization() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        enterShop_layout = (LinearLayout) findViewById(R.id.enterShop_layout);
        orderDetailsListView = (MyListView) findViewById(R.id.orderDetailsListView);
        name_textView = (TextView) findViewById(R.id.name_textView);
        phone_textView = (TextView) findViewById(R.id.phone_textView);
        address_textView = (TextView) findViewById(R.id.address_textView);
        shopName_textView = (TextView) findViewById(R.id.shopName_textView);
        orderPrice_textView = (TextView) findViewById(R.id.orderPrice_textView);
        message_textView = (TextView) findViewById(R.id.message_textView);
        deliveryDate_textView = (TextView) findViewById(R.id.deliveryDate_textView);
        deliveryTime_textView = (TextView) findViewById(R.id.deliveryTime_textView);
        orderNum_textView = (TextView) findViewById(R.id.orderNum_textView);
        orderTime_textView = (TextView) findViewById(R.id.orderTime_textView);
        shopNum_textView = (TextView) findViewById(R.id.shopNum_textView);
        riderNum_textView = (TextView) findViewById(R.id.riderNum_textView);
        // The adapter keeps a reference to beanList, not a copy of the data.
        adapter = new OrderDetailsAdapter(MyOrderDetails.this, beanList);
        orderDetailsListView.setAdapter(adapter);
        orderDetailsListView.setFocusable(false);
        orderDetailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!shopID.equals("")) {
                }
            }
        });
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        enterShop_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!shopID.equals("")) {
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so the rider text is re-applied from
        // the extra each time; without the extra the layout's own text stays.
        if (getIntent().getStringExtra("rider") != null)
            riderNum_textView.setText(getIntent().getStringExtra("rider"));
    }

    @Override
    public void result(String result, int netRequestCode) {
        switch (netRequestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Only the first element of "data" is used. An empty array throws
                    // JSONException, which is caught below, so the fields stay blank and no store
                    // request is sent.
                    JSONObject object = jsonArray.getJSONObject(0);
                    name_textView.setText(object.getJSONObject("get_adder").getString("accepter"));
                    phone_textView.setText(object.getJSONObject("get_adder").getString("telphone"));
                    // The full address is the address and its detail joined by one space; for
                    // example "Main St" and "Room 3" give "Main St Room 3".
                    address_textView.setText(object.getJSONObject("get_adder").getString("address")
                            + " " + object.getJSONObject("get_adder").getString("address_detail"));
                    shopName_textView.setText(object.getJSONObject("get_store").getString("store_name"));
                    // Saved here because the follow-up store request in this same branch needs it
                    // as store_id.
                    shopID = object.getJSONObject("get_store").getString("id");
                    orderPrice_textView.setText(object.getString("totalprice"));
                    orderNum_textView.setText(object.getString("order_number"));
                    orderTime_textView.setText(object.getString("created_at"));
                    // With org.json, getString on a JSON null returns the text "null", so
                    // comparing against "null" detects a missing get_big block. The message is set
                    // only when it is non-null, while the delivery date and time are set whenever
                    // the block exists.
                    if (!object.getString("get_big").equals("null")) {
                        if (!object.getJSONObject("get_big").getString("leaving_message")
                                .toString().equals("null"))
                            message_textView.setText(object.getJSONObject("get_big").getString("leaving_message"));
                        deliveryDate_textView.setText(object.getJSONObject("get_big").getString("deliveryDate"));
                        deliveryTime_textView.setText(object.getJSONObject("get_big").getString("deliveryTime"));
                    }
                    // Each entry takes name, spec and preview from its nested get_order_product,
                    // and price, count and product_id from the entry itself.
                    JSONArray array = object.getJSONArray("get_order_info");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        OrderItemBean itemBean = new OrderItemBean();
                        itemBean.setName(obj.getJSONObject("get_order_product").getString("name"));
                        itemBean.setFormat(obj.getJSONObject("get_order_product").getString("spec"));
                        itemBean.setImage(obj.getJSONObject("get_order_product").getString("preview"));
                        itemBean.setPrice(obj.getString("price"));
                        itemBean.setNum(obj.getString("count"));
                        itemBean.setId(obj.getString("product_id"));
                        // The list is not cleared first, so every code 1 response appends its
                        // items to the ones already there.
                        beanList.add(itemBean);
                    }
                    // One refresh after the whole loop redraws all rows at once.
                    adapter.notifyDataSetChanged();
                    // This is reached only when the whole order response parsed, so any
                    // JSONException above also skips the store-phone lookup.
                    map.clear();
                    map.put("store_id", shopID);
                    baseActivity.netRequest(MyOrderDetails.this, map,
                            "http://203.0.113.10:8082/api/storedetail", 2);
                } catch (JSONException e) {
                    // Parse failures are only logged; whatever was set before the failing key
                    // stays on screen.
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The store phone is read from data.store_phone of the code 2 response.
                    shopNum_textView.setText(jsonObject.getJSONObject("data")
                            .getString("store_phone"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Inner adapter that draws one row per OrderItemBean from the list it was given.
     */
    class OrderDetailsAdapter extends BaseAdapter {

        Context context;
        List<OrderItemBean> beanList;

        public OrderDetailsAdapter(Context context, List<OrderItemBean> beanList) {
            this.context = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            // Both branches give the list size, so an empty list yields 0 rows.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a row is inflated and its child views are looked up once, then
            // cached in the tag and reused when the ListView recycles convertView.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.myordergoods_itemlayout, null);
                holder.order_imageView = (ImageView) convertView.findViewById(R.id.order_imageView);
                holder.orderName_textView = (TextView) convertView.findViewById(R.id.orderName_textView);
                holder.orderFormat_textView = (TextView) convertView.findViewById(R.id.orderFormat_textView);
                holder.orderPrice_textView = (TextView) convertView.findViewById(R.id.orderPrice_textView);
                holder.orderNum_textView = (TextView) convertView.findViewById(R.id.orderNum_textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.orderName_textView.setText(beanList.get(position).getName());
            holder.orderFormat_textView.setText(beanList.get(position).getFormat());
            holder.orderPrice_textView.setText(beanList.get(position).getPrice());
            holder.orderNum_textView.setText(beanList.get(position).getNum());
            // Image paths that already start with "http" are loaded as they are; any other path is
            // appended to the server root, so "img/a.jpg" becomes the server root followed by
            // "img/a.jpg".
            if (beanList.get(position).getImage().startsWith("http"))
                Glide.with(context).load(beanList.get(position).getImage()).fitCenter().into(holder.order_imageView);
            else
                Glide.with(context)
                        .load("http://203.0.113.10:8082/" + beanList.get(position).getImage()).fitCenter().into(holder.order_imageView);
            return convertView;
        }

        /**
         * Caches one row's child views so that getView avoids repeated findViewById calls.
         */
        class ViewHolder {
            ImageView order_imageView;
            TextView orderName_textView, orderFormat_textView,
                    orderPrice_textView, orderNum_textView;
        }
    }
}
