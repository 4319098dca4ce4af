/*
 * Wraps RatingBar with a single clickable switch, preset step sizes and a simpler rating listener.
 */
package com.welvitro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 评分星星：可设置是否允许点击评分、每次评分的步长
 */
public class MyRatingBar extends RatingBar {

    public enum StepSize {
        Full(1f);

        final float step;

        StepSize(float step) {
            this.step = step;
        }
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 是否允许用户点击评分 */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Passing true makes the bar editable by the user; passing false turns it into a read-only
        // indicator.
        setIsIndicator(!clickable);
    }

    public void setStepSize(StepSize stepSize) {
        // Full sets the step to 1, so ratings move in whole stars.
        setStepSize(stepSize.step);
    }

    public void setStar(float star) {
        setRating(star);
    }

    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is ignored, so changes made through setStar are reported as well; each
                // call replaces any listener set before it.
                listener.onRatingChange(rating);
            }
        });
    }
}
