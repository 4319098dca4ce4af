/*
 * Shows one shop's details inside the shop page. On every start it requests the shop detail with
 * code 1. That reply fills the header and the collect state, then sends the recommend request with
 * code 3, which fills the hot-goods grid with on-shelf items only. Tapping the collect area sends
 * a request with code 2, and a success reply flips the local isCollection flag and the icon.
 * beanList is the same object the grid adapter reads, so it is cleared and filled in place, then
 * notifyDataSetChanged is called. The loading dialog comes from the caller and is shown before the
 * collect request and dismissed when its reply arrives.
 */
package com.welvitro.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.welvitro.myview.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 商铺详情页面内部Fragment*/
public class ShopDetailsFragment extends Fragment implements BaseActivity.DealWithResult{
    /**
     * Inflated root; initialization finds every child view from it.
     */
    View view;
    /**
     * Made visible only when the recommend reply yields at least one on-shelf item; nothing in
     * this fragment hides it again.
     */
    LinearLayout recommend_layout;
    ImageView shop_imageView;
    ImageView collection_imageView;
    TextView shopName_textView;
    TextView shopText_textView;
    TextView collection_textView;
    LinearLayout collection_layout;
    RecyclerView recyclerView;
    MyGridView shopHot_gridView;
    ShopDetailsRecycleViewAdapter recycleViewAdapter;
    ShopHotAdapter shopHotAdapter;
    /**
     * The same list object is handed to ShopHotAdapter, so it must be changed in place rather than
     * replaced, or the grid would keep reading the old list.
     */
    List<BaseBean> beanList;
    private BaseActivity baseActivity;
    private Map<String,String> map;

    /**
     * 0 means not collected and any other value means collected. It is set from is_collect when a
     * logged-in detail reply arrives, then toggled after each successful collect request.
     */
    private int isCollection=0;

    /**
     * Sent as store_id in every request and passed to GoodsDetails when a grid item is tapped.
     */
    String shopID;
    /**
     * Supplied by the caller; shown before the collect request and dismissed in case 2 of
     * result().
     */
    private LoadingDialog loadingDialog;

    /**
     * Stores the shop id and the dialog before the fragment is attached; onStart and the click
     * handlers read both.
     */
    public ShopDetailsFragment(String shopID, LoadingDialog loadingDialog){
        this.shopID=shopID;
        this.loadingDialog=loadingDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view= LayoutInflater.from(getActivity()).inflate(R.layout.shopdetailsfragment1,container,false);
        baseActivity=new BaseActivity();
        baseActivity.setDealWithResult(this);
        map=new HashMap<String,String>();
        // Created before initialization because the grid adapter keeps a reference to this exact
        // list.
        beanList=new ArrayList<>();
        initialization();
        return view;
    }
    private void initialization(){
        recommend_layout=(LinearLayout)view.findViewById(R.id.recommend_layout);
        shop_imageView=(ImageView)view.findViewById(R.id.shop_imageView);
        shopName_textView=(TextView)view.findViewById(R.id.shopName_textView);
        shopText_textView=(TextView)view.findViewById(R.id.shopText_textView);
        collection_imageView=(ImageView)view.findViewById(R.id.collection_imageView);
        collection_textView=(TextView)view.findViewById(R.id.collection_textView);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycleView);
        shopHot_gridView=(MyGridView)view.findViewById(R.id.shopHot_gridView);
        shopHot_gridView.setFocusable(false);
        shopHotAdapter=new ShopHotAdapter(getActivity(),beanList);
        shopHot_gridView.setAdapter(shopHotAdapter);
        // The position indexes beanList directly; this works because the adapter draws its cells
        // from the same list in the same order.
        shopHot_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), GoodsDetails.class);
                intent.putExtra("SIGN","return");
                intent.putExtra("goodsID",beanList.get(position).getGoodsID());
                intent.putExtra("shopID",shopID);
                startActivity(intent);
            }
        });
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recycleViewAdapter=new ShopDetailsRecycleViewAdapter(getActivity(),new ArrayList<String>());
        recyclerView.setAdapter(recycleViewAdapter);
        collection_layout=(LinearLayout)view.findViewById(R.id.collection_layout);
        // When logged out, this shows a toast, opens LoginActivity and sends nothing. Otherwise it
        // shows the dialog and posts user_id and store_id with code 2. Collecting and cancelling
        // use the same request, and case 2 chooses the local result from isCollection.
        collection_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SharePreferencesUtil.getValue(getActivity(),"loginState",false)){
                    Toast.makeText(getActivity(),"请登录",Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if(!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                map.clear();
                map.put("user_id",SharePreferencesUtil.getValue(getActivity(),"userId",""));
                map.put("store_id",shopID);
                baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/store_collects",2);
            }
        });
    }
    /**
     * user_id is added only when logged in, so that the detail reply carries is_collect. The
     * request goes out on every start, so the detail and the recommendations reload after the user
     * returns from login or goods screens.
     */
    @Override
    public void onStart() {
        super.onStart();
        map.clear();
        if (SharePreferencesUtil.getValue(getActivity(),"loginState",false)){
            map.put("user_id",SharePreferencesUtil.getValue(getActivity(),"userId",""));
        }
        map.put("store_id",shopID);
        baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/storedetail",1);
    }

    /**
     * Handles replies by request code: 1 is the shop detail, 2 is the collect toggle and 3 is the
     * recommended goods.
     */
    @Override
    public void result(String result, int netRequestCode) {
        switch (netRequestCode){
            case 1:
                // A reply can arrive after the fragment has been detached. getActivity() and
                // getResources() need an attached fragment, so the reply is dropped.
                if (!isAdded()){//页面已关闭
                    break;
                }
                // The recommend request is sent before the detail is parsed, so it goes out even
                // if the detail JSON fails to parse.
                map.clear();
                map.put("store_id",shopID);
                baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/recommend",3);
                try {
                    JSONObject object=new JSONObject(result).getJSONObject("data");
                    shopName_textView.setText(object.getString("store_name"));
                    shopText_textView.setText(object.getString("store_introduced"));
                    Glide.with(this).load(object.getString("store_image")).fitCenter().into(shop_imageView);
                    // is_collect is read only for a logged-in user. Otherwise isCollection keeps
                    // its current value, 0 at first, and the icon stays as the layout defines it.
                    if (SharePreferencesUtil.getValue(getActivity(),"loginState",false)){
                        isCollection=Integer.parseInt(object.getString("is_collect"));
                        if (isCollection==0){
                            collection_imageView.setImageResource(R.drawable.collection_gray);
                            collection_textView.setTextColor(getResources().getColor(R.color.gray));
                        }else {
                            collection_imageView.setImageResource(R.drawable.collection_red);
                            collection_textView.setTextColor(getResources().getColor(R.color.red));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                if (!isAdded()){//页面已关闭
                    break;
                }
                // The dialog is dismissed before parsing, so it closes even when the reply is an
                // error or malformed.
                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject object=new JSONObject(result);
                    // The code is compared as a string; a numeric 200 in the JSON also reads as
                    // "200" through getString. For example, with isCollection 0, a success reply
                    // sets it to 1, turns the icon red and shows "已收藏". Any other code shows the
                    // server's message and leaves the state unchanged.
                    if(object.getString("code").equals("200")){
                        if (isCollection==0){
                            isCollection=1;
                            collection_imageView.setImageResource(R.drawable.collection_red);
                            collection_textView.setTextColor(getResources().getColor(R.color.red));
                            Toast.makeText(getActivity(),"已收藏",Toast.LENGTH_LONG).show();
                        }else {
                            isCollection=0;
                            collection_imageView.setImageResource(R.drawable.collection_gray);
                            collection_textView.setTextColor(getResources().getColor(R.color.gray));
                            Toast.makeText(getActivity(),"已取消",Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getActivity(),object.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // "data" may be JSON null, an array or a single object. getString returns the text
            // "null" for JSON null, so that case adds nothing. beanList is cleared first, so
            // earlier items are always dropped.
            case 3:
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    beanList.clear();
                    if (!jsonObject.getString("data").toString().equals("null")){
                        Object o=jsonObject.get("data");
                        if (o instanceof JSONArray){
                            JSONArray array=jsonObject.getJSONArray("data");
                            // An empty array refreshes the grid so it shows no items; the break
                            // leaves the switch.
                            if (array.length()<=0){
                                shopHotAdapter.notifyDataSetChanged();
                                break;
                            }
                            for (int i = 0; i < array.length(); i++) {
                                // Null entries and items whose is_shelves is not "1" are skipped.
                                // For example, three items with is_shelves "1", "0", "1" give two
                                // grid cells.
                                if (!array.getString(i).toString().equals("null")){
                                    JSONObject object=array.getJSONObject(i);
                                    if (object.getString("is_shelves").equals("1")){
                                        BaseBean baseBean=new BaseBean();
                                        baseBean.setName(object.getString("name"));
                                        baseBean.setPrice(object.getString("price"));
                                        baseBean.setImage(object.getString("preview"));
                                        baseBean.setSoldNum(object.getString("sales_volume"));
                                        baseBean.setGoodsID(object.getString("id"));
                                        baseBean.setShopID(object.getString("store_id"));
                                        beanList.add(baseBean);
                                    }
                                }
                            }
                            // The section is shown only when at least one item was kept.
                            if (beanList.size()>0){
                                recommend_layout.setVisibility(View.VISIBLE);
                            }
                            shopHotAdapter.notifyDataSetChanged();
                        }else if (o instanceof JSONObject){
                            JSONObject object=jsonObject.getJSONObject("data");
                                if (object.getString("is_shelves").equals("1")){
                                    BaseBean baseBean=new BaseBean();
                                    baseBean.setName(object.getString("name"));
                                    baseBean.setPrice(object.getString("price"));
                                    baseBean.setImage(object.getString("preview"));
                                    baseBean.setSoldNum(object.getString("sales_volume"));
                                    baseBean.setGoodsID(object.getString("id"));
                                    baseBean.setShopID(object.getString("store_id"));
                                    beanList.add(baseBean);
                                    shopHotAdapter.notifyDataSetChanged();
                                    recommend_layout.setVisibility(View.VISIBLE);
                                }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Horizontal list adapter: it inflates one row per list entry and binds no data, so its item
     * count is the list size. It is created with an empty list.
     */
    public class ShopDetailsRecycleViewAdapter extends RecyclerView.Adapter<ShopDetailsRecycleViewAdapter.ViewHolder>{
        Context context;
        List<String> list;
        public ShopDetailsRecycleViewAdapter(Context ct,List<String> list){
            this.context=ct;
            this.list=list;
        }

        @Override
        public ShopDetailsRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=LayoutInflater.from(context).inflate(R.layout.mydiscountred_item,parent,false);
            ViewHolder viewHolder=new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ShopDetailsRecycleViewAdapter.ViewHolder holder, int position) {

        }

        @Override

        public int getItemCount() {
            return list.size();
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
    /**
     * Grid adapter that reads the shared beanList. getItem returns null and getItemId returns 0,
     * so callers index beanList by position instead.
     */
    public class ShopHotAdapter extends BaseAdapter{
        Context context;
        List<BaseBean> beanList;
        public ShopHotAdapter(Context context, List<BaseBean> beanList){
            this.context=context;
            this.beanList=beanList;
        }
        @Override
        public int getCount() {
            // Both branches give the list size; an empty list gives 0 cells.
            return beanList.size()!=0?beanList.size():0;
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
            // A new cell is inflated with its holder stored in the view tag, and recycled cells
            // get their holder back from that tag, so findViewById runs only once per cell.
            if (convertView==null){
                holder=new ViewHolder();
                // Inflated with no parent, so layout parameters on the item layout's root are not
                // applied from the XML.
                convertView= LayoutInflater.from(context).inflate(R.layout.searchgv_item,null);
                holder.classify_imageView=(ImageView) convertView.findViewById(R.id.classify_imageView);
                holder.name_textView=(TextView)convertView.findViewById(R.id.name_textView);
                holder.price_textView=(TextView)convertView.findViewById(R.id.price_textView);
                holder.sale_textView=(TextView) convertView.findViewById(R.id.sale_textView);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            holder.name_textView.setText(beanList.get(position).getName());
            holder.price_textView.setText(beanList.get(position).getPrice());
            holder.sale_textView.setText(beanList.get(position).getSoldNum());
            // Paths that start with "http" are loaded as they are, and other paths are added to
            // the server base URL. For example, "upload/a.jpg" becomes the base URL followed by
            // "upload/a.jpg".
            if (beanList.get(position).getImage().startsWith("http")){
                Glide.with(context).load(beanList.get(position).getImage()).fitCenter().into(holder.classify_imageView);
            }else {
                Glide.with(context).load("http://203.0.113.10:8082/"+beanList.get(position).getImage()).fitCenter().into(holder.classify_imageView);
            }
            return convertView;
        }
        class ViewHolder{
            ImageView classify_imageView;
            TextView name_textView, price_textView, sale_textView;
        }
    }
}
