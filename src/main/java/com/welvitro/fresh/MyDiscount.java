/*
 * A coupon screen with three tabs: usable, used and expired. The first fragment receives the SIGN
 * and price extras, with this activity as its callback. When it reports a choice, coupon returns
 * the coupon with SIGN "success"; error returns SIGN "error". Both use RESULT_OK, so the checkout
 * screen reads the SIGN extra to tell them apart.
 */
package com.welvitro.fresh;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvitro.mainfragment.DiscountFragment1;
import com.welvitro.mainfragment.DiscountFragment2;
import com.welvitro.mainfragment.DiscountFragment3;
import com.welvitro.myutils.CouponBean;
import com.welvitro.myutils.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券：SIGN为"show"时查看，为"select"时(带price)在结算时选取
 */
public class MyDiscount extends FragmentActivity implements DiscountFragment1.Coupon {

    ViewPager discount_viewPager;

    TabLayout tabLayout;

    List<Fragment> fragmentList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);//不恢复旧的Fragment，下面重新创建
        setContentView(R.layout.mydiscount_layout);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        discount_viewPager = findViewById(R.id.discount_viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        fragmentList = new ArrayList<>();
        // Only the usable tab gets the extras and the callback; the used and expired tabs are
        // built without arguments.
        fragmentList.add(new DiscountFragment1(getIntent().getStringExtra("SIGN"), getIntent().getStringExtra("price"), this));
        fragmentList.add(new DiscountFragment2());
        fragmentList.add(new DiscountFragment3());
        discount_viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragmentList, "可使用", "已使用", "已过期"));
        tabLayout.setupWithViewPager(discount_viewPager);
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 选中的优惠券交给结算页 */
    @Override
    public void coupon(CouponBean coupon) {
        Intent intent = new Intent();
        intent.putExtra("SIGN", "success");
        // The coupon travels as an intent extra, so CouponBean must be Parcelable or Serializable.
        intent.putExtra("coupon", coupon);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** 优惠券无法使用，结算页恢复未选状态 */
    @Override
    public void error() {
        Intent intent = new Intent();
        intent.putExtra("SIGN", "error");
        // No coupon extra is set here, so the caller must check SIGN before reading one.
        setResult(RESULT_OK, intent);
        finish();
    }
}
