/*
 * An order list screen with three tabs: waiting for acceptance, out for delivery and cancelled.
 * Each tab is backed by its own fragment in a ViewPager linked to the TabLayout. onCreate styles
 * the status bar, then initialization builds the tabs and wires the back bar to finish.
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
import android.widget.LinearLayout;

import com.welvitro.mainfragment.MyOrder1_Already;
import com.welvitro.mainfragment.MyOrder1_Cancel;
import com.welvitro.mainfragment.MyOrder1_Miss;
import com.welvitro.myutils.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：待接单(issend=1)、待送达(2)、已取消(8)
 */
public class MyOrder1 extends FragmentActivity {

    ViewPager myOrder_viewPager;

    TabLayout tabLayout;

    List<Fragment> fragmentList;

    LinearLayout back_layout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder1_layout);
        Window window=getWindow();
        // White status bar with dark icons.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Views are looked up here, so this must run after setContentView.
        initialization();
    }

    private void initialization(){
        myOrder_viewPager= (ViewPager) findViewById(R.id.myOrder_viewPager);
        tabLayout= (TabLayout) findViewById(R.id.tabLayout);
        fragmentList=new ArrayList<>();
        fragmentList.add(new MyOrder1_Miss());
        fragmentList.add(new MyOrder1_Already());
        fragmentList.add(new MyOrder1_Cancel());
        // The title order must match fragmentList: index 0 is pending, 1 is delivering, 2 is
        // cancelled.
        myOrder_viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),fragmentList,"待接单","待送达","已取消"));
        // setupWithViewPager takes its tab titles from the adapter, so it is called after
        // setAdapter.
        tabLayout.setupWithViewPager(myOrder_viewPager);

        back_layout= (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
