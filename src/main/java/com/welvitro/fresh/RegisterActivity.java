/*
 * A registration screen. Tapping the code label validates the phone, requests an SMS code with
 * request code 1, disables the label, and starts a 60-second countdown thread that reports each
 * second to handler on the main thread. Confirm checks the phone, a 6-character code, a 6 to 16
 * character password and a matching confirmation, then posts with code 2. result ignores replies
 * other than code 2, shows the server message, and closes the screen when the code is "200".
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.NetURL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity implements BaseActivity.DealWithResult, View.OnClickListener {
    private BaseActivity baseActivity;
    private Map<String, String> map;

    EditText phoneNum_editText;
    EditText identifyCode_editText;
    EditText password_editText;
    EditText passwordCon_editText;
    TextView identifyCode_textView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();

        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.confirm_button).setOnClickListener(this);
        phoneNum_editText = findViewById(R.id.phoneNum_editText);
        identifyCode_editText = findViewById(R.id.identifyCode_editText);
        password_editText = findViewById(R.id.password_editText);
        passwordCon_editText = findViewById(R.id.passwordCon_editText);
        identifyCode_textView = findViewById(R.id.identifyCode_textView);
        identifyCode_textView.setOnClickListener(this);
    }

    /** 显示验证码倒计时 */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message's what field carries the count. what=0 re-enables the label; any other
            // value shows what-1 seconds, e.g. what=60 shows 59.
            if (msg.what == 0) {
                identifyCode_textView.setClickable(true);
                identifyCode_textView.setBackgroundColor(getResources().getColor(R.color.blue));
                identifyCode_textView.setText("重新获取");
            } else {
                // Here what runs from 60 down to 1, so the label counts from 59 down to 0.
                identifyCode_textView.setText("倒计时 " + (msg.what - 1) + " 秒");
            }
        }
    };

    private void getIdentifyCode() {
        // Sleeping on a background thread keeps the UI responsive; the label updates go through
        // handler because views may only be touched on the main thread.
        new Thread() {
            public void run() {
                // Sends 61 messages, one per second. Values 60 through 1 update the countdown, and
                // the final 0 re-enables the label about 60 seconds after the tap.
                for (int i = 60; i >= 0; i--) {
                    handler.sendEmptyMessage(i);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Both fields are read up front, whichever button was tapped.
        String phone = phoneNum_editText.getText().toString();
        String password = password_editText.getText().toString();
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.identifyCode_textView://获取验证码
                if (!phone.matches(LoginActivity.PHONE_PATTERN)) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                } else {
                    map.clear();
                    map.put("phone", phone);
                    baseActivity.netRequest(this, map, NetURL.GetIdentifyCodeNetURL, 1);
                    // The label is disabled before the countdown starts, so repeated taps cannot
                    // start overlapping requests and timers until what=0 re-enables it.
                    identifyCode_textView.setClickable(false);
                    identifyCode_textView.setBackgroundColor(getResources().getColor(R.color.gray));
                    getIdentifyCode();
                }
                break;
            case R.id.confirm_button://注册
                if (!phone.matches(LoginActivity.PHONE_PATTERN)) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                } else if (identifyCode_editText.getText().toString().length() != 6) {
                    Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
                } else if (password.length() < 6 | password.length() > 16) {
                    Toast.makeText(this, "密码长度应为6-16位", Toast.LENGTH_LONG).show();
                } else if (!password.equals(passwordCon_editText.getText().toString())) {
                    // On a mismatch only the confirmation field is cleared; the password stays.
                    passwordCon_editText.setText("");
                    Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                } else {
                    map.clear();
                    map.put("phone", phone);
                    map.put("verifycode", identifyCode_editText.getText().toString());
                    map.put("password", password);
                    map.put("confirm", passwordCon_editText.getText().toString());
                    baseActivity.netRequest(this, map, NetURL.RegisterNetURL, 2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void result(String result, int netRequestCode) {
        // The code request (1) gets no feedback here; only the registration reply is handled.
        if (netRequestCode != 2) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            // The message is shown on success and on failure; the screen closes only on "200".
            if (jsonObject.getString("code").equals("200")) {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
