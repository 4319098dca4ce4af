/*
 * Collects a feedback text and an optional contact entry and posts them through a BaseActivity
 * helper, which answers via the result callback. The submit listener checks the input, refills the
 * shared map and sends request code 1. result parses the JSON reply and closes the screen on code
 * "200". Otherwise it shows the server's message, or a failure toast if the reply cannot be
 * parsed.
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

public class Feedback extends Activity implements BaseActivity.DealWithResult {
    /* 返回 */
    LinearLayout back_layout;
    /* 提交按钮 */
    Button commitButton;
    /* 连接方式 */
    EditText connection_editText;
    /* 反馈意见 */
    EditText feedback_editText;
    /* 网络请求 */
    BaseActivity baseActivity;
    /* Map */
    Map<String ,String> map;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The helper is given this activity as its DealWithResult, which is how replies reach
        // result below. It must be set before any submit.
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        initialization();
    }


    /**
     * 初始化
     */
    private void initialization()
    {
        /* 返回 */
        back_layout = (LinearLayout)findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /* 反馈意见 */
        feedback_editText = (EditText)findViewById(R.id.feedback_editText);
        /* 连接方式 */
        connection_editText = (EditText)findViewById(R.id.connection_editText);
        /* 提交按钮 */
        commitButton = (Button)findViewById(R.id.commitButton);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty feedback is refused; text made only of spaces passes this
                // check and is sent.
                if(feedback_editText.getText().toString().equals(""))
                {
                    Toast.makeText(Feedback.this,"意见不能为空",Toast.LENGTH_LONG).show();
                }else
                {
                    // The map lives across submits, so it is cleared first. Otherwise a contact
                    // entered on an earlier try would still be sent as "title" after the field was
                    // emptied.
                    map.clear();
                    if(!connection_editText.getText().toString().equals(""))
                    {
                        // The contact goes under the key "title" and is left out entirely when the
                        // field is empty.
                        map.put("title",connection_editText.getText().toString());
                    }
                    map.put("content",feedback_editText.getText().toString());
                    // Code 1 tags this request so result can pick the matching branch.
                    baseActivity.netRequest(Feedback.this,map,"http://203.0.113.10:8082/api/feedback",1);
                }
            }
        });
    }

    @Override
    public void result(String result, int netRequestCode) {
        switch(netRequestCode)
        {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // code is read as a string and compared with "200". Any other value shows the
                    // server's message and keeps the screen open so the user can retry.
                    if(jsonObject.getString("code").equals("200"))
                    {
                        Toast.makeText(this,"提交成功",Toast.LENGTH_LONG).show();
                        finish();
                    }else
                    {
                        Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks code or message, ends up here and
                    // shows the generic failure toast.
                    e.printStackTrace();
                    Toast.makeText(this,"提交失败",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
