/*
 * Shows one notification's time, title and message. The data comes from the NotifyBean that Notify
 * puts in the "notify" extra, and no network request is made. The back area closes the screen.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitro.myutils.NotifyBean;

public class NotifyDetails extends Activity {

    LinearLayout back_layout;
    TextView time_textView, title_textView, message_textView;
    NotifyBean notifyBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifydetails_layout);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initialization();
    }

    private void initialization() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        time_textView = (TextView) findViewById(R.id.time_textView);
        title_textView = (TextView) findViewById(R.id.title_textView);
        message_textView = (TextView) findViewById(R.id.message_textView);
        // The "notify" extra must be present; without it notifyBean is null and the next line
        // throws NullPointerException.
        notifyBean = (NotifyBean) getIntent().getSerializableExtra("notify");
        time_textView.setText(notifyBean.getNotifyTime());
        title_textView.setText(notifyBean.getNotifyTitle());
        message_textView.setText(notifyBean.getNotifyMessage());
    }

}
