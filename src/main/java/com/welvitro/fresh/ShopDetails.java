/*
 * Shows one store in two swipeable tabs, a menu fragment and a details fragment, both built for
 * the "shopID" intent extra and handed the same loading dialog. The fragments are created here,
 * held in a list and served by the inner pager adapter by index, and TabLayout takes its labels
 * from that adapter's getPageTitle.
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

import com.welvitro.mainfragment.ShopDetailsFragment;
import com.welvitro.mainfragment.ShopDetailsMenuFragment;
import com.welvitro.myutils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ShopDetails extends FragmentActivity{
    /***
     *  商铺详情 ---> Activity（ViewPager）
     */
    ViewPager shopDetails_viewPager;
    ShopDetailsAdapter adapter;
    ShopDetailsMenuFragment menuFragment;
    ShopDetailsFragment detailsFragment;
    TabLayout tabLayout;
    FragmentManager fragmentManager;
    LinearLayout back_layout;
    List<Fragment> list;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);//不恢复旧的Fragment，下面重新创建
        this.setContentView(R.layout.shopdetails_layout);
        Window window=this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.initialization();
    }

    private void initialization(){
        // Created before the fragments because each constructor receives it; both share this one
        // instance.
        loadingDialog = LoadingDialog.showDialog(this);
        shopDetails_viewPager=(ViewPager) this.findViewById(R.id.shopDetails_viewPager);
        tabLayout=(TabLayout)this.findViewById(R.id.tabLayout);
        menuFragment=new ShopDetailsMenuFragment(this.getIntent().getStringExtra("shopID"),loadingDialog);
        detailsFragment=new ShopDetailsFragment(this.getIntent().getStringExtra("shopID"),loadingDialog);
        fragmentManager=this.getSupportFragmentManager();
        // List order fixes tab order: index 0 is the menu, 1 the details, matching the order of
        // titles.
        list=new ArrayList<Fragment>();
        list.add(menuFragment);
        list.add(detailsFragment);
        adapter=new ShopDetailsAdapter(fragmentManager,list);
        shopDetails_viewPager.setAdapter(adapter);
        // Called after setAdapter so the tabs are built from the adapter's count and page titles.
        tabLayout.setupWithViewPager(shopDetails_viewPager);
        back_layout=(LinearLayout)this.findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopDetails.this.finish();
            }
        });
    }

    /**
     * Pager adapter that returns fragments from the given list instead of creating them; getCount
     * follows the list while titles holds two labels, so the list must not exceed two entries.
     */
    public class ShopDetailsAdapter extends FragmentPagerAdapter {
        FragmentManager fm;
        List<Fragment> list;
        String[] titles=new String[] {"店铺菜单","店铺详情"};
        public ShopDetailsAdapter(FragmentManager fm,List<Fragment> list) {
            super(fm);
            this.fm=fm;
            this.list=list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position runs from 0 to getCount()-1; for example position 1 yields the second
            // label.
            return titles[position];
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
}
