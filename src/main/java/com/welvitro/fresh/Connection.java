/*
 * Shows a contact screen whose actions run from click listeners bound once in initialization:
 * copying the shown WeChat ID to the clipboard, dialling customer service after a confirmation
 * dialog, and opening the Feedback screen. A back row finishes the activity. onCreate must inflate
 * the layout before initialization looks up the views. The status bar is tinted white with dark
 * icons, the same way as in Feedback and GoodsClassify.
 */
package com.welvitro.fresh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Connection extends Activity {
    /* 返回 */
    LinearLayout back_layout;
    /* 客服电话 */
    RelativeLayout service_layout;
    /* 意见反馈 */
    RelativeLayout feedback_layout;
    /* 微信复制 */
    LinearLayout weixin_copy_ll;
    /* 微信号 */
    TextView weixin_number_tv;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_layout);
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect. The
        // light-status-bar flag then draws dark icons so they stay visible on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initialization();
    }

    /**
     * 初始化
     */
    private void initialization()
    {
        // These lookups depend on setContentView having run first in onCreate. Against another
        // layout they would return null, and the listener calls below would fail.
        back_layout = (LinearLayout)findViewById(R.id.back_layout);
        service_layout = (RelativeLayout)findViewById(R.id.service_layout);
        feedback_layout = (RelativeLayout)findViewById(R.id.feedback_layout);
        weixin_copy_ll = (LinearLayout) findViewById(R.id.weixin_copy_ll);
        weixin_number_tv = (TextView) findViewById(R.id.weixin_number_tv);

        /* 复制微信号 */
        weixin_copy_ll.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                // The copied text is read from weixin_number_tv at click time, so whatever the
                // layout shows is what lands on the clipboard. The label "text" is only the clip's
                // description.
                android.content.ClipboardManager cm = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("text", weixin_number_tv.getText()));
                Toast.makeText(Connection.this,"复制成功",Toast.LENGTH_SHORT).show();
            }
        });
        /* 返回 */
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /* 客服电话 */
        service_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is not dialled directly: the dialog asks first, and only the positive
                // button builds the dial intent.
                new AlertDialog.Builder(Connection.this)
                        .setTitle("提示信息")
                        .setMessage("确认拨打客服电话：\n0000-00000000")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and leaves placing the call to the user, so no call
                                        // permission is needed.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-00000000"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        dialogInterface.dismiss();
                                    }
                                }
                        )
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only shows a toast and closes the dialog; nothing
                                // else changes.
                                Toast.makeText(Connection.this,"已取消",Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        /* 意见反馈 */
        feedback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback is started on top of this screen, so finishing it returns here.
                Intent intent = new Intent(Connection.this,Feedback.class);
                startActivity(intent);
            }
        });
    }
}
