/*
 * Lists coupons that can be redeemed with points. onCreate shows the point balance passed in the
 * intent and requests the coupon list with code 1, which result() parses into beanList for the
 * adapter. Each row's button sends the stored user id and that row's coupon id with code 2. If the
 * server answers with code "200", the screen shows a toast and closes; otherwise it shows the
 * server's message.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.CouponBean;
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DealWithResult so that both the list response and the redeem response reach result(),
 * told apart by their request code.
 */
public class MyPoint extends Activity implements BaseActivity.DealWithResult {

    TextView point_textView;
    ListView point_listView;
    LinearLayout back_layout;
    PointAdapter adapter;
    BaseActivity baseActivity;
    /**
     * Shared parameter map for the redeem request; each button press clears it before filling it
     * again.
     */
    Map<String, String> map;
    List<CouponBean> beanList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypoint_layout);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.orange));
        // The orange status bar is combined with the immersive-sticky flag rather than the
        // light-status-bar flag used on the other screens.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        beanList = new ArrayList<>();
        initView();
        // The coupon list is requested without a parameter map; code 1 routes the answer to the
        // list-parsing branch.
        baseActivity.netRequest(MyPoint.this,
                "http://203.0.113.10:8082/api/coupon", 1);
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        point_textView = (TextView) findViewById(R.id.point_textView);
        // The balance text is set only when the "point" extra exists; otherwise the layout's own
        // text remains.
        if (getIntent().getStringExtra("point") != null)
            point_textView.setText(getIntent().getStringExtra("point"));
        point_listView = (ListView) findViewById(R.id.point_listView);
        point_listView.setFocusable(false);
        adapter = new PointAdapter(MyPoint.this, beanList);
        point_listView.setAdapter(adapter);
    }

    @Override
    public void result(String result, int netRequestCode) {
        switch (netRequestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Clearing first means a repeated code 1 response replaces the list instead of
                    // adding duplicates.
                    beanList.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CouponBean couponBean = new CouponBean();
                        couponBean.setCouponId(object.getString("id"));
                        // The server's "full" value is stored as the coupon price and "reduce" as
                        // its discount.
                        couponBean.setPrice(object.getString("full"));
                        couponBean.setDiscount(object.getString("reduce"));
                        couponBean.setTimeStart(object.getString("start_time"));
                        couponBean.setTimeEnd(object.getString("end_time"));
                        couponBean.setCount(object.getString("count"));
                        // A JSON null for integral comes back from getString as the text "null",
                        // and is shown as "0" instead.
                        if (object.getString("integral").toString().equals("null"))
                            couponBean.setPoint(String.valueOf(0));
                        else
                            couponBean.setPoint(object.getString("integral"));
                        beanList.add(couponBean);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The code is compared as a string; getString also turns a numeric 200 into
                    // "200", so both forms match.
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(MyPoint.this, "兑换成功", Toast.LENGTH_LONG).show();
                        // After a successful redeem the screen closes instead of refreshing the
                        // list.
                        finish();
                    }else
                        Toast.makeText(MyPoint.this,
                                jsonObject.getString("message"),
                                Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MyPoint.this, "兑换失败", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private class PointAdapter extends BaseAdapter {
        Context context;
        List<CouponBean> beanList;

        public PointAdapter(Context context, List<CouponBean> beanList) {
            this.context = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            // One row per coupon; an empty list shows nothing.
            return beanList.size();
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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.mypoint_item, null);
                holder.discount_textView = (TextView) convertView.findViewById(R.id.discount_textView);
                holder.point_textView = (TextView) convertView.findViewById(R.id.point_textView);
                holder.price_textView = (TextView) convertView.findViewById(R.id.price_textView);
                holder.startTime_textView = (TextView) convertView.findViewById(R.id.startTime_textView);
                holder.endTime_textView = (TextView) convertView.findViewById(R.id.endTime_textView);
                holder.changeButton = (Button) convertView.findViewById(R.id.changeButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.discount_textView.setText(beanList.get(position).getDiscount());
            holder.point_textView.setText(beanList.get(position).getPoint());
            holder.price_textView.setText(beanList.get(position).getPrice());
            holder.startTime_textView.setText(beanList.get(position).getTimeStart());
            holder.endTime_textView.setText(beanList.get(position).getTimeEnd());
            // A new listener is set on every bind, so a recycled row always redeems the coupon at
            // its current position.
            holder.changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //兑换积分请求
                    map.clear();
                    // The user id comes from shared preferences and defaults to an empty string if
                    // none was saved.
                    map.put("user_id", SharePreferencesUtil
                            .getValue(context, "userId", ""));
                    map.put("coupon_id", beanList.get(position).getCouponId());
                    // Request code 2 routes the answer to the redeem-result branch.
                    baseActivity.netRequest(context, map,
                            "http://203.0.113.10:8082/api/intergralCoupon", 2);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView discount_textView, point_textView, price_textView,
                    startTime_textView, endTime_textView;
            Button changeButton;
        }
    }
}
