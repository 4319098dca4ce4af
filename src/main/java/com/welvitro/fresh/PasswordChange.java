/*
 * Collects a phone number, an SMS code and a new password entered twice, checks them locally and
 * posts them through the BaseActivity request helper. Tapping the code label posts the phone
 * number with request code 1 and starts a worker thread that feeds a countdown to the main-thread
 * handler. The handler keeps the label disabled during the countdown and enables it again at the
 * end. The confirm button posts all four fields with request code 2. Replies come back through
 * result(), where a "200" code stores the phone number, blanks the stored password and closes the
 * page.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改页面
 */
public class PasswordChange extends Activity implements BaseActivity.DealWithResult, View.OnClickListener {
    /**
     * Request helper; onCreate registers this activity as its callback, so replies reach result()
     * tagged with the code passed to netRequest.
     */
    private BaseActivity baseActivity;
    private LoadingDialog loadingDialog;
    /**
     * Shared by both requests; each request clears it first so keys from the other request are not
     * sent along.
     */
    private Map<String, String> map;

    //匹配手机号码的正则表达式
    public static final String PHONE_PATTERN = "[1][34578]\\d{9}";

    /**
     * 布局文件控件种类申明
     */
    //返回布局
    LinearLayout back_layout;
    //手机号输入
    EditText phoneNum_editText;
    //验证码输入
    EditText identifyCode_editText;
    //新密码输入
    EditText password_editText;
    //再次输入密码
    EditText passwordCon_editText;
    //点击获取验证码
    TextView identifyCode_textView;
    //确认更改密码
    Button confirm_button;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordchange_layout);
        //沉浸式状态栏
        Window window = getWindow();
        // Without this flag setStatusBarColor has no effect; the light-status-bar flag below then
        // draws dark icons so they stay visible on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();

        //初始化
        initialization();
    }

    /**
     * 方法
     * 功能：布局文件定义的控件种类初始化
     * 参数：void
     * 返回值：void
     */
    private void initialization() {
        // The dialog is only created here; it is shown when the change request goes out and
        // dismissed at the top of result().
        loadingDialog = LoadingDialog.showDialog(this);

        //返回布局
        back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //手机号输入
        phoneNum_editText = findViewById(R.id.phoneNum_editText);
        // Moves the cursor after any text already in the field.
        phoneNum_editText.setSelection(phoneNum_editText.getText().toString().length());
        //验证码输入
        identifyCode_editText = findViewById(R.id.identifyCode_editText);
        //新密码输入
        password_editText = findViewById(R.id.password_editText);
        //再次输入密码
        passwordCon_editText = findViewById(R.id.passwordCon_editText);
        //点击获取验证码
        identifyCode_textView = findViewById(R.id.identifyCode_textView);
        identifyCode_textView.setOnClickListener(this);
        //确认更改密码
        confirm_button = findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(this);

    }

    /**
     * handler对象
     * 功能：接收子线程发送过来的消息，显示倒计时时间
     * 参数：handleMessage(Message msg):处理消息
     * 返回值：void
     */
    Handler handler = new Handler() {
        // The no-argument Handler binds to the thread that builds this activity, the main thread,
        // so this method may touch views that the countdown thread must not.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what carries the value counted down by getIdentifyCode; 0 ends the countdown. Any
            // other value shows what - 1, so 60 shows 59 and 1 shows 0.
            if (msg.what == 0) {
                identifyCode_textView.setClickable(true);
                identifyCode_textView.setBackgroundColor(getResources().getColor(R.color.blue));
                identifyCode_textView.setText("重新获取");
            } else {
                identifyCode_textView.setText("倒计时 " + (msg.what - 1) + " 秒");
            }
        }
    };

    /**
     * 方法
     * 功能：定时时间显示，异步显示倒计时
     * 参数：void
     * 返回值：void
     */
    private void getIdentifyCode() {
        new Thread() {
            public void run() {
                super.run();
                // Sends 61 messages, 60 down to 0, one second apart, so the label reads 59 down to
                // 0 and is enabled again about 60 seconds after the tap. An interrupt only cuts
                // one sleep short; the loop keeps going.
                for (int i = 60; i >= 0; i--) {
                    Message message = new Message();
                    message.what = i;

                    //发送消息
                    handler.sendMessage(message);

                    try {
                        //休眠1000毫秒
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 方法
     * 功能：处理点击事件，获取验证码以及确认更改密码
     * 参数：View v
     * 返回值：void
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //获取验证码
            case R.id.identifyCode_textView:
                if (!phoneNum_editText.getText().toString().matches(PHONE_PATTERN)) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                } else {
                    map.clear();
                    map.put("phone", phoneNum_editText.getText().toString());
                    baseActivity.netRequest(this, map, "http://203.0.113.10:8082/api/sendsms", 1);
                    // The label is disabled as soon as the request is sent, without waiting for
                    // the reply, and stays so until the handler receives 0.
                    identifyCode_textView.setClickable(false);
                    identifyCode_textView.setBackgroundColor(getResources().getColor(R.color.gray));
                    getIdentifyCode();
                }
                break;
            //确认修改
            case R.id.confirm_button:
                if (!phoneNum_editText.getText().toString().matches(PHONE_PATTERN)) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                } else if (identifyCode_editText.getText().toString().length() != 6) {
                    identifyCode_editText.setText("");
                    identifyCode_editText.setFocusable(true);
                    identifyCode_editText.setFocusableInTouchMode(true);
                    identifyCode_editText.requestFocus();
                    Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
                } else if ((password_editText.getText().toString().length() < 6)
                        | (password_editText.getText().toString().length() > 16)) {
                    // Reached when the new password is shorter than 6 or longer than 16
                    // characters; for example 5 is refused, while 6 and 16 pass.
                    Toast.makeText(this, "密码长度应为6-16位", Toast.LENGTH_LONG).show();
                } else if (!password_editText.getText().toString().equals(passwordCon_editText.getText().toString())) {
                    // On a mismatch both password fields are cleared, not just the confirmation,
                    // and focus goes to the first.
                    password_editText.setText("");
                    passwordCon_editText.setText("");
                    password_editText.setFocusable(true);
                    password_editText.setFocusableInTouchMode(true);
                    password_editText.requestFocus();
                    Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                } else {
                    // The guard avoids calling show() on a dialog that is already up, for example
                    // after a second tap before the reply arrives.
                    if(!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    map.clear();
                    map.put("phone", phoneNum_editText.getText().toString());
                    map.put("verifycode", identifyCode_editText.getText().toString());
                    map.put("password", password_editText.getText().toString());
                    map.put("confirm", passwordCon_editText.getText().toString());
                    // Code 2 routes the reply to the password-change branch of result().
                    baseActivity.netRequest(this, map, "http://203.0.113.10:8082/api/changePassword", 2);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 方法
     * 功能：处理网络请求结果
     * 参数：String result,int netRequestCode
     * 返回值：void
     */
    @Override
    public void result(String result, int netRequestCode) {
        // Dismissed for every reply, including the SMS reply, which never showed it.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        switch (netRequestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString returns the value as text even when the server sends the number
                    // 200, so the comparison is made against "200".
                    if (jsonObject.getString("code").toString().equals("200")) {
                        Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
                        SharePreferencesUtil.putValue(this, "phoneNum", phoneNum_editText.getText().toString());
                        // The phone number is kept for later use, and the password entry is
                        // overwritten with an empty string.
                        SharePreferencesUtil.putValue(this, "password", "");//密码不保存在本机
                        finish();
                    } else
                        Toast.makeText(this, jsonObject.getString("message").toString(), Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks "code" or "message", ends here with only
                    // a stack trace; the page stays open.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
