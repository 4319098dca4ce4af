/*
 * A dialog pinned to the bottom of the screen and filled from a layout resource, where a click on
 * any of the listed views goes to one listener and then closes the dialog. onCreate builds the
 * content and wires the clicks once. onStart places and sizes the window each time the dialog is
 * shown, and it reads size at that point, so setSize takes effect on the next show.
 */
package com.welvitro.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 底部弹出对话框：由布局文件生成，点击给定id的控件时通知监听者并关闭自身
 */
public class BottomDialog extends Dialog implements View.OnClickListener {
    private final int layoutRes;
    private final int[] clickableIds;
    private OnBottomMenuItemClickListener listener;
    //宽度，以屏幕宽度的十分之几计
    private int size = 10;

    public BottomDialog(Context context, int layoutRes, int[] clickableIds) {
        this(context, layoutRes, clickableIds, null);
    }

    public BottomDialog(Context context, int layoutRes, int[] clickableIds, OnBottomMenuItemClickListener listener) {
        super(context);
        this.layoutRes = layoutRes;
        this.clickableIds = clickableIds;
        this.listener = listener;
    }

    public void setOnBottomMenuItemClickListener(OnBottomMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        for (int id : clickableIds) {
            // Each id must exist in the layout; otherwise findViewById returns null and this line
            // throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // Multiplying before dividing keeps integer precision: a screen 1080 px wide with size 8
        // gives 1080*8/10 = 864 px.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels * size / 10;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onBottomMenuItemClick(this, view);
        }
        // The dialog closes after the listener is told, and also when no listener is set, so any
        // click on a listed view ends it.
        dismiss();
    }

    public interface OnBottomMenuItemClickListener {
        void onBottomMenuItemClick(BottomDialog dialog, View view);
    }
}
