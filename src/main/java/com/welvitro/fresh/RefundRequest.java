/*
 * Lets a user type a reason and request a refund for an order. The user and order ids come from
 * the launching intent's "userId" and "orderId" extras. An empty reason is refused locally;
 * otherwise the three values go out with request code 1. result() closes the page when the server
 * answers with code "200", and shows the server's message otherwise.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvitro.myutils.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款申请界面
 */
public class RefundRequest extends Activity implements BaseActivity.DealWithResult {
    BaseActivity baseActivity;
    /**
     * Reused for each submit and cleared first.
     */
    Map<String, String> map;

    /**
     * 布局文件控件种类
     */
    LinearLayout back_layout;
    EditText refund_editText;
    Button button;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refundrequest_layout);
        //沉浸式状态栏
        Window window = getWindow();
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
     * 功能：控件初始化
     * 参数：void
     * 返回值：void
     */
    private void initialization() {
        back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refund_editText = findViewById(R.id.refund_editText);
        button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is refused; a reason made of spaces is sent.
                if(refund_editText.getText().toString().equals("")){
                    Toast.makeText(RefundRequest.this, "理由不能为空", Toast.LENGTH_LONG).show();
                }else{
                    map.clear();
                    // getStringExtra returns null for an absent extra, so a missing id goes into
                    // the map as null.
                    map.put("user_id", getIntent().getStringExtra("userId"));
                    map.put("order_id", getIntent().getStringExtra("orderId"));
                    map.put("explain", refund_editText.getText().toString());
                    // Code 1 matches the only case handled in result().
                    baseActivity.netRequest(RefundRequest.this, map, "http://203.0.113.10:8082/api/order/member_refund", 1);
                }
            }
        });
    }

    /**
     * 方法
     * 功能：处理退款申请请求
     * 参数：String result,int netRequestCode
     * 返回值：void
     */
    @Override
    public void result(String result, int netRequestCode) {
        // No loading dialog is involved here, so nothing needs dismissing before the switch.
        switch (netRequestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(this, "已提交审核", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks "code" or "message", shows "提交失败" and
                    // keeps the page open so the user can submit again.
                    e.printStackTrace();
                    Toast.makeText(this, "提交失败", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
