/*
 * Lists the goods of one category in a grid, using the sortID and title extras, and lets the user
 * re-sort them by price or sales and add an item to the cart. Every request goes through a
 * BaseActivity helper with one shared parameter map. Loads and sorts use request code 1, cart adds
 * use code 2, and result handles both. A sort click resets both headers, flips that row's
 * direction, shows the loading dialog and disables both rows until result re-enables them. The
 * adapter shares the activity's list, so result refills it in place and notifies.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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

public class GoodsClassify extends Activity implements BaseActivity.DealWithResult {
    /* 返回 */
    LinearLayout back_layout;
    /* 分类名称 */
    TextView title_textView;
    /* 价格 */
    TextView price_textView;
    /* 销量 */
    TextView sale_textView;
    /* 未选中排序字体颜色 */
    int colorBlack;
    /* 选中排序字体颜色 */
    int colorOrange;
    /* 价格的图片 */
    ImageView price_imageView;
    /**
     * priceSort and saleSort hold one of these values, and the number itself is what the server
     * receives, as "0", "1" or "2". NONE is sent only with the first load.
     */
    private static final int UP = 0;
    private static final int DOWN = 1;
    private static final int NONE = 2;
    /* 价格排序方向 */
    private int priceSort = UP;
    /* 销量排序方向 */
    private int saleSort = DOWN;

    /* 加载对话框 */
    private LoadingDialog loadingDialog;
    /* 销量图片 */
    ImageView sale_imageView;
    /* 价格布局 */
    RelativeLayout price_layout;
    /* 销量布局 */
    RelativeLayout sale_layout;
    /* GridView */
    GridView classify_gridView;
    /* 数据源 */
    List<BaseBean> listBaseBean;
    /* BaseActivity */
    BaseActivity baseActivity;
    /* GoodsClassifyAdapter */
    GoodsClassifyAdapter adapter;
    /* Map */
    Map<String,String> map;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodsclassify_layout);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The map and listBaseBean must exist before initialization runs, since the adapter built
        // there keeps that exact list object.
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map =new HashMap<>();
        listBaseBean = new ArrayList<>();
        initialization();
        // loadingDialog is created inside initialization, so this check has to come after that
        // call.
        if(!loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
        map.clear();
        // The first load asks for down="2" (NONE) for the chosen category. The reply arrives as
        // request code 1 and fills the grid.
        map.put("down",String.valueOf(NONE));
        map.put("category_id",getIntent().getStringExtra("sortID"));
        baseActivity.netRequest(this,map,"http://203.0.113.10:8082/api/orderprice",1);
    }
    
    /**
     * 初始化
     */
    private void initialization()
    {
        /* Loading Dialog */
        loadingDialog = LoadingDialog.showDialog(this);
        /* 返回 */
        back_layout = (LinearLayout)findViewById(R.id.back_layout);
        /* 分类名称 */
        title_textView = (TextView) findViewById(R.id.title_textView);
        /* 价格 */
        price_textView = (TextView)findViewById(R.id.price_textView);
        /* 销量 */
        sale_textView = (TextView)findViewById(R.id.sale_textView);
        /* 价格的图片 */
        price_imageView = (ImageView)findViewById(R.id.price_imageView);
        /* 销量的图片 */
        sale_imageView = (ImageView)findViewById(R.id.sale_imageView);
        /* 价格布局 */
        price_layout = (RelativeLayout)findViewById(R.id.price_layout);
        /* 销量布局 */
        sale_layout = (RelativeLayout)findViewById(R.id.sale_layout);
        /* GridView */
        classify_gridView = (GridView)findViewById(R.id.classify_gridView);
        /* 未选中排序字体颜色 */
        colorBlack = getResources().getColor(R.color.black);
        /* 选中排序字体颜色 */
        colorOrange = getResources().getColor(R.color.orange);
        /* Adapter */
        adapter = new GoodsClassifyAdapter(GoodsClassify.this,listBaseBean);
        // The adapter holds the same list object as listBaseBean, which is why result only has to
        // refill the list and call notifyDataSetChanged.
        classify_gridView.setAdapter(adapter);

        /* 价格销量排序 */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both headers are reset to black with their default arrows before sortGoods
                // colours the clicked one, so only one header ever appears selected.
                initializationView();
                sortGoods(v.getId());
            }
        };
        // One listener serves both rows; sortGoods tells them apart by the clicked view's id.
        price_layout.setOnClickListener(onClickListener);
        sale_layout.setOnClickListener(onClickListener);
        // The caller must pass a title extra; a null extra would throw here.
        title_textView.setText(getIntent().getStringExtra("title").toString());
        /* 返回 */
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initializationView()
    {
        // These images match priceSort UP and saleSort DOWN, the states sortGoods resets the other
        // direction to.
        price_textView.setTextColor(colorBlack);
        price_imageView.setImageResource(R.drawable.classify_preup);
        sale_textView.setTextColor(colorBlack);
        sale_imageView.setImageResource(R.drawable.classify_undown);
    }

    /**
     *  商品排序
     * @param viewId 被点击的排序布局ID
     */
    private void sortGoods(int viewId)
    {
        switch (viewId)
        {
            case R.id.price_layout:
                price_textView.setTextColor(colorOrange);
                // Without this reset, a later sale click could flip from a stale direction that no
                // longer matches the arrow.
                saleSort = DOWN;//与initializationView显示的箭头一致
                // Toggle trace: priceSort starts at UP, so the first price click sets DOWN, shows
                // the down arrow and sends down="1". A second click sends down="0".
                if(priceSort == UP)
                {
                    priceSort = DOWN;
                    price_imageView.setImageResource(R.drawable.classify_predown);
                }else if(priceSort == DOWN)
                {
                    priceSort = UP;
                    price_imageView.setImageResource(R.drawable.classify_preup);
                }
                if(!loadingDialog.isShowing())
                {
                    loadingDialog.show();
                }
                // The map is shared with the cart request, so clearing it drops keys such as
                // user_id before the sort parameters are added.
                map.clear();
                map.put("down",String.valueOf(priceSort));
                map.put("category_id",getIntent().getStringExtra("sortID"));
                baseActivity.netRequest(GoodsClassify.this,map,"http://203.0.113.10:8082/api/orderprice",1);
                /* 设置不可点击 */
                price_layout.setClickable(false);
                // Both rows stay unclickable until result for code 1 turns them back on, so
                // further sort clicks are ignored while this request waits.
                sale_layout.setClickable(false);
                break;
            case R.id.sale_layout:
                sale_textView.setTextColor(colorOrange);
                priceSort = UP;//与initializationView显示的箭头一致
                // saleSort starts at DOWN, so the first sale click flips it to UP and sends
                // order="0"; the next click sends order="1".
                if(saleSort == DOWN)
                {
                    saleSort = UP;
                    sale_imageView.setImageResource(R.drawable.classify_unup);
                }else if(saleSort == UP)
                {
                    saleSort = DOWN;
                    sale_imageView.setImageResource(R.drawable.classify_undown);
                }
                if(!loadingDialog.isShowing())
                {
                    loadingDialog.show();
                }
                map.clear();
                // Sales sorting uses the key "order" and a separate endpoint, unlike the price
                // branch's "down".
                map.put("order",String.valueOf(saleSort));
                map.put("category_id",getIntent().getStringExtra("sortID"));
                baseActivity.netRequest(GoodsClassify.this,map,"http://203.0.113.10:8082/api/salesVolume",1);
                /* 设置不可点击 */
                price_layout.setClickable(false);
                sale_layout.setClickable(false);
                break;
        }
    }

    @Override
    public void result(String result, int netRequestCode) {
        // The dialog is dismissed for every reply, sort or cart, before the request code is
        // examined.
        if(loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        switch (netRequestCode)
        {
            case 1:
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    JSONArray hotArray = jsonObject.getJSONArray("data");
                    // The list is emptied first, so a new sort replaces the grid contents instead
                    // of appending to them.
                    listBaseBean.clear();
                    for(int num = 0; num < hotArray.length(); num++)
                    {
                        JSONObject childJsonObject = hotArray.getJSONObject(num);
                        BaseBean baseBean = new BaseBean();
                        // Each field is read with getString, so a reply item lacking any of these
                        // keys throws and ends the loop. Only the items parsed before it are kept.
                        baseBean.setName(childJsonObject.getString("name"));
                        baseBean.setImage(childJsonObject.getString("preview"));
                        baseBean.setPrice(childJsonObject.getString("price"));
                        baseBean.setSoldNum(childJsonObject.getString("sales_volume"));
                        baseBean.setGoodsID(childJsonObject.getString("id"));
                        baseBean.setShopID(childJsonObject.getString("store_id"));
                        baseBean.setFormat(childJsonObject.getString("spec"));
                        listBaseBean.add(baseBean);
                    }
                    adapter.notifyDataSetChanged();

                    /* 设置可点击 */
                    price_layout.setClickable(true);
                    sale_layout.setClickable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the grid still shows whatever the list holds at that
                    // point, empty or partly filled. Both rows are re-enabled so the user can try
                    // another sort.
                    adapter.notifyDataSetChanged();
                    price_layout.setClickable(true);
                    sale_layout.setClickable(true);
                }
                break;
            case 2:
                try {
                    // A cart reply counts as success only when its code is the string "200". Any
                    // other code, or an unparsable reply, shows the failure toast.
                    if(new JSONObject(result).getString("code").equals("200"))
                    {
                        Toast.makeText(GoodsClassify.this,"添加到购物车成功",Toast.LENGTH_SHORT).show();
                    }else
                    {
                        Toast.makeText(GoodsClassify.this,"添加失败",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GoodsClassify.this,"添加失败",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /*-----------------------------------内部类-----------------------------------*/
    /**
     * GoodsClassifyAdapter 商品分类页面收缩图Adapter
     *
     */
    public class GoodsClassifyAdapter extends BaseAdapter
    {
        /* Context */
        Context context;
        /* 数据源 */
        List<BaseBean> listBaseBean;
        /**
         * GoodsClassifyAdapter 构造函数，将数据源、Context传进来
         */
        public GoodsClassifyAdapter(Context mContext,List<BaseBean> mlistBaseBean)
        {
            context = mContext;
            // The adapter keeps a reference, not a copy, so changes the activity makes to its list
            // show up after notifyDataSetChanged.
            listBaseBean = mlistBaseBean;
        }

        @Override
        public int getCount() {
            // An empty list yields 0, so the grid shows nothing until a reply arrives.
            return listBaseBean.size() != 0 ? listBaseBean.size() : 0;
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder ;
            // A new row is inflated, with its child views cached in a ViewHolder tag, only when no
            // recycled view is offered. Otherwise the cached holder is reused, which skips
            // findViewById.
            if(view == null)
            {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.searchgv_item,null);
                viewHolder.classify_imageView = (ImageView)view.findViewById(R.id.classify_imageView);
                viewHolder.name_textView = (TextView)view.findViewById(R.id.name_textView);
                viewHolder.price_textView = (TextView)view.findViewById(R.id.price_textView);
                viewHolder.specification = (TextView)view.findViewById(R.id.specification);
                viewHolder.sale_textView = (TextView)view.findViewById(R.id.sale_textView);
                viewHolder.addShoppingCart = (LinearLayout)view.findViewById(R.id.addShoppingCart);
                view.setTag(viewHolder);
            }else
            {
                viewHolder = (ViewHolder) view.getTag();
            }

            // All fields are set on every call, because a recycled view still shows the item it
            // was last bound to.
            viewHolder.name_textView.setText(listBaseBean.get(position).getName());
            viewHolder.price_textView.setText(listBaseBean.get(position).getPrice());
            viewHolder.specification.setText(listBaseBean.get(position).getFormat());
            viewHolder.sale_textView.setText(listBaseBean.get(position).getSoldNum());
            // Glide loads the image from the item's image string and scales it to fit inside the
            // view.
            Glide.with(context).load(listBaseBean.get(position).getImage()).fitCenter().into(viewHolder.classify_imageView);

            /* Image点击监听 */
            viewHolder.classify_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This listener is replaced on each bind and reads the position captured at
                    // that bind, so a recycled row opens the item it currently shows.
                    Intent intent = new Intent(GoodsClassify.this,GoodsDetails.class);
                    intent.putExtra("goodsID",listBaseBean.get(position).getGoodsID());
                    intent.putExtra("shopID",listBaseBean.get(position).getShopID());
                    startActivity(intent);
                }
            });

            /* 将商品添加至购物车 */
            viewHolder.addShoppingCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // loginState defaults to false, so a user with no saved state is sent to
                    // LoginActivity instead of adding.
                    if(!SharePreferencesUtil.getValue(GoodsClassify.this,"loginState",false))
                    {
                        Toast.makeText(GoodsClassify.this,"请登录",Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(GoodsClassify.this,LoginActivity.class);
                        startActivity(intent);
                    }else
                    {
                        if(!loadingDialog.isShowing())
                        {
                            loadingDialog.show();
                        }
                        // The shared map is cleared so no sort keys remain, then filled for one
                        // unit of this item. The reply comes back as request code 2.
                        map.clear();
                        map.put("user_id", SharePreferencesUtil.getValue(GoodsClassify.this,"userId",""));
                        map.put("product_id",listBaseBean.get(position).getGoodsID());
                        map.put("store_id",listBaseBean.get(position).getShopID());
                        map.put("count","1");
                        baseActivity.netRequest(GoodsClassify.this,map,"http://203.0.113.10:8082/api/addcar1",2);
                    }

                }
            });
            return view;
        }
        /*----------ViewHolder class----------*/
        class ViewHolder
        {
            /* 展示图 */
            ImageView classify_imageView;
            TextView name_textView;
            TextView price_textView;
            TextView specification;
            TextView sale_textView;
            LinearLayout addShoppingCart;
            /*----------End----------*/
        }
    }
}
