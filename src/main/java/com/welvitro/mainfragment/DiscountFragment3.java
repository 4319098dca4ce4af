/*
 * Shows the user's coupons with status 3 in a read-only grid. onStart sends the stored user id and
 * status 3 with request code 1. result rebuilds beanList from the response's data array and
 * refreshes the grid through the inner adapter, which holds the same list. Rows use the gray
 * layout with no tap handling. onCreateView must come first, since it creates the map, the list
 * and the adapter.
 */
package com.welvitro.mainfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitro.fresh.R;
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

public class DiscountFragment3 extends Fragment implements BaseActivity.DealWithResult{
    GridView discount_gridView;
    View view;
    private BaseActivity baseActivity;
    List<CouponBean>beanList;
    DiscountFragmentAdapter fragmentAdapter;
    private Map<String, String> map;
    /**
     * Only the no-argument constructor exists; this list takes no mode, price or callback.
     */
    public DiscountFragment3() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Creating the list and adapter here, before onStart's request, means result always has
        // both to fill.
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
        // The map is reused across starts, so it is cleared before the parameters are put in
        // again; each start reloads the list.
        map.clear();
        map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
        // This list sends status 3; the other two coupon fragments send 1 and 2.
        map.put("status", String.valueOf(3));
        // Request code 1 links this request to the case 1 branch in result.
        baseActivity.netRequest(getActivity(), "http://203.0.113.1:8082/api/user_coupon", 1, map);
    }

    /**
     * beanList is emptied only after the body parses as a JSON object. Each data entry maps id,
     * full, reduce, start_time, end_time, count and integral onto one CouponBean. A JSONException
     * is only printed.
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
                    // An empty array still notifies, so earlier coupons vanish from the grid; the
                    // break leaves the switch.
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
                            // A JSON null integral reads back as the text "null" and is stored as
                            // point "0"; any other value is kept as given.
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
                }
                break;
        }
    }

    /**
     * Reads the fragment's own list object, so changes made in result appear after
     * notifyDataSetChanged.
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
                // A gray row view is inflated only when none is recycled; the tagged holder avoids
                // repeating the lookups on reuse.
                convertView=LayoutInflater.from(context).inflate(R.layout.mydiscountgray_item, null);
                holder.price_textView=convertView.findViewById(R.id.price_textView);
                holder.discount_textView=convertView.findViewById(R.id.discount_textView);
                holder.startTime_textView=convertView.findViewById(R.id.startTime_textView);
                holder.endTime_textView=convertView.findViewById(R.id.endTime_textView);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            // The four text fields are the only binding; these rows have no click listener.
            holder.price_textView.setText(beanList.get(position).getPrice());
            holder.discount_textView.setText(beanList.get(position).getDiscount());
            holder.startTime_textView.setText(beanList.get(position).getTimeStart());
            holder.endTime_textView.setText(beanList.get(position).getTimeEnd());


            return convertView;
        }
        class ViewHolder{
            TextView price_textView;
            TextView discount_textView;
            TextView startTime_textView;
            TextView endTime_textView;

        }
    }
}
