/*
 * Handles JPush broadcasts: only a tapped notification leads to action, by opening Notify with the
 * push extras; received notifications are logged, and registration and custom-message broadcasts
 * are ignored.
 */
package com.welvitro.myutils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.welvitro.fresh.Notify;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is looked up on the first broadcast only and then kept for this receiver
        // instance.
        if (null == nm) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            //注册ID广播，不做处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            //自定义消息不会展示在通知栏，不做处理
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.e(TAG, "接受到推送下来的通知");
            //接受到JPush推送下来的通知
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.e(TAG, "用户点击打开了通知");
            //用户点击打开了通知
			Intent i = new Intent(context,Notify.class);
			// Copies every push extra so Notify receives the notification's contents.
			i.putExtras(bundle);
			// A receiver's context is not an Activity, so startActivity needs
			// FLAG_ACTIVITY_NEW_TASK or it throws.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
        } else {
            Log.i(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
