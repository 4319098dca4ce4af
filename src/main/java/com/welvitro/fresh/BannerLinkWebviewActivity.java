/*
 * A full-screen WebView activity that loads the URL passed in the "link" intent extra.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 首页广告图的链接页面
 */
public class BannerLinkWebviewActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());//在本页面内打开链接
        setContentView(webView);
        // The page is loaded after the WebView is set as the content view.
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
