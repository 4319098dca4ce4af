/*
 * Builds a dialog that shows only a spinning progress bar and cannot be dismissed by touching
 * outside it; nothing appears until the caller calls show().
 */
package com.welvitro.myutils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载悬浮框
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // Only outside touches are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    /** 初始化悬浮框，不显示 */
    public static LoadingDialog showDialog(Context context) {
        return new LoadingDialog(context);
    }
}
