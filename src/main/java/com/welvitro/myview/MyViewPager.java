/*
 * Sets its height to fit the current page. Pages are registered by position, and onMeasure
 * measures the current page with no height limit and then fixes the pager to that height.
 */
package com.welvitro.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * 高度随当前页面内容变化的ViewPager
 */
public class MyViewPager extends ViewPager {
    private final SparseArray<View> pages = new SparseArray<>();

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 记录每一页的根布局 */
    public void setObjectForPosition(View view, int position) {
        pages.put(position, view);
    }

    /** 切换页面后按新页面重新计算高度 */
    public void resetHeight(int position) {
        // A position with no registered view requests no relayout, so the pager keeps its previous
        // height.
        if (pages.get(position) != null) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = pages.get(getCurrentItem());
        if (page != null) {
            // An UNSPECIFIED height lets the page report its natural height; when no page is
            // registered, the parent's height spec is used unchanged.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
