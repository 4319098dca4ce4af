/*
 * Backs a ViewPager with a fixed list of fragments and a matching array of tab titles, so position
 * i shows list.get(i) under titles[i].
 */
package com.welvitro.myutils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页的适配器：每个标题对应一个Fragment
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> list;
    private final String[] titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> list, String... titles) {
        super(fm);
        this.list = list;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page count comes from the list, so titles needs at least as many entries; with 3
        // fragments and 2 titles, position 2 throws ArrayIndexOutOfBoundsException.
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
