/*
 * Lists the shops in a grid and opens ShopDetails for the tapped shop. The store list is requested
 * with code 1 when the view is created, on swipe-to-refresh, and each time the fragment becomes
 * visible again. Each reply rebuilds listBaseBean, which the grid's adapter reads directly. When a
 * market id is stored under "marketId", only shops whose markets_id matches it are kept; otherwise
 * all shops are shown. The fragment also sizes a status-bar placeholder and, when shown, makes the
 * status bar transparent with dark icons.
 */
package com.welvitro.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitro.fresh.R;
import com.welvitro.fresh.ShopDetails;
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

public class ShopFragment extends Fragment implements BaseActivity.DealWithResult {

    View view;
    GridView shop_gridView;

    ShopAdapter shopAdapter;
    List<BaseBean> listBaseBean;

    BaseActivity baseActivity;
    Map<String,String> map;

    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.shop_layout,container,false);

        // Replies to netRequest come back through result() because this fragment is registered as
        // the handler.
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        listBaseBean = new ArrayList<>();

        initialization();//初始化组件对象

        //请求数据
        map.clear();
        // The map is empty, so the store list request carries no parameters.
        baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/storelist",1);

        return view;
    }

    private void initialization(){
        //刷新
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        // A pull repeats the same request; result() stops the spinner when the reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                map.clear();
                baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/storelist",1);
            }
        });

        shop_gridView = (GridView) view.findViewById(R.id.shop_gridView);
        shopAdapter = new ShopAdapter(getActivity(),listBaseBean);
        shop_gridView.setAdapter(shopAdapter);

        shop_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(),ShopDetails.class);
                // The position indexes listBaseBean, which the adapter shows in the same order.
                intent.putExtra("shopID",listBaseBean.get(i).getShopID());
                startActivity(intent);
            }
        });

        // The placeholder view is given the status bar's height before it is first laid out, so
        // content starts below the bar even when the layout extends under it.
        final View statusBar = (View) view.findViewById(R.id.statusBarView);

        //高度
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = getStatusBarHeight();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible. It restyles the status bar and reloads the
        // list, so the filter uses the current marketId value.
        if(hidden == false) {
            //状态栏字体
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content draw under the status bar, and LIGHT_STATUS_BAR
            // switches its icons to a dark colour that stays readable on a light background.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flag);

            //更新数据
            map.clear();
            baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/storelist",1);
        }
    }

    //获取状态栏的高度
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. If it is not found, the
        // method returns 0 and the placeholder gets no height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public class ShopAdapter extends BaseAdapter{
        Context context;
        List<BaseBean> listBaseBean;
        public ShopAdapter(Context context,List<BaseBean> listBaseBean){
            this.context = context;
            this.listBaseBean = listBaseBean;
        }
        @Override
        public int getCount() {
            // Both branches yield size(), so an empty list shows no cells.
            return listBaseBean.size()!=0? listBaseBean.size():0;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.shop_gvitem,null);
                viewHolder.shopImageView = (ImageView) view.findViewById(R.id.shopImageView);
                viewHolder.shopNameTextView = (TextView) view.findViewById(R.id.shopNameTextView);
                viewHolder.shopDescribeTextView = (TextView) view.findViewById(R.id.shopDescribeTextView);

                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.shopNameTextView.setText(listBaseBean.get(i).getName());
            viewHolder.shopDescribeTextView.setText(listBaseBean.get(i).getDescribe());
            // Unlike the menu adapter, the shop image value is passed to Glide without any prefix.
            Glide.with(context).load(listBaseBean.get(i).getImage()).fitCenter().into(viewHolder.shopImageView);
            return view;
        }
        class ViewHolder{
            ImageView shopImageView;
            TextView shopNameTextView,shopDescribeTextView;
        }
    }

    @Override
    public void result(String result, int netRequestCode) {
        // The refresh spinner is stopped on every reply, before the attachment check below.
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
        switch (netRequestCode){
            case 1://所有商店
                // A reply arriving after the fragment is detached is dropped, because
                // getActivity() would then have no activity for the preference reads.
                if (!isAdded()){//页面已关闭
                    break;
                }
                try {
                    JSONArray data = new JSONObject(result).getJSONArray("data");
                    listBaseBean.clear();
                    // A missing key and a stored "null" both read as "null" and show all shops.
                    // With marketId "3", only entries whose markets_id is "3" are kept.
                    if(SharePreferencesUtil.getValue(getActivity(),"marketId","null").equals("null")){//未选择市场,返回所有商店
                        for(int i=0;i<data.length();i++){
                            JSONObject jsonObject = data.getJSONObject(i);

                            BaseBean baseBean = new BaseBean();
                            baseBean.setName(jsonObject.getString("store_name"));
                            baseBean.setImage(jsonObject.getString("store_image"));
                            baseBean.setDescribe(jsonObject.getString("store_introduced"));
                            baseBean.setShopID(jsonObject.getString("id"));

                            listBaseBean.add(baseBean);
                        }
                    }else{//返回所选市场的商店
                        for(int i=0;i<data.length();i++){
                            JSONObject jsonObject = data.getJSONObject(i);

                            if(jsonObject.getString("markets_id").equals(SharePreferencesUtil.getValue(getActivity(),"marketId","null"))) {
                                BaseBean baseBean = new BaseBean();
                                baseBean.setName(jsonObject.getString("store_name"));
                                baseBean.setImage(jsonObject.getString("store_image"));
                                baseBean.setDescribe(jsonObject.getString("store_introduced"));
                                baseBean.setShopID(jsonObject.getString("id"));

                                listBaseBean.add(baseBean);
                            }
                        }
                    }
                    shopAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is notified even after a parse failure, so the grid matches the
                    // list, which is cleared or partly filled.
                    shopAdapter.notifyDataSetChanged();
                }

                break;

        }

    }
}
