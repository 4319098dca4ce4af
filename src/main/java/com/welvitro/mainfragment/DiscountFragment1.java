/*
 * Shows the user's coupons with status 1 in a grid and, when opened with sign "select", lets the
 * user pick one. onStart sends the stored user id and status 1 under request code 1. result parses
 * the returned data array into CouponBean objects in beanList, which the inner adapter reads
 * directly, and then refreshes the grid. A tap checks the coupon's start time, end time and spend
 * threshold before passing it to the Coupon callback, and calls error() if any check throws.
 * onCreateView must run before onStart, because it creates the request map, the list and the
 * adapter.
 */
package com.welvitro.mainfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitro.fresh.R;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.CouponBean;
import com.welvitro.myutils.SharePreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode, price and callback come in through constructor arguments rather than a Bundle, so each
 * instance must be built with one of the constructors below; the lint suppression covers that.
 */
@SuppressLint("ValidFragment")
public class DiscountFragment1 extends Fragment implements BaseActivity.DealWithResult {
    GridView discount_gridView;
    View view;
    private BaseActivity baseActivity;
    List<CouponBean> beanList;
    DiscountFragmentAdapter fragmentAdapter;
    private Map<String, String> map;
    /**
     * Mode flag; only the value "select" makes a tap on a coupon do anything.
     */
    private String sign;
    /**
     * Order total as a decimal string, compared against each coupon's threshold. The two-argument
     * constructor leaves it null, so in that case a tap never reaches the callback.
     */
    private String price;
    Coupon coupon;

    /**
     * Receives the chosen coupon, or an error() call when a tapped coupon's dates or amounts
     * cannot be parsed.
     */
    public interface Coupon {
        void coupon(CouponBean coupon);
        void error();
    }
    public DiscountFragment1(String sign, Coupon coupon) {
        this.sign = sign;
        setCoupon(coupon);
    }

    public DiscountFragment1(String sign, String price, Coupon coupon) {
        this.sign = sign;
        this.price = price;
        setCoupon(coupon);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything onStart and result use is created here, so the list and adapter exist before
        // the first request can answer.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.mydiscountfragment, container, false);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        beanList = new ArrayList<>();
        initView();
        return view;
    }

    private void initView() {
        discount_gridView = (GridView) view.findViewById(R.id.discount_gridView);
        fragmentAdapter = new DiscountFragmentAdapter(getActivity(), beanList);
        discount_gridView.setAdapter(fragmentAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same map is reused on every start, so it is cleared first; because this runs each
        // time the fragment starts, the coupons are reloaded each time.
        map.clear();
        map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
        map.put("status", String.valueOf(1));
        // Request code 1 is the value result switches on; any other code is ignored there.
        baseActivity.netRequest(getActivity(), "http://203.0.113.1:8082/api/user_coupon", 1, map);
    }

    /**
     * The list is cleared only after the body parses as JSON. A body that is not JSON keeps the
     * previous coupons. A missing data array leaves the list empty, and a bad entry leaves it
     * holding the entries read before it. In every one of these cases the catch block still
     * refreshes the grid.
     */
    @Override
    public void result(String content, int netRequestCode) {
        switch (netRequestCode) {
            //网络获取优惠券信息
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    beanList.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // An empty array still notifies, so coupons from the previous load disappear;
                    // the break leaves the switch.
                    if (jsonArray.length() <= 0) {
                        fragmentAdapter.notifyDataSetChanged();
                        break;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            CouponBean couponBean=new CouponBean();
                            couponBean.setCouponId(object.getString("id"));
                            couponBean.setPrice(object.getString("full"));
                            couponBean.setDiscount(object.getString("reduce"));
                            couponBean.setTimeStart(object.getString("start_time"));
                            couponBean.setTimeEnd(object.getString("end_time"));
                            couponBean.setCount(object.getString("count"));
                            // A JSON null comes back from getString as the text "null", so
                            // {"integral": null} stores point "0", while {"integral": 20} stores
                            // "20".
                            if (object.getString("integral").toString().equals("null")){
                                couponBean.setPoint(String.valueOf(0));
                            }else {
                                couponBean.setPoint(object.getString("integral"));
                            }
                            beanList.add(couponBean);
                        }
                            fragmentAdapter.notifyDataSetChanged();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fragmentAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Holds the same list object as the fragment, so result only has to change beanList and notify
     * for the grid to follow.
     */
    private class DiscountFragmentAdapter extends BaseAdapter {
        List<CouponBean> beanList;
        Context context;

        public DiscountFragmentAdapter(Context context, List<CouponBean> beanList) {
            this.context = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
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
            ViewHolder holder;
            if (convertView == null) {
                holder=new ViewHolder();
                // A row is inflated without a parent only when no recycled view is offered; its
                // ViewHolder is kept as the tag, so the findViewById lookups happen once per row
                // view.
                convertView=LayoutInflater.from(context).inflate(R.layout.mydiscountred_item, null);
                holder.price_textView=convertView.findViewById(R.id.price_textView);
                holder.discount_textView=convertView.findViewById(R.id.discount_textView);
                holder.coupon_layout=convertView.findViewById(R.id.coupon_layout);
                holder.startTime_textView=convertView.findViewById(R.id.startTime_textView);
                holder.endTime_textView=convertView.findViewById(R.id.endTime_textView);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            holder.price_textView.setText(beanList.get(position).getPrice());
            holder.discount_textView.setText(beanList.get(position).getDiscount());
            holder.startTime_textView.setText(beanList.get(position).getTimeStart());
            holder.endTime_textView.setText(beanList.get(position).getTimeEnd());



            // The listener is set again on every bind, because a recycled row may have shown
            // another position before; the anonymous listener captures the current position.
            holder.coupon_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (sign.equals("select")){
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Milliseconds since the coupon's start; a negative value means the
                            // start lies ahead. For example, a start one hour from now gives about
                            // -3,600,000 and the not-yet-valid toast.
                            long timeStart = System.currentTimeMillis() - simpleDateFormat.parse(beanList.get(position).getTimeStart()).getTime();
                            if (timeStart < 0) {
                                Toast.makeText(getActivity(), "该优惠券未到使用时间", Toast.LENGTH_LONG).show();
                            } else {
                                long timeEnd = System.currentTimeMillis() - simpleDateFormat.parse(beanList.get(position).getTimeEnd()).getTime();
                                // A positive value means the end time has passed; a tap at exactly
                                // the end time gives 0 and is still accepted.
                                if (timeEnd > 0) {
                                    Toast.makeText(getActivity(), "该优惠券已过期", Toast.LENGTH_LONG).show();
                                } else {
                                    // Without an order price the tap does nothing.
                                    if (price != null) {
                                        // The coupon's price field is its spend threshold. With
                                        // price "50" and threshold "60", 50 - 60 = -10 is
                                        // rejected; price "80" gives 20 and hands the coupon to
                                        // the callback, and equal amounts also pass.
                                        if ((Double.parseDouble(price) - Double.parseDouble(beanList.get(position).getPrice())) < 0) {
                                            Toast.makeText(getActivity(), "不符合该优惠券的满减规则", Toast.LENGTH_LONG).show();
                                        } else {
                                            coupon.coupon(beanList.get(position));
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        // Any exception thrown by the checks above shows a toast and calls
                        // error(), for example a time that does not match yyyy-MM-dd HH:mm:ss or
                        // an amount that is not numeric.
                        Toast.makeText(getActivity(), "无法使用该优惠券", Toast.LENGTH_LONG).show();
                        coupon.error();
                    }

                }
            });

            return convertView;
        }
        class ViewHolder{
            TextView price_textView;
            TextView discount_textView;
            TextView startTime_textView;
            TextView endTime_textView;
            LinearLayout coupon_layout;

        }

    }

    /**
     * Both constructors set the callback through this method.
     */
    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }
}
