/*
 * Shows one product's page: a header with shop name, product name, spec, price and image, above a
 * two-tab pager holding a details fragment and a reviews fragment. The goodsID and shopID extras
 * from the launching Intent go to both fragments and into every request this screen sends. Header
 * data comes in through netRequest from the details fragment, which was handed this activity as
 * its listener; that call also sets the collect state and can relabel the add-to-cart button.
 * Collect and add-to-cart clicks fill the shared map and send requests through the BaseActivity
 * helper with codes 2 and 1, and result branches on those same codes. The share button opens a
 * bottom dialog whose item clicks come back to onBottomMenuItemClick.
 */
package com.welvitro.fresh;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.welvitro.mainfragment.GoodsDetailsFragment;
import com.welvitro.mainfragment.GoodsDetailsJudgeFragment;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myview.BottomDialog;
import com.welvitro.myview.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: DealWithResult for request responses, NetRequestListener for the
 * goods JSON from the details fragment, and OnBottomMenuItemClickListener for the share menu.
 */
public class GoodsDetails extends FragmentActivity implements BaseActivity.DealWithResult, GoodsDetailsFragment.NetRequestListener, BottomDialog.OnBottomMenuItemClickListener {

    LinearLayout back_layout;
    LinearLayout collection_layout;
    Button addShopCarButton;
    ImageView minus_imageView;
    ImageView plus_imageView;
    TextView num_textView;
    ImageView collection_imageView;
    TextView collection_textView;
    ImageView goodsHead_imageView;
    TextView shopName_textView;
    TextView goodsName_textView;
    TextView goodsFormat_textView;
    TextView goodsPrice_textView;
    public MyViewPager goodsDetails_viewPager;
    TabLayout tabLayout;
    FragmentManager fragmentManager;
    GoodsDetailsFragment fragment1;
    GoodsDetailsJudgeFragment fragment2;
    List<Fragment> list;
    GoodsDetailsAdapter adapter;
    ImageView shopCar_imageView;
    /**
     * One parameter map reused by both requests; it is cleared before each fill, so the collect
     * keys (id) and the add-to-cart keys (user_id, count) never mix.
     */
    Map<String, String> map;
    /**
     * 0 means not collected and any other number means collected. It is read from is_collect only
     * when logged in, then flipped locally after each successful collect request, because the same
     * request serves both collect and uncollect.
     */
    private int isCollection = 0;
    BaseActivity baseActivity;
    LinearLayout share_layout;
    private LoadingDialog loadingDialog;
    private PlatformActionListener platformActionListener;
    private BottomDialog bottomDialog;
    RelativeLayout enterShop_layout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);//不恢复旧的Fragment，下面重新创建
        setContentView(R.layout.goodsdetails_layout);
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag must be set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        // 实现状态栏图标和文字颜色变为深色
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // BaseActivity is created with new and used only as a request helper, not started as an
        // Activity; registering this activity is what routes responses to result.
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        initialization();
    }

    private void initialization() {
        // Created once and reused; the click handlers show it only when it is not already showing,
        // and result dismisses it.
        loadingDialog = LoadingDialog.showDialog(this);
        // The four ids are the share items in the dialog layout; a click on any of them is passed
        // to onBottomMenuItemClick through the listener given last.
        bottomDialog = new BottomDialog(this, R.layout.dialog_share, new int[]{R.id.shareQQ_layout,R.id.shareChat_layout, R.id.shareZone_layout, R.id.shareFriends_layout}, this);
        addShopCarButton = (Button) findViewById(R.id.addShopCarButton);
        collection_imageView = (ImageView) findViewById(R.id.collection_imageView);
        collection_textView = (TextView) findViewById(R.id.collection_textView);
        goodsHead_imageView = (ImageView) findViewById(R.id.goodsHead_imageView);
        shopName_textView = (TextView) findViewById(R.id.shopName_textView);
        goodsName_textView = (TextView) findViewById(R.id.goodsName_textView);
        goodsFormat_textView = (TextView) findViewById(R.id.goodsFormat_textView);
        goodsPrice_textView = (TextView) findViewById(R.id.goodsPrice_textView);
        goodsDetails_viewPager = (MyViewPager) findViewById(R.id.goodsDetails_viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        fragmentManager = getSupportFragmentManager();

        // Both fragments get the pager and the same goodsID and shopID extras, but only the
        // details fragment gets this activity as its listener, so header data can come only from
        // that tab.
        fragment1 = new GoodsDetailsFragment(goodsDetails_viewPager, getIntent().getStringExtra("goodsID"), getIntent().getStringExtra("shopID"), this);
        fragment2 = new GoodsDetailsJudgeFragment(goodsDetails_viewPager, getIntent().getStringExtra("goodsID"), getIntent().getStringExtra("shopID"));

        // List order sets tab order: index 0 is details and index 1 is reviews, matching the two
        // titles in the adapter's arr.
        list = new ArrayList<>();
        list.add(fragment1);
        list.add(fragment2);
        adapter = new GoodsDetailsAdapter(fragmentManager, list);
        goodsDetails_viewPager.setAdapter(adapter);
        // Tabs are built from the adapter's getPageTitle, so their labels come from arr.
        tabLayout.setupWithViewPager(goodsDetails_viewPager);
        // 页面切换完成后按当前页重新设置viewPager高度
        goodsDetails_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                goodsDetails_viewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        enterShop_layout = (RelativeLayout) findViewById(R.id.enterShop_layout);
        enterShop_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                如果没有标志，打开shopDetails
                if(getIntent().getStringExtra("SIGN")==null) {
                    Intent intent = new Intent(GoodsDetails.this, ShopDetails.class);
                    intent.putExtra("shopID", getIntent().getStringExtra("shopID"));
                    startActivity(intent);
                }else{//若有标志，直接关闭当前界面
                    finish();
                }
            }
        });
        collection_layout = (LinearLayout) findViewById(R.id.collection_layout);
        collection_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginState is written true by LoginActivity after a successful login; until then
                // the user gets a toast and is sent to the login screen instead of any request.
                if (!SharePreferencesUtil.getValue(GoodsDetails.this, "loginState", false)) {
                    Toast.makeText(GoodsDetails.this, "请登录", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(GoodsDetails.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    map.clear();
                    // This request names the user key id, while the add-to-cart request uses
                    // user_id; the userId value is the one LoginActivity stored from the login
                    // response.
                    map.put("id", SharePreferencesUtil.getValue(GoodsDetails.this, "userId", ""));
                    map.put("product_id", getIntent().getStringExtra("goodsID"));
                    map.put("store_id", getIntent().getStringExtra("shopID"));
                    // Request code 2 routes the response to the collect branch of result.
                    baseActivity.netRequest(GoodsDetails.this, map, "http://203.0.113.10:8082/api/colpro", 2);
                }
            }
        });
        minus_imageView = (ImageView) findViewById(R.id.minus_imageView);
        plus_imageView = (ImageView) findViewById(R.id.plus_imageView);
        num_textView = (TextView) findViewById(R.id.num_textView);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons, and numToShopCar tells them apart by view id.
                numToShopCar(v.getId());
            }
        };
        minus_imageView.setOnClickListener(onClickListener);
        plus_imageView.setOnClickListener(onClickListener);
        addShopCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as item state: netRequest replaces it for a deleted or
                // off-shelf item, and then a click only toasts that label and sends nothing.
                if(!addShopCarButton.getText().toString().equals("加入购物车")){
                    Toast.makeText(GoodsDetails.this, addShopCarButton.getText().toString(), Toast.LENGTH_LONG).show();
                }else {
                    if (!SharePreferencesUtil.getValue(GoodsDetails.this, "loginState", false)) {
                        Toast.makeText(GoodsDetails.this, "请登录", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(GoodsDetails.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        map.clear();
                        map.put("user_id", SharePreferencesUtil.getValue(GoodsDetails.this, "userId", ""));
                        map.put("product_id", getIntent().getStringExtra("goodsID"));
                        map.put("store_id", getIntent().getStringExtra("shopID"));
                        // Count is sent as the displayed text, which numToShopCar keeps between 1
                        // and 99.
                        map.put("count", num_textView.getText().toString());
                        // Request code 1 routes the response to the add-to-cart branch of result.
                        baseActivity.netRequest(GoodsDetails.this, map, "http://203.0.113.10:8082/api/addcar1", 1);
                    }
                }
            }
        });
        shopCar_imageView = (ImageView) findViewById(R.id.shopCar_imageView);
        shopCar_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetails.this,ShopCarActivity.class);
                startActivity(intent);
            }
        });
        // One listener is shared by all four share platforms and only reports the outcome with a
        // toast.
        platformActionListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(GoodsDetails.this, "分享成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(GoodsDetails.this, "分享失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(GoodsDetails.this, "分享取消", Toast.LENGTH_LONG).show();
            }
        };
        share_layout = (LinearLayout) findViewById(R.id.share_layout);
        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.setSize(10);
                bottomDialog.show();
            }
        });
    }

    /**
     * Reads the current count from num_textView and moves it by one within 1 to 99, leaving it
     * unchanged with a toast at either bound. For example, 99 with plus stays 99, and 2 with minus
     * becomes 1. Integer.parseInt needs the text to be digits, and this method only writes values
     * in that range.
     */
    private void numToShopCar(int resId) {
        int num = Integer.parseInt(num_textView.getText().toString());
        switch (resId) {
            case R.id.minus_imageView:
                if (num > 1) {
                    num -= 1;
                    num_textView.setText(String.valueOf(num));
                } else {
                    Toast.makeText(this, "商品数量已经是最小值", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.plus_imageView:
                if (num < 99) {
                    num += 1;
                    num_textView.setText(String.valueOf(num));
                } else {
                    Toast.makeText(this, "商品数量已经是最大值", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Serves the fixed fragment list to the pager. arr holds one title per fragment, so the list
     * must not grow past two entries without adding titles, or getPageTitle would go out of
     * bounds.
     */
    public class GoodsDetailsAdapter extends FragmentPagerAdapter {
        FragmentManager fm;
        String arr[] = {"商品详情", "评价"};
        List<Fragment> list;

        public GoodsDetailsAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fm = fm;
            this.list = list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return arr[position];
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /**
     * Fills the header from the data object of the goods JSON, and Glide loads the preview URL
     * into the head image. is_collect is read only when logged in; otherwise the collect icon
     * keeps its layout default. is_delete equal to 1 wins over is_shelves. For example, is_delete
     * 0 with is_shelves 0 grays the button and sets the off-shelf label, while is_delete 1 sets
     * the deleted label whatever is_shelves holds. A JSONException from a missing key stops at
     * that field, so any fields after it keep their old values.
     */
    @Override
    public void netRequest(String goodsData) {
        try {
            JSONObject data = new JSONObject(goodsData).getJSONObject("data");
            shopName_textView.setText(data.getString("store_name"));
            goodsName_textView.setText(data.getString("name"));
            goodsFormat_textView.setText(data.getString("spec"));
            goodsPrice_textView.setText(data.getString("price"));
            Glide.with(this).load(data.getString("preview")).into(goodsHead_imageView);
            if (SharePreferencesUtil.getValue(GoodsDetails.this, "loginState", false)) {
                // is_collect is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException, which this catch does not handle.
                isCollection = Integer.parseInt(data.getString("is_collect"));
                if (isCollection == 0) {
                    collection_imageView.setImageResource(R.drawable.collection_gray);
                    collection_textView.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    collection_imageView.setImageResource(R.drawable.collection_red);
                    collection_textView.setTextColor(getResources().getColor(R.color.red));
                }
            }
            if(data.getString("is_delete").equals("1")){
                addShopCarButton.setBackgroundColor(getResources().getColor(R.color.gray));
                addShopCarButton.setText("已删除");
            }else{
                if(data.getString("is_shelves").equals("0")){
                    addShopCarButton.setBackgroundColor(getResources().getColor(R.color.gray));
                    addShopCarButton.setText("已下架");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void result(String netData, int netRequestCode) {
        // The dialog is dismissed before the branch, so it closes for both request codes and for
        // unknown ones.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        switch (netRequestCode) {
            case 1://加入购物车

                try {
                    JSONObject jsonObject = new JSONObject(netData);
                    // Android's JSONObject.getString turns a numeric code into text, so both 200
                    // and "200" count as success; anything else shows the generic failure toast.
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(GoodsDetails.this, "添加成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(GoodsDetails.this, "添加失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GoodsDetails.this, "添加失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 2://收藏商品
                try {
                    JSONObject jsonObject = new JSONObject(netData);
                    if (jsonObject.getString("code").equals("200")) {
                        // Success flips the local flag and the icon together. For example, 0
                        // becomes 1 with the red icon, and 1 becomes 0 with the gray one.
                        if (isCollection == 0) {
                            isCollection = 1;
                            collection_imageView.setImageResource(R.drawable.collection_red);
                            collection_textView.setTextColor(getResources().getColor(R.color.red));
                            Toast.makeText(GoodsDetails.this, "已收藏", Toast.LENGTH_LONG).show();
                        } else {
                            isCollection = 0;
                            collection_imageView.setImageResource(R.drawable.collection_gray);
                            collection_textView.setTextColor(getResources().getColor(R.color.gray));
                            Toast.makeText(GoodsDetails.this, "已取消", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // On a non-200 code the server's message is shown as is and the collect
                        // state stays the same.
                        Toast.makeText(GoodsDetails.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GoodsDetails.this, "操作失败", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBottomMenuItemClick(BottomDialog dialog, View view) {
        // This toast runs before the switch, so it appears even for an id that matches no branch.
        Toast.makeText(GoodsDetails.this, "分享中", Toast.LENGTH_LONG).show();
        switch (view.getId()) {
            case R.id.shareQQ_layout://qq分享
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                Platform.ShareParams spqq = new Platform.ShareParams();
                spqq.setShareType(4);
                spqq.setTitle(getResources().getString(R.string.app_name));
                spqq.setTitleUrl("http://www.wandoujia.com/apps/com.welvitro.fresh");
                spqq.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                qq.setPlatformActionListener(platformActionListener); // 设置分享事件回调
                // 执行分享
                qq.share(spqq);
                break;
            case R.id.shareChat_layout://微信分享
                //生成需要分享的对象
                Platform chat = ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams spchat = new Platform.ShareParams();
                spchat.setShareType(4);
                spchat.setTitle(getResources().getString(R.string.app_name));
                spchat.setUrl("http://www.wandoujia.com/apps/com.welvitro.fresh");
                spchat.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                chat.setPlatformActionListener(platformActionListener); // 设置分享事件回调
                // 执行分享
                chat.share(spchat);
                break;
            case R.id.shareZone_layout://QQ空间
                Platform zone = ShareSDK.getPlatform(QZone.NAME);
                Platform.ShareParams spzone = new Platform.ShareParams();
                spzone.setShareType(4);
                spzone.setTitle(getResources().getString(R.string.app_name));
                spzone.setTitleUrl("http://www.wandoujia.com/apps/com.welvitro.fresh");
                spzone.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                zone.setPlatformActionListener(platformActionListener); // 设置分享事件回调
                // 执行分享
                zone.share(spzone);
                break;
            case R.id.shareFriends_layout://微信朋友圈
                Platform friends = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams spfriends = new Platform.ShareParams();
                spfriends.setShareType(4);
                spfriends.setTitle(getResources().getString(R.string.app_name));
                spfriends.setUrl("http://www.wandoujia.com/apps/com.welvitro.fresh");
                spfriends.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                friends.setPlatformActionListener(platformActionListener); // 设置分享事件回调
                // 执行分享
                friends.share(spfriends);
                break;
            default:
                break;
        }
    }
}
