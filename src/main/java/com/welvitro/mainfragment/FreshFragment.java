/*
 * Shows a strip of eight selectable product categories above a grid of that category's products,
 * and loads the products from the server through a BaseActivity helper. The helper hands each
 * response back to result(), where request code 1 refills the product list and code 2 reports an
 * add-to-cart attempt. The fields i and j hold the selected category and the category last
 * requested, and netRequest sends a request only when they differ. Tapping a category resets all
 * eight labels, highlights the tapped one, copies its text into textView0 and requests that
 * category. Each grid cell opens a details screen or, when the login flag is set, sends an
 * add-to-cart request; both kinds of request share the map field and the loading dialog.
 */
package com.welvitro.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welvitro.fresh.GoodsDetails;
import com.welvitro.fresh.LoginActivity;
import com.welvitro.fresh.R;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.BaseBean;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreshFragment extends Fragment implements BaseActivity.DealWithResult {

    /**
     * Root view inflated in onCreateView; initialization() looks up every child view in it, so it
     * must be assigned first.
     */
    View view;
    /**
     * Dialog supplied by the constructor, shown before each request and dismissed at the start of
     * result().
     */
    private LoadingDialog loadingDialog;
    /**
     * Used only as a request helper; onCreateView creates it and registers this fragment as the
     * receiver of its results.
     */
    BaseActivity baseActivity;
    /**
     * Request parameters, cleared and refilled before every request and shared by the category and
     * cart requests.
     */
    Map<String,String> map;

    GridView freshDetails_gridView;
    /**
     * textView0 only displays the selected category's name and gets no listener; for textView1 to
     * textView8, the position becomes the category id sent to the server.
     */
    TextView textView0,textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8;
    /**
     * colorBlack and colorOrange hold resolved colour values for setTextColor, while colorBackYes
     * and colorBackNo hold resource ids for setBackgroundResource.
     */
    int colorBlack,colorOrange,colorBackYes,colorBackNo;
    /**
     * i is the selected category (1 to 8) and j the category last requested; j starting at 0
     * guarantees the first request goes out.
     */
    private int i = 1,j = 0;
    FreshDetailsAdapter adapter;
    /**
     * The same list object is given to the adapter, so result() refills it in place and
     * notifyDataSetChanged shows the new items.
     */
    List<BaseBean> listBaseBean;

    public FreshFragment(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fresh_layout, container, false);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        listBaseBean = new ArrayList<>();
        // Must run before netRequest so the adapter and views exist when result() arrives.
        initialization();
        //新建的视图选中第一类，需重新加载
        i = 1;
        // Setting j to 0 makes i differ from j, so the request is sent even if this fragment had
        // already loaded category 1 before its view was re-created.
        j = 0;
        netRequest(i,j);
        return view;
    }

    //初始化
    private void initialization() {
        textView0 = (TextView) view.findViewById(R.id.textView0);
        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);
        textView3 = (TextView) view.findViewById(R.id.textView3);
        textView4 = (TextView) view.findViewById(R.id.textView4);
        textView5 = (TextView) view.findViewById(R.id.textView5);
        textView6 = (TextView) view.findViewById(R.id.textView6);
        textView7 = (TextView) view.findViewById(R.id.textView7);
        textView8 = (TextView) view.findViewById(R.id.textView8);
        freshDetails_gridView = (GridView) view.findViewById(R.id.freshDetails_gridView);
        // The adapter receives this fragment's list object itself, not a separate list.
        adapter = new FreshDetailsAdapter(getActivity(),listBaseBean);
        freshDetails_gridView.setAdapter(adapter);

        // One listener serves all eight category labels; the clicked view's id decides which
        // category is selected.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting every label first leaves only the tapped one in the highlighted style.
                initTextView();
                selectTextView(v.getId());
            }
        };
        //初始化颜色
        colorBlack = getResources().getColor(R.color.black);
        colorOrange = getResources().getColor(R.color.orange);
        // Kept as a resource id because it is applied with setBackgroundResource, unlike the two
        // text colours above.
        colorBackYes = R.color.freshTypeYes;
        colorBackNo = R.color.white;

        // textView0 is left without a listener, so tapping the title label selects nothing.
        textView1.setOnClickListener(onClickListener);
        textView2.setOnClickListener(onClickListener);
        textView3.setOnClickListener(onClickListener);
        textView4.setOnClickListener(onClickListener);
        textView5.setOnClickListener(onClickListener);
        textView6.setOnClickListener(onClickListener);
        textView7.setOnClickListener(onClickListener);
        textView8.setOnClickListener(onClickListener);

        View statusBar = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        // The spacer gets the status bar's height on its existing params object before the first
        // layout, so content starts below the transparent bar set up in onHiddenChanged.
        layoutParams.height = getStatusBarHeight();
    }

    //初始化TextView
    private void initTextView(){
        textView1.setTextColor(colorBlack);
        textView2.setTextColor(colorBlack);
        textView3.setTextColor(colorBlack);
        textView4.setTextColor(colorBlack);
        textView5.setTextColor(colorBlack);
        textView6.setTextColor(colorBlack);
        textView7.setTextColor(colorBlack);
        textView8.setTextColor(colorBlack);

        textView1.setBackgroundResource(colorBackNo);
        textView2.setBackgroundResource(colorBackNo);
        textView3.setBackgroundResource(colorBackNo);
        textView4.setBackgroundResource(colorBackNo);
        textView5.setBackgroundResource(colorBackNo);
        textView6.setBackgroundResource(colorBackNo);
        textView7.setBackgroundResource(colorBackNo);
        textView8.setBackgroundResource(colorBackNo);
    }

    //选中textView
    private void selectTextView(int id){
        // Each case highlights its label, shows its text in textView0 and sets i to its position;
        // an unknown id leaves i unchanged, so the request below is skipped if that category was
        // already requested.
        switch (id){
            case R.id.textView1:
                textView1.setTextColor(colorOrange);
                textView1.setBackgroundResource(colorBackYes);
                textView0.setText(textView1.getText().toString());
                i = 1;
                break;
            case R.id.textView2:
                textView2.setTextColor(colorOrange);
                textView2.setBackgroundResource(colorBackYes);
                textView0.setText(textView2.getText().toString());
                i = 2;
                break;
            case R.id.textView3:
                textView3.setTextColor(colorOrange);
                textView3.setBackgroundResource(colorBackYes);
                textView0.setText(textView3.getText().toString());
                i = 3;
                break;
            case R.id.textView4:
                textView4.setTextColor(colorOrange);
                textView4.setBackgroundResource(colorBackYes);
                textView0.setText(textView4.getText().toString());
                i = 4;
                break;
            case R.id.textView5:
                textView5.setTextColor(colorOrange);
                textView5.setBackgroundResource(colorBackYes);
                textView0.setText(textView5.getText().toString());
                i = 5;
                break;
            case R.id.textView6:
                textView6.setTextColor(colorOrange);
                textView6.setBackgroundResource(colorBackYes);
                textView0.setText(textView6.getText().toString());
                i = 6;
                break;
            case R.id.textView7:
                textView7.setTextColor(colorOrange);
                textView7.setBackgroundResource(colorBackYes);
                textView0.setText(textView7.getText().toString());
                i = 7;
                break;
            case R.id.textView8:
                textView8.setTextColor(colorOrange);
                textView8.setBackgroundResource(colorBackYes);
                textView0.setText(textView8.getText().toString());
                i = 8;
                break;
            default:
                break;
        }
        // Example: with j = 3, tapping textView5 sets i = 5, the request is sent and j becomes 5;
        // tapping textView5 again gives i = j = 5 and nothing is sent.
        netRequest(i,j);
    }

    //网络申请
    private void netRequest(int i,int j){
        if (i != j){
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // j is recorded when the request is sent, before any response, so repeating the same
            // selection while a request is pending sends nothing more.
            this.j = i;
            map.clear();
            map.put("category_id",String.valueOf(i));
            // Request code 1 routes the response to the product-list branch of result().
            baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/procate",1);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //显示时所作的事情
        if (!hidden) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Because j already equals i after any request, this sends a request only if none has
            // been made for the current category.
            netRequest(i, j);
        }
    }

    //状态栏高度
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; if it is absent the result stays 0
        // and the spacer gets no height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void result(String result, int netRequestCode) {
        // The dialog is closed for every request code, before the response is parsed.
        if (loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        switch (netRequestCode){
            case 1:
                try {
                    // Expects a "data" array of objects with name, preview, id, store_id, spec and
                    // price; a missing key throws JSONException, which is only logged and ends the
                    // parsing.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Cleared in place rather than replaced, because the adapter holds this same
                    // list object.
                    listBaseBean.clear();
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        BaseBean baseBean = new BaseBean();
                        baseBean.setName(object.getString("name"));
                        baseBean.setImage(object.getString("preview"));
                        baseBean.setGoodsID(object.getString("id"));
                        baseBean.setShopID(object.getString("store_id"));
                        baseBean.setFormat(object.getString("spec"));
                        baseBean.setPrice(object.getString("price"));
                        listBaseBean.add(baseBean);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject object = new JSONObject(result);
                    // The code is compared as a string; any other value, or a missing code (which
                    // throws), shows no success message.
                    if (object.getString("code").equals("200")){
                        Toast.makeText(getActivity(),"添加到购物车成功",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(),"添加失败",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * getItem returns null and getItemId returns 0, so only getView uses the position.
     */
    private class FreshDetailsAdapter extends BaseAdapter{

        Context context;
        List<BaseBean> listBaseBean;

        public FreshDetailsAdapter(Context context, List<BaseBean> listBaseBean) {
            this.context = context;
            this.listBaseBean = listBaseBean;
        }

        @Override
        public int getCount() {
            // Returns the list size in every case, including 0 for an empty list.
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
            // A recycled cell keeps its ViewHolder in its tag, so the child views are looked up
            // only when a cell is first inflated.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.freshdetailsgv_item,null);
                holder.goodsTextView = (TextView) convertView.findViewById(R.id.goodsTextView);
                holder.goodsImageView = (ImageView) convertView.findViewById(R.id.goodsImageView);
                holder.addShoppingCart = (LinearLayout) convertView.findViewById(R.id.addShoppingCart);
                holder.price_textView = (TextView) convertView.findViewById(R.id.price_textView);
                holder.specification = (TextView) convertView.findViewById(R.id.specification);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.goodsTextView.setText(listBaseBean.get(position).getName());
            holder.price_textView.setText(listBaseBean.get(position).getPrice());
            holder.specification.setText(listBaseBean.get(position).getFormat());
            // Glide loads the product's preview image, scaled with fitCenter, into the cell.
            Glide.with(context).load(listBaseBean.get(position).getImage()).fitCenter().into(holder.goodsImageView);

            // Listeners are set again on every bind so that a recycled cell acts on its current
            // position rather than the one it was first created for.
            holder.goodsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),GoodsDetails.class);
                    // The details screen receives the product and shop ids under the extras
                    // "goodsID" and "shopID".
                    intent.putExtra("goodsID",listBaseBean.get(position).getGoodsID());
                    intent.putExtra("shopID",listBaseBean.get(position).getShopID());
                    startActivity(intent);
                }
            });
            holder.addShoppingCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //不以登录不能执行该操作
                    if (!SharePreferencesUtil.getValue(getActivity(),"loginState",false)){
                        Toast.makeText(getActivity(),"请登录",Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }else {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        // Reuses the shared map, overwriting the category parameter; the category
                        // needs no reloading, because j already records it.
                        map.clear();
                        map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
                        map.put("product_id", listBaseBean.get(position).getGoodsID());
                        map.put("store_id", listBaseBean.get(position).getShopID());
                        // Each tap adds exactly one unit.
                        map.put("count", "1");
                        // Request code 2 routes the response to the cart branch of result(), which
                        // shows a toast.
                        baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/addcar1", 2);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder{
            TextView goodsTextView,price_textView,specification;
            ImageView goodsImageView;
            LinearLayout addShoppingCart;
        }
    }

}
