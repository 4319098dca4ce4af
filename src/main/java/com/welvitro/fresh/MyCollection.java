/*
 * A favourites screen with two tabs, shops and goods. Each tab is a fragment held by a ViewPager
 * that the TabLayout follows. The status bar is white with dark icons, and the back bar closes the
 * activity.
 */
package com.welvitro.fresh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvitro.mainfragment.MyCollectionGoodsFragment;
import com.welvitro.mainfragment.MyCollectionShopFragment;
import com.welvitro.myutils.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：店铺和商品两个标签页
 */
public class MyCollection extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollection_layout);
        Window window = getWindow();
        // setStatusBarColor takes effect only with the bar-background flag set; the
        // light-status-bar flag switches the icons to dark so they show on white.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new MyCollectionShopFragment());
        fragmentList.add(new MyCollectionGoodsFragment());
        ViewPager collection_viewPager = (ViewPager) findViewById(R.id.collection_viewPager);
        // The tab titles are given in the same order as fragmentList, so index 0 is shops and
        // index 1 is goods.
        collection_viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragmentList, "店铺", "商品"));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(collection_viewPager);

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
