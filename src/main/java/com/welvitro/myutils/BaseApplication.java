/*
 * Sets up the app process: MultiDex first, then EaseUI, JPush with the notification bar capped at
 * five entries, and an isFirstEnter flag reset to true on every launch.
 */
package com.welvitro.myutils;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.easeui.EaseUI;
import com.mob.MobApplication;

public class BaseApplication extends MobApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化环信UI
        EaseUI.getInstance().init(this,null);

        //初始化 极光推送
        JPushInterface.setDebugMode(false);//正式/开发 版 的切换
        JPushInterface.init(this);
        //设置通知栏显示的最新消息个数
        JPushInterface.setLatestNotificationNumber(getApplicationContext(), 5);

        /**
         * 每次启动应用，把isFirstEnter字段置为true
         */
        SharePreferencesUtil.putValue(BaseApplication.this, "isFirstEnter",true);
    }

    /**
     * 启用MultiDex
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex classes are loadable before the
        // SDKs are touched; it follows super because install needs the attached base context.
        MultiDex.install(this);
    }

}
