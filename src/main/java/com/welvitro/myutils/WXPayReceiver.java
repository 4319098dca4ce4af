/*
 * Forwards the int extra "payResult", or 1 when it is absent, to the callback given through
 * setPayResult, which must be set before any broadcast arrives.
 */
package com.welvitro.myutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WXPayReceiver extends BroadcastReceiver{
    WXPayResult payResult;
    @Override
    public void onReceive(Context context, Intent intent) {
        payResult.payResult(intent.getIntExtra("payResult", 1));
    }

    public void setPayResult(WXPayResult payResult) {
        this.payResult = payResult;
    }

    public interface WXPayResult{
        void payResult(int payResult);
    }
}
