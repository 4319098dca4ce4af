/*
 * A guide screen for first launch. The enter button stores isFirst=false and closes with
 * RESULT_CANCELED, while Back closes with RESULT_OK, so the caller can tell the two exits apart.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.welvitro.myutils.SharePreferencesUtil;

/**
 * 首次启动的引导页
 */
public class ActivityGuidePage extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        findViewById(R.id.enter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePreferencesUtil.putValue(ActivityGuidePage.this, "isFirst", false);//引导页已看过
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the guide without storing the isFirst flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);//退出程序
            finish();
        }
        return false;
    }
}
