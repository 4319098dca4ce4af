/*
 * Logs a user in with a phone number and password, filling the phone field from SharedPreferences
 * when the screen opens. The login click checks the phone pattern and a 6 to 16 character
 * password, then sends request code 1 through the BaseActivity helper. On code 200, result stores
 * the user's fields and sets loginState true, which GoodsDetails checks before it collects or adds
 * to cart, then closes this screen. On any other code it clears the inputs and every stored
 * session value.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements BaseActivity.DealWithResult, View.OnClickListener{

    EditText phoneNum_editText;
    EditText password_editText;
    TextView register_textView;
    TextView passwordChange_textView;
    Button loginButton;
    /**
     * matches needs the whole input to fit: 11 digits, a leading 1 and a second digit of 3, 4, 5,
     * 7 or 8. For example, 13812345678 passes and 12812345678 fails.
     */
    public static final String PHONE_PATTERN = "[1][34578]\\d{9}";
    private Map<String, String> map;
    private BaseActivity baseActivity;
    Intent intent;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // 布局延伸到状态栏下，并使状态栏图标和文字颜色变为深色
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        initialization();
    }

    private void initialization() {
        loadingDialog = LoadingDialog.showDialog(this);
        phoneNum_editText = (EditText) findViewById(R.id.phoneNum_editText);
        password_editText = (EditText) findViewById(R.id.password_editText);
        register_textView = (TextView) findViewById(R.id.register_textView);
        passwordChange_textView = (TextView) findViewById(R.id.passwordChange_textView);
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        register_textView.setOnClickListener(this);
        passwordChange_textView.setOnClickListener(this);
        // The phone number is restored from the last successful login. result always stores an
        // empty password, so the password field usually starts empty.
        phoneNum_editText.setText(SharePreferencesUtil.getValue(this, "phoneNum", ""));
        password_editText.setText(SharePreferencesUtil.getValue(this, "password", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginButton://登录
                if (!phoneNum_editText.getText().toString().matches(PHONE_PATTERN)) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                } else if (password_editText.getText().toString().length() < 6 | password_editText.getText().toString().length()>16) {
                    Toast.makeText(this, "密码长度应为6-16位", Toast.LENGTH_LONG).show();
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    map.clear();
                    map.put("phone", phoneNum_editText.getText().toString());
                    map.put("password", password_editText.getText().toString());
                    // Request code 1 is the only code that result handles.
                    baseActivity.netRequest(this, map, "http://203.0.113.10:8082/api/login", 1);
                }
                break;
            case R.id.register_textView://注册
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.passwordChange_textView://更改密码
                intent = new Intent(this, PasswordChange.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void result(String netData,int netRequestCode) {
        // The dialog is dismissed first, so it closes whatever the response holds.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        switch (netRequestCode) {
            case 1://登录
                try {
                    JSONObject jsonObject = new JSONObject(netData);
                    if (jsonObject.getString("code").equals("200")) {

                        SharePreferencesUtil.putValue(LoginActivity.this, "phoneNum", phoneNum_editText.getText().toString());
                        SharePreferencesUtil.putValue(LoginActivity.this, "password", "");//密码不保存在本机
                        // userId becomes the user key that GoodsDetails sends in its collect and
                        // add-to-cart requests.
                        SharePreferencesUtil.putValue(this, "userId", jsonObject.getJSONObject("data").getString("id"));
                        // Android's getString returns the text null for a JSON null, so in that
                        // case the phone number is stored as the username.
                        if(!jsonObject.getJSONObject("data").getString("username").toString().equals("null")){
                            SharePreferencesUtil.putValue(this,  "username",jsonObject.getJSONObject("data").getString("username"));
                        }else {
                            SharePreferencesUtil.putValue(this,  "username", phoneNum_editText.getText().toString());
                        }
                        // free_freigh equal to 0 stores isFirstOrder true; any other value stores
                        // false.
                        if (jsonObject.getJSONObject("data").getString("free_freigh").equals("0")) {
                            SharePreferencesUtil.putValue(this, "isFirstOrder", true);
                        } else {
                            SharePreferencesUtil.putValue(this, "isFirstOrder", false);
                        }
                        SharePreferencesUtil.putValue(this, "headImage", jsonObject.getJSONObject("data").getString("head_image"));
                        SharePreferencesUtil.putValue(this, "loginState", true);
                        Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(this, jsonObject.getString("message").toString(), Toast.LENGTH_LONG).show();
                        // The inputs are cleared and focus moves to the phone field so the user
                        // can type again at once.
                        phoneNum_editText.setText("");
                        password_editText.setText("");
                        phoneNum_editText.setFocusable(true);
                        phoneNum_editText.setFocusableInTouchMode(true);
                        phoneNum_editText.requestFocus();
                        //清除登录信息
                        SharePreferencesUtil.putValue(LoginActivity.this, "phoneNum", "");
                        SharePreferencesUtil.putValue(LoginActivity.this, "password", "");
                        SharePreferencesUtil.putValue(this, "userId", "");
                        SharePreferencesUtil.putValue(this, "username","");
                        SharePreferencesUtil.putValue(this, "headImage", "");
                        // With loginState false, GoodsDetails sends the user back here before it
                        // makes any collect or add-to-cart request.
                        SharePreferencesUtil.putValue(this, "loginState", false);
                        SharePreferencesUtil.putValue(this, "isFirstOrder", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
