/*
 * A FrameLayout that stacks a full-size ViewPager over a row of indicator dots anchored at the
 * bottom. setPages installs an adapter that builds one page per data item through the holder
 * creator and forwards page taps to the click listener. setPageIndicator builds one dot per item
 * and keeps the two drawable ids, so a later setPages rebuilds the dots for the new data. Swipes
 * and the auto-turn Runnable both change the selected page, which repaints the dots through
 * showDots. startTurning and stopTurning share the turning flag and the posted Runnable; clearing
 * the flag and removing the callback stops auto-paging.
 */
package com.welvitro.devexpress.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvitro.devexpress.convenientbanner.holder.CBViewHolderCreator;
import com.welvitro.devexpress.convenientbanner.holder.Holder;
import com.welvitro.devexpress.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动翻页的广告轮播控件：每页由Holder创建，下方是页面指示点
 */
public class ConvenientBanner<T> extends FrameLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> dots = new ArrayList<>();
    /**
     * Two drawable resource ids: index 0 for an unselected dot, index 1 for the selected one. Null
     * until setPageIndicator is called, and kept so setPages can rebuild the dots.
     */
    private int[] indicatorId;
    /**
     * The same list the adapter reads. setPages replaces it, and its size sets both the page count
     * and the dot count.
     */
    private List<T> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private long autoTurningTime;
    private boolean turning;

    /**
     * A self-reposting tick: while turning is true it advances one page and schedules itself again
     * after autoTurningTime ms. The modulo wraps the last page back to 0, e.g. with 3 items the
     * pages go 0, 1, 2, 0. With 0 or 1 items it does not move but keeps rescheduling.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (turning) {
                if (datas.size() > 1) {
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % datas.size());
                }
                postDelayed(turn, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // Gives the ViewPager a unique id; a view without an id does not have its state saved.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Repaints the dots on every selection change, whether it comes from a swipe or from the
        // auto-turn tick.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
            }
        });
    }

    public ConvenientBanner<T> setPages(final CBViewHolderCreator holderCreator, final List<T> datas) {
        this.datas = datas;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A new holder is made for each page that is instantiated; the cast assumes the
                // creator produces holders for T.
                Holder<T> holder = (Holder<T>) holderCreator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, datas.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // position is captured per page, so the listener receives the data
                            // index of the page that was tapped.
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
                // The view is added to the container and also returned as the key object, which
                // isViewFromObject matches by identity and destroyItem removes.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // If dots were configured earlier, rebuild them for the new data size.
        if (indicatorId != null) {
            setPageIndicator(indicatorId);
        }
        return this;
    }

    /** 页面指示点：[未选中, 选中] */
    public ConvenientBanner<T> setPageIndicator(int[] page_indicatorId) {
        indicatorId = page_indicatorId;
        indicator.removeAllViews();
        dots.clear();
        // One dot per data item. If this runs before setPages, datas is still the empty initial
        // list, so no dots exist until setPages calls this again.
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            dots.add(dot);
            indicator.addView(dot);
        }
        // Marks the dot of the page currently shown.
        showDots(viewPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicator.requestLayout();
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public boolean isTurning() {
        return turning;
    }

    /** 开始自动翻页，每autoTurningTime毫秒翻一页 */
    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        // Clearing first stops a second call from leaving two Runnables posted, which would turn
        // two pages per interval.
        stopTurning();
        this.autoTurningTime = autoTurningTime;
        turning = true;
        postDelayed(turn, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turn);
    }

    private void showDots(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // Uses index 1 for the dot at position and index 0 for the others, e.g. position 2 of
            // 4 gives unselected, unselected, selected, unselected.
            dots.get(i).setImageResource(indicatorId[i == position ? 1 : 0]);
        }
    }
}
