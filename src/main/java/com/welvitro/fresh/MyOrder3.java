/*
 * Shows two tabs over a ViewPager, one holding a MyOrder3_CommentNo fragment and one a
 * MyOrder3_CommentYes fragment, with a back button that closes the screen. initialization builds
 * both fragments once and adds them to a list whose order sets the tab order. It hands the list to
 * MyOrderAdapter, and setupWithViewPager then takes the tab titles from that adapter.
 */
package com.welvitro.fresh;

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
import android.widget.LinearLayout;

import com.welvitro.mainfragment.MyOrder3_CommentNo;
import com.welvitro.mainfragment.MyOrder3_CommentYes;

import java.util.ArrayList;
import java.util.List;

public class MyOrder3 extends FragmentActivity {

    ViewPager myOrder_viewPager;

    TabLayout tabLayout;

    MyOrderAdapter adapter;

    FragmentManager fragmentManager;

    List<Fragment> fragmentList;

    MyOrder3_CommentNo commentNoFragment;

    MyOrder3_CommentYes commentYesFragment;

    LinearLayout back_layout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder3_layout);
        Window window=getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initialization();
    }

    private void initialization(){

         myOrder_viewPager= (ViewPager) findViewById(R.id.myOrder_viewPager);
         tabLayout= (TabLayout) findViewById(R.id.tabLayout);
         fragmentManager=getSupportFragmentManager();
         fragmentList=new ArrayList<>();
         commentNoFragment=new MyOrder3_CommentNo();
         commentYesFragment=new MyOrder3_CommentYes();
         fragmentList.add(commentNoFragment);
         fragmentList.add(commentYesFragment);
         adapter=new MyOrderAdapter(fragmentManager,fragmentList);
         myOrder_viewPager.setAdapter(adapter);
         // Must follow setAdapter, since the tabs are built from the adapter's page count and
         // titles.
         tabLayout.setupWithViewPager(myOrder_viewPager);



        back_layout= (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class MyOrderAdapter extends FragmentPagerAdapter {

        FragmentManager fm;

        List<Fragment> list;

        /**
         * Titles by position: index 0 labels the first fragment added and index 1 the second.
         * getPageTitle indexes this array directly, so the list must never hold more fragments
         * than there are titles.
         */
        String[] arr = {"待评价","已评价"};

        public MyOrderAdapter(FragmentManager fm,List<Fragment> list) {
            super(fm);
            this.fm=fm;
            this.list=list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return arr[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initialization rather than creating new ones; the
            // FragmentPagerAdapter keeps each fragment once it has been added.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
