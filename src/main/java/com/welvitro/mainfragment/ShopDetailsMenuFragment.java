/*
 * Shows a shop's menu as two linked lists: the product categories in one, and the products of the
 * selected category in the other. onCreateView builds the lists and adapters, then asks for the
 * shop's categories with request code 1. result() fills the category lists, marks the first one
 * selected and at once asks for that category's products with code 2, and the code 2 reply refills
 * the product list. Tapping another category resets the selection flags and repeats the code 2
 * request, and tapping a product opens GoodsDetails for it. The fragment and its two adapters hold
 * the same list objects; result() and the click handlers only clear and refill them, so the
 * adapters always read the current data.
 */
package com.welvitro.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitro.fresh.GoodsDetails;
import com.welvitro.fresh.R;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.BaseBean;
import com.welvitro.myutils.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsMenuFragment extends Fragment implements BaseActivity.DealWithResult {

    /**
     * Index of the selected category. It is 0 at first and again whenever a category reply arrives,
     * because the first category is then marked selected.
     */
    private int i = 0;
    View view;
    private String shopID;

    ListView shopClassify_listView,shopMenu_listView;
    ShopDetailsMenuAdapter menuAdapter;
    ShopDetailsClassifyAdapter classifyAdapter;
    /**
     * These lists are parallel: at each index k, listClassify holds a category's name,
     * listClassifyID its id and listState whether it is the selected row, so all three must be
     * filled and cleared together.
     */
    List<String> listClassify,listClassifyID;
    List<Boolean> listState;
    /**
     * Products of the selected category, in display order; each entry's goodsID and shopID are
     * what a tap passes to GoodsDetails.
     */
    List<BaseBean> beanList;

    BaseActivity baseActivity;
    /**
     * One map is reused for every request; it is cleared before each fill so parameters from the
     * previous request are not sent again.
     */
    Map<String,String> map;
    private LoadingDialog loadingDialog;

    /**
     * shopID is sent as store_id with every request. The dialog belongs to the caller; this
     * fragment shows it before product requests and dismisses it when any reply arrives.
     */
    public ShopDetailsMenuFragment(String shopID,LoadingDialog loadingDialog) {
        this.shopID = shopID;
        this.loadingDialog = loadingDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.shopdetailsfragment2,container,false);

        listClassify = new ArrayList<>();
        listClassifyID = new ArrayList<>();
        listState = new ArrayList<>();
        beanList = new ArrayList<>();
        // The BaseActivity instance is used here only to send requests; registering this fragment
        // makes their replies arrive in result() with the code that was passed to netRequest.
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(ShopDetailsMenuFragment.this);
        map = new HashMap<>();

        // Adapters must exist before the first request, because result() calls
        // notifyDataSetChanged on them.
        initialization();//初始化组件对象

        map.clear();
        map.put("store_id",shopID);
        // Request code 1 selects the category branch of result().
        baseActivity.netRequest(getActivity(),"http://203.0.113.10:8082/api/shop/cate",1,map);

        return view;
    }

    private void initialization(){
        shopClassify_listView = (ListView) view.findViewById(R.id.shopClassify_listView);
        shopMenu_listView = (ListView) view.findViewById(R.id.shopMenu_listView);

        // The adapters get the same list instances the fragment fills, so calling
        // notifyDataSetChanged is enough to redraw them.
        classifyAdapter = new ShopDetailsClassifyAdapter(getActivity(),listClassify,listState);
        menuAdapter = new ShopDetailsMenuAdapter(getActivity(),beanList);

        shopClassify_listView.setAdapter(classifyAdapter);
        shopMenu_listView.setAdapter(menuAdapter);

        shopClassify_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Tapping the row that is already selected sends nothing. Because i is reset to 0
                // on each category reply, tapping the first category right after loading is
                // ignored as well.
                if(ShopDetailsMenuFragment.this.i != i) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    ShopDetailsMenuFragment.this.i = i;
                    //设置选中
                    for (int j = 0; j < listState.size(); j++) {
                        listState.remove(j);
                        if (j == i) {
                            listState.add(j, true);
                        } else {
                            listState.add(j, false);
                        }
                    }
                    classifyAdapter.notifyDataSetChanged();
                    //设置商品列表
                    map.clear();
                    map.put("store_id", shopID);
                    // The tapped row's position indexes listClassifyID directly, because that list
                    // is parallel to the displayed names.
                    map.put("store_cate_id", listClassifyID.get(i));

                    // Code 2 routes the reply to the product branch of result().
                    baseActivity.netRequest(getContext(), "http://203.0.113.10:8082/api/shop/product", 2, map);
                }
            }
        });

        shopMenu_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), GoodsDetails.class);
                intent.putExtra("SIGN","return");
                // The position indexes beanList directly, because the menu adapter shows beanList
                // in order.
                intent.putExtra("goodsID",beanList.get(i).getGoodsID());
                intent.putExtra("shopID",beanList.get(i).getShopID());
                startActivity(intent);
            }
        });

    }

    //分类列表
    public class ShopDetailsClassifyAdapter extends BaseAdapter{
        Context context;
        List<String> listClassify;
        List<Boolean> listState;
        public ShopDetailsClassifyAdapter(Context context,List<String> listClassify,List<Boolean> listState){
            this.context = context;
            this.listClassify = listClassify;
            this.listState = listState;
        }

        @Override
        public int getCount() {
            // Both branches yield size(), so an empty list simply shows no rows.
            return listClassify.size()!=0?listClassify.size():0;
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId are placeholders; the click handlers read the fragment's lists
            // by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Rows are inflated only when no recycled view is offered; the TextView is cached in
            // the tag so recycled rows skip findViewById.
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.shopdetails_itemclassify,null);
                viewHolder.DIYClassify_textView = (TextView) view.findViewById(R.id.DIYClassify_textView);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.DIYClassify_textView.setText(listClassify.get(i));
            // listState must have an entry for every category index; result() adds one flag per
            // name, so the sizes match.
            if(listState.get(i)){//判断是否是选中
                viewHolder.DIYClassify_textView.setTextColor(context.getResources().getColor(R.color.orange));
                viewHolder.DIYClassify_textView.setBackgroundColor(context.getResources().getColor(R.color.loginColor));
            }else{
                viewHolder.DIYClassify_textView.setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.DIYClassify_textView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            return view;
        }
        class ViewHolder{
            TextView DIYClassify_textView;
        }
    }

    //菜单列表
    public class ShopDetailsMenuAdapter extends BaseAdapter{
        Context context;
        List<BaseBean> beanList;

        public ShopDetailsMenuAdapter(Context context,List<BaseBean> beanList){
            this.context = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            // Both branches yield size(), so an empty product list shows no rows.
            return beanList.size()!=0?beanList.size():0;
        }

        @Override
        public Object getItem(int i) {
            // Placeholder values; the product click handler reads beanList by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Same holder pattern: the five child views are looked up once per inflated row and
            // reused afterwards.
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.shopdetails_itemmenu,null);
                viewHolder.menu_imageView = (ImageView) view.findViewById(R.id.menu_imageView);
                viewHolder.menuName_textView = (TextView) view.findViewById(R.id.menuName_textView);
                viewHolder.menuFormat_textView = (TextView) view.findViewById(R.id.menuFormat_textView);
                viewHolder.menuPrice_textView = (TextView) view.findViewById(R.id.menuPrice_textView);
                viewHolder.sale_textView = (TextView) view.findViewById(R.id.sale_textView);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.menuName_textView.setText(beanList.get(i).getName());
            viewHolder.menuFormat_textView.setText(beanList.get(i).getFormat());
            viewHolder.menuPrice_textView.setText(beanList.get(i).getPrice());
            viewHolder.sale_textView.setText(beanList.get(i).getSoldNum());
            // A preview starting with "http" is loaded as it is; any other value is treated as a
            // path on the API server and prefixed with its base address.
            if(beanList.get(i).getImage().startsWith("http")){
                Glide.with(context).load(beanList.get(i).getImage()).fitCenter().into(viewHolder.menu_imageView);
            }else{
                Glide.with(context).load("http://203.0.113.10:8082/"+beanList.get(i).getImage()).fitCenter().into(viewHolder.menu_imageView);
            }
            return view;
        }
        class ViewHolder{
            ImageView menu_imageView;
            TextView menuName_textView,menuFormat_textView,menuPrice_textView,sale_textView;
        }
    }

    @Override
    public void result(String result, int netRequestCode) {
        // The dialog is dismissed on every reply, whichever request code it carries.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        switch (netRequestCode){
            case 1://分类
                try {
                    // A category reply is an object whose "data" array holds entries with
                    // "store_menu" as the name and "id" as the category id.
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                    listClassify.clear();
                    listClassifyID.clear();
                    listState.clear();
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        listClassify.add(jsonObject.getString("store_menu"));
                        listClassifyID.add(jsonObject.getString("id"));
                        if(i == 0){
                            listState.add(true);
                        }else{
                            listState.add(false);
                        }
                    }
                    // Keeps i in step with the flags just built, where only index 0 is true.
                    ShopDetailsMenuFragment.this.i = 0;
                    classifyAdapter.notifyDataSetChanged();
                    // With no categories, no product request is sent and beanList keeps whatever
                    // it held before.
                    if(listClassifyID.size()>0) {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        map.clear();
                        map.put("store_id", shopID);
                        map.put("store_cate_id", listClassifyID.get(0));
                        baseActivity.netRequest(getContext(), "http://203.0.113.10:8082/api/shop/product", 2, map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 2://商品列表
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Cleared before parsing, so a JSON error partway through leaves the list
                    // partially filled; the catch below still tells the adapter.
                    beanList.clear();
                    // Products are nested twice: the array sits under data.data, and each element
                    // carries its fields in a "get_douct_info" object.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray dataArray = data.getJSONArray("data");
                    for(int i=0;i<dataArray.length();i++){
                        JSONObject object = dataArray.getJSONObject(i);
                        // Elements whose get_douct_info is JSON null are skipped; getString
                        // returns the text "null" for such a value, which is what the comparison
                        // checks.
                        if(!object.getString("get_douct_info").toString().equals("null")) {
                            BaseBean baseBean = new BaseBean();
                            baseBean.setName(object.getJSONObject("get_douct_info").getString("name"));
                            baseBean.setFormat(object.getJSONObject("get_douct_info").getString("spec"));
                            baseBean.setPrice(object.getJSONObject("get_douct_info").getString("price"));
                            baseBean.setImage(object.getJSONObject("get_douct_info").getString("preview"));
                            baseBean.setSoldNum(object.getJSONObject("get_douct_info").getString("sales_volume"));
                            baseBean.setGoodsID(object.getJSONObject("get_douct_info").getString("id"));
                            baseBean.setShopID(object.getJSONObject("get_douct_info").getString("store_id"));
                            beanList.add(baseBean);
                        }
                    }
                    menuAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    menuAdapter.notifyDataSetChanged();
                }

                break;
        }

    }
}
