/*
 * Shows a five-second countdown splash screen that closes itself, or closes early on a tap or the
 * back key. A background thread posts the remaining seconds to a Handler on the main thread. The
 * Handler updates the label and finishes the activity when it receives 1. A tap or the timeout
 * records "isFirstEnter" as false and sets RESULT_CANCELED. The back key records true and sets
 * RESULT_OK.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitro.myutils.SharePreferencesUtil;

public class ActivityWelcomePage extends Activity{

    LinearLayout timeLayout;
    TextView timeTextView;
    /**
     * Seconds left, written by the countdown thread and by the tap and back handlers and read by
     * the thread's loop condition.
     */
    int time = 5;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitywelcome_layout);
        timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        thread.start();
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting time to 0 ends the loop if the thread is between sleeps, and the
                // interrupt wakes it if it is sleeping, so no further countdown message is posted.
                time = 0;
                thread.interrupt();
                SharePreferencesUtil.putValue(ActivityWelcomePage.this,"isFirstEnter",false);//改变用户初次登录加载流程标志
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            time = 0;
            thread.interrupt();
            SharePreferencesUtil.putValue(this,"isFirstEnter",true);//改变用户初次登录加载流程标志
            setResult(RESULT_OK);
            finish();
        }
        return false;
    }

    Thread thread = new Thread(){
        @Override
        public void run() {
            super.run();
            // Starting at 5, it posts 5, 4, 3, 2, 1 one second apart, so the handler finishes the
            // screen about four seconds after start. The thread then sleeps once more and exits
            // when time reaches 0.
            while (time>=1){
                Message message = new Message();
                message.what = time;
                handler.sendMessage(message);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;//跳过或返回时结束倒计时
                }
                time--;
            }
        }
    };
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            timeTextView.setText(""+msg.what);
            if(msg.what==1){
                SharePreferencesUtil.putValue(ActivityWelcomePage.this,"isFirstEnter",false);//改变用户初次登录加载流程标志
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        }
    };
}
