/*
 * Builds the home screen, which has an auto-turning image banner, a one-line rotating notice, a
 * fixed grid of eight goods categories and a grid of recommended goods for the chosen market. Data
 * loads in a chain through result(): onCreateView asks for the banner (code 1). The reply to 1
 * requests the notices (code 2), and the reply to 2 requests the recommended goods (code 3). All
 * requests share the field map, so a market_id put in for code 3 stays in later calls until the
 * map is cleared. A self-rescheduling Handler cycles the notice text every three seconds. The
 * scroll listener fades the header background in as the page scrolls.
 */
package com.welvitro.mainfragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.welvitro.devexpress.convenientbanner.ConvenientBanner;
import com.welvitro.devexpress.convenientbanner.holder.CBViewHolderCreator;
import com.welvitro.devexpress.convenientbanner.holder.Holder;
import com.welvitro.devexpress.convenientbanner.listener.OnItemClickListener;
import com.welvitro.fresh.BannerLinkWebviewActivity;
import com.welvitro.fresh.GoodsClassify;
import com.welvitro.fresh.GoodsDetails;
import com.welvitro.fresh.MarketLocation;
import com.welvitro.fresh.R;
import com.welvitro.fresh.SearchGoods;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.BaseBean;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.PermissionsActivity;
import com.welvitro.myutils.PermissionsChecker;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myview.HomePageScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets network replies through BaseActivity.DealWithResult, scroll offsets through
 * HomePageScrollView.ScrollViewListener, and banner taps through OnItemClickListener.
 */
public class HomePageFragment extends Fragment implements BaseActivity.DealWithResult,
        HomePageScrollView.ScrollViewListener,OnItemClickListener {
    HomePageScrollView scrollView;
    LinearLayout head_layout;
    TextView selectMarket_textView;
    LinearLayout search_layout;
    ImageView service_imageView;
    GridView news_gridView;
    GridView recommend_gridView;
    BaseActivity baseActivity;
    /**
     * Request parameters reused by every netRequest call; it is cleared before banner requests and
     * given market_id before goods requests.
     */
    Map<String, String> map;
    String marketId;
    HomePageRecommendAdapter recommendAdapter;
    ConvenientBanner convenientBanner;
    /**
     * netImages and netImagesLink are filled in the same loop, so index i of both lists belongs to
     * the same banner page; onItemClick depends on that pairing.
     */
    private ArrayList<String> netImages;
    private ArrayList<String> netImagesLink;
    private PermissionsChecker checker;
    private LocationManager locationManager;
    private static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] PERMISSIONS_RECORD = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private static final int PERMISSION_REQUEST_CODE = 250; // 系统权限管理页面的参数
    TextSwitcher textSwitcher;
    /**
     * Notice texts shown by the handler loop; case 2 of result() replaces the whole array.
     */
    private String[] items = {""};
    /**
     * Tick counter for the notice loop; the entry shown is items[num % items.length].
     */
    private int num = 0;
    List<BaseBean> listBaseBean;
    View view;
    /**
     * Scroll distance over which the header goes from transparent to opaque, set to twice the
     * header height after the first layout pass.
     */
    private int layoutHeight;
    HomePageNewsAdapter homePageNewsAdapter;
    /**
     * localImage and localName are parallel: grid cell i shows image i and name i, and tapping it
     * sends category id i + 1.
     */
    int[] localImage = {R.drawable.pic_one, R.drawable.pic_two, R.drawable.pic_three, R.drawable.pic_for,
            R.drawable.pic_five, R.drawable.pic_six, R.drawable.pic_seven, R.drawable.pic_eight};
    String[] localName = {"田园时蔬", "禽蛋肉类", "水产海鲜", "新鲜水果", "豆制品类", "净菜熟食", "粮油副食", "调味百货"};
    private LoadingDialog loadingDialog;
    public HomePageFragment(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in a field because initialization() looks up every child view
        // through it.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_layout, container, false);
        // BaseActivity serves here only as a network helper; setDealWithResult routes each reply
        // back to result() with its request code.
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        netImages = new ArrayList<>();
        netImagesLink = new ArrayList<>();
        listBaseBean = new ArrayList<>();
        checker = new PermissionsChecker(getActivity());
        locationManager = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        // initialization() must run first, because initListeners() uses head_layout and
        // scrollView, which initialization() assigns.
        initialization();
        initListeners();
        map.clear();
        // Starts the banner → notices → recommended goods chain with request code 1.
        baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/banner", 1);
        return view;
    }

    private void initialization() {
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        textSwitcher = (TextSwitcher)view.findViewById(R.id.textSwitcher);
        // The factory makes the two TextViews that the switcher alternates; each shows one line
        // and cuts long notices with an ellipsis.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(getActivity().getApplication());
                tv.setTextColor(getResources().getColor(R.color.black));
                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                return tv;
            }

        });
        textSwitcher.setInAnimation(getActivity().getApplicationContext(),R.anim.slide_in_bottom);
        textSwitcher.setOutAnimation(getActivity().getApplicationContext(), R.anim.slide_out_top);
        // Starts the notice loop at once; handleMessage reads the num field, not msg.what.
        Message msg = handler.obtainMessage(1);
        msg.what = num;
        handler.sendMessage(msg);
        scrollView = (HomePageScrollView) view.findViewById(R.id.scrollView);
        head_layout = (LinearLayout) view.findViewById(R.id.head_layout);
        selectMarket_textView = (TextView) view.findViewById(R.id.selectMarket_textView);
        search_layout = (LinearLayout) view.findViewById(R.id.search_layout);
        service_imageView = (ImageView) view.findViewById(R.id.service_imageView);
        // 分类
        news_gridView = (GridView) view.findViewById(R.id.news_gridView);
        homePageNewsAdapter = new HomePageNewsAdapter(getActivity(),localImage,localName);
        news_gridView.setAdapter(homePageNewsAdapter);
        news_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsClassify.class);
                intent.putExtra("title",localName[position]);
                // sortID is one-based, so the first cell (position 0) sends "1".
                intent.putExtra("sortID",String.valueOf(position+1));
                startActivity(intent);
            }
        });
        recommend_gridView = (GridView) view.findViewById(R.id.recommend_gridView);
        recommend_gridView.setFocusable(false);
        // The adapter holds the same list instance as listBaseBean, so result() refilling that
        // list and calling notifyDataSetChanged refreshes the grid.
        recommendAdapter = new HomePageRecommendAdapter(getActivity(), listBaseBean);
        recommend_gridView.setAdapter(recommendAdapter);
        recommend_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),GoodsDetails.class);
                // The position indexes listBaseBean directly, so the extras come from the goods
                // shown in that cell.
                intent.putExtra("goodsID",listBaseBean.get(position).getGoodsID());
                intent.putExtra("shopID",listBaseBean.get(position).getShopID());
                startActivity(intent);
            }
        });
        selectMarket_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the permission screen if location permissions are missing. If both the GPS
                // and network providers are off, it offers the system location settings instead.
                // Otherwise it opens market selection.
                if (checker.lacksPermissions(PERMISSIONS_LOCATION)) {
                    PermissionsActivity.startActivityForResult(getActivity(), PERMISSION_REQUEST_CODE, PERMISSIONS_LOCATION);
                } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("未打开系统定位服务").setPositiveButton("打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Toast.makeText(getActivity(), "已取消", Toast.LENGTH_LONG).show();
                            dialogInterface.dismiss();
                        }
                    }).show();
                } else {
                    Intent intent = new Intent(getActivity(), MarketLocation.class);
                    startActivity(intent);
                }
            }
        });
        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchGoods.class);
                startActivity(intent);
            }
        });
        service_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String body = "055501234567";
                Uri data = Uri.parse("tel:" + body);
                intent.setData(data);
                startActivity(intent);
            }
        });
        // Sizes the placeholder view to the system status bar height. This runs before the first
        // layout pass, so the new height in the params object is used when the view is measured.
        View statusBar = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the market name and id again on each start, so a market picked in MarketLocation
        // shows when the user comes back. If no name is stored, a default label is shown.
        selectMarket_textView.setText(SharePreferencesUtil.getValue(getActivity(), "marketName", "选择农贸市场"));
        marketId = SharePreferencesUtil.getValue(getActivity(), "marketId", "");
        // The goods request is sent only when a non-empty market id is stored.
        if (marketId != null && marketId.length() > 0) {
            map.put("market_id", marketId);
            baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/recommend_goods", 3);
        }
    }

    // 停止公告切换，视图重建时initialization()重新开始
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing every pending message ends the self-rescheduling notice loop, so it no longer
        // updates the switcher of a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    // 开始自动翻页
    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(5000);
    }

    // 停止自动翻页
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Called when a transaction hides or shows this fragment. On show it makes the status bar
        // transparent with the content laid out beneath it, and restarts banner turning if it has
        // stopped. On hide it stops the turning.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (!convenientBanner.isTurning()) {
                convenientBanner.startTurning(5000);
            }
            // Clears the map so a leftover market_id is not sent with the banner request.
            map.clear();
            // 首页轮播图
            if (netImages.size() <= 0) {
                baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/banner", 1);
            }
        } else {
            if (convenientBanner.isTurning()) {
                convenientBanner.stopTurning();
            }
        }
    }

    /**
     * 获得状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; getIdentifier returns 0 when it is not found,
        // and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 添加监听事件
     */
    private void initListeners() {
        // 开始滑动界面的时候，头部的背景是透明，等达到一定高度，逐渐不透明。
        ViewTreeObserver vto = head_layout.getViewTreeObserver();
        // Waits for the first layout, because head_layout.getHeight() is 0 before the view is
        // measured.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so the height is taken only once.
                head_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                layoutHeight = head_layout.getHeight() * 2;
                // The scroll listener is attached only after layoutHeight is set, so
                // onScrollChanged never uses its initial value of 0.
                scrollView.setScrollViewListener(HomePageFragment.this);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // A null or empty link does nothing, so banner pages without a target cannot be tapped
        // through.
        String link = netImagesLink.get(position);
        if (link != null && link.length() > 0) {
            Intent intent = new Intent(getActivity(), BannerLinkWebviewActivity.class);
            intent.putExtra("link", link);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollChanged(HomePageScrollView scrollView, int x, int y, int oldx, int oldy) {
        // With a 100 px header, layoutHeight is 200. At y = 50 the scale is 0.25 and alpha is
        // 63.75, cast to 63. At any y above 200 the header is fully opaque, and at y ≤ 0 it is
        // transparent.
        if (y <= 0) {
            head_layout.setBackgroundColor(Color.TRANSPARENT);
        } else if ((y > 0) && (y <= layoutHeight)) {
            float scale = (float) y / layoutHeight;
            float alpha = (255 * scale);
            head_layout.setBackgroundColor(Color.argb((int) alpha, 243, 152, 9));
        } else {
            head_layout.setBackgroundColor(Color.argb(255, 243, 152, 9));
        }
    }

    // 实现广告图加载的size
    public class LocalImageHolderView implements Holder<String> {
        /**
         * One ImageView per banner page; createView makes it and UpdateUI loads that page's image
         * URL into it with Glide.
         */
        private  ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            Glide.with(context).load(data).fitCenter().into(imageView);
        }
    }

    /**
     * Each tick shows the current notice, increments num and posts the next tick 3000 ms later, so
     * the loop runs until onDestroyView removes its messages. With three notices, num 0, 1, 2, 3
     * shows entries 0, 1, 2, 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 公告列表可能为空
            if (items.length > 0) {
                textSwitcher.setText(items[num % items.length]);
            }
            num++;
            Message message = handler.obtainMessage(1);
            message.what = num;
            handler.sendMessageDelayed(message, 3000);
        }
    };

    @Override
    public void result(String result, int netRequestCode) {
        // Handles a reply according to the request code passed to netRequest.
        switch (netRequestCode) {
            case 1: // 轮播图
                // Request 2 is sent before this reply is parsed, so the chain goes on even if the
                // banner JSON fails to parse.
                baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/hotInformation", 2);
                netImages.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    netImages.clear();
                    netImagesLink.clear();
                    // Each entry needs image_path and link; getString throws on a missing key,
                    // which jumps to the catch before setPages, leaving the banner unchanged.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String image_path = jsonObject1.getString("image_path");
                        String link = jsonObject1.getString("link");
                        netImages.add(image_path);
                        netImagesLink.add(link);
                    }
                    // Rebinds the banner to the new URL list, with two indicator dots in the
                    // center and this fragment handling taps.
                    convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                        @Override
                        public LocalImageHolderView createHolder() {
                            return new LocalImageHolderView();
                        }
                    }, netImages).setPageIndicator(new int[]{R.drawable.dot_unselected, R.drawable.dot_selected})
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                            .setOnItemClickListener(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2: // 公告信息
                // Sends the goods request first, using the marketId read in onStart.
                map.put("market_id", marketId);
                baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/recommend_goods", 3);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // org.json returns the text "null" for a JSON null. In that case items and num
                    // keep their old values, and the current notices go on cycling.
                    if(!jsonObject.getString("data").toString().equals("null")) {
                        Object object = jsonObject.get("data");
                        // A string gives one notice. An array gives one notice per element, with
                        // null elements shown as blank. An object gives its mall_hot_information
                        // field as one notice.
                        if(object instanceof String) {
                            items = new String[]{jsonObject.getString("data")};
                        } else if(object instanceof JSONArray) {
                            items = new String[jsonObject.getJSONArray("data").length()];
                            for(int i = 0;i < items.length;i++) {
                                if(jsonObject.getJSONArray("data").getString(i).toString().equals("null")) {
                                    items[i] = "";
                                } else {
                                    items[i] = jsonObject.getJSONArray("data").getString(i);
                                }
                            }
                        } else if(object instanceof JSONObject) {
                            items = new String[]{jsonObject.getJSONObject("data").getString("mall_hot_information")};
                        }
                        // Resets the counter so a new list starts from its first entry.
                        num = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3: // 推荐商品
                try {
                    JSONObject jsonObject2 = new JSONObject(result);
                    // The goods array is nested at data.data. If that path is missing, the
                    // exception comes before clear(), so the old list stays.
                    JSONArray jsonArray2 = jsonObject2.getJSONObject("data").getJSONArray("data");
                    listBaseBean.clear();
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject object2 = jsonArray2.getJSONObject(i);
                        BaseBean baseBean = new BaseBean();
                        // name, preview, id and store_id fill the fields used for the grid cell
                        // text, its image and the extras of the goods-detail intent.
                        baseBean.setName(object2.getString("name"));
                        baseBean.setImage(object2.getString("preview"));
                        baseBean.setGoodsID(object2.getString("id"));
                        baseBean.setShopID(object2.getString("store_id"));
                        listBaseBean.add(baseBean);
                    }
                    recommendAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /*
    推荐商品Adapter
     */
    private class HomePageRecommendAdapter extends BaseAdapter {
        private Context context;
        private List<BaseBean> listBaseBean;

        public HomePageRecommendAdapter(Context context, List<BaseBean> list) {
            this.context = context;
            listBaseBean = list;
        }

        @Override
        public int getCount() {
            return listBaseBean.size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given; its tag holds the child views, so
            // findViewById runs only for new rows.
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.homepagerecycleview_item, null);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
                viewHolder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.textView.setText(listBaseBean.get(position).getName());
            Glide.with(context).load(listBaseBean.get(position).getImage()).fitCenter().into(viewHolder.imageView);
            return view;
        }

        private class ViewHolder {
            ImageView imageView;
            TextView textView;
        }
    }

    private class HomePageNewsAdapter extends BaseAdapter {
        Context context;
        ImageView imageView;
        TextView textView;
        int[] localImage;
        String[] localName;

        public HomePageNewsAdapter(Context context,int[] localImage,String[] localName) {
            this.context = context;
            this.localImage = localImage;
            this.localName = localName;
        }
        @Override
        public int getCount() {
            // The cell count comes from localName; getView indexes localImage at the same
            // positions, so that array must be at least as long.
            return (localName.length != 0 ? localName.length : 0);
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
            // Inflates a new cell on every call, ignoring the recycled view. imageView and
            // textView are overwritten each time and are used only within this call.
            view = LayoutInflater.from(context).inflate(R.layout.homepagenewsgv_item,null);
            imageView = (ImageView)view.findViewById(R.id.imageView);
            textView = (TextView)view.findViewById(R.id.textView);
            imageView.setImageResource(localImage[position]);
            textView.setText(localName[position]);
            return view;
        }
    }
}
