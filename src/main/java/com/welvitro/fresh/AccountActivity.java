/*
 * Edits the two payout account names kept in shared preferences and sends them to the server.
 * initView pre-fills the fields from the stored "aLiPay" and "weChat" values. confirm picks a
 * request code from which fields are filled and passes the map to baseActivity.netRequest. result
 * then branches on that same code to decide which preference keys to overwrite. The activity
 * registers itself as the DealWithResult callback before initView runs, so replies reach result().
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
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*  说明:设置界面-修改账号
* */
public class AccountActivity extends Activity implements BaseActivity.DealWithResult{

    EditText aLiPay_editText,weChat_editText;
    LinearLayout back_layout;
    BaseActivity baseActivity;
    /**
     * Request parameters are reused for every submit and cleared first, so a key such as "alipay"
     * from an earlier attempt is not sent again in a later one.
     */
    Map<String,String>map;
    Button confirmButton;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountactivity_layout);
        Window window = getWindow();
        // This flag is required for setStatusBarColor to take effect, and the light-status-bar
        // flag then draws dark icons so they stay visible on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        initView();
    }
    private void initView(){
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aLiPay_editText = (EditText) findViewById(R.id.aLiPay_editText);
        weChat_editText = (EditText) findViewById(R.id.weChat_editText);
        confirmButton = (Button) findViewById(R.id.confirmButton);
        // Missing keys fall back to an empty string, which confirm treats as an unfilled field.
        aLiPay_editText.setText(SharePreferencesUtil.getValue(this,"aLiPay",""));
        weChat_editText.setText(SharePreferencesUtil.getValue(this,"weChat",""));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }
    /**
     * Maps the filled fields to a request code. If both are empty, it shows a toast and sends
     * nothing. If only weChat is filled, it sends wx_user with code 3. If only aLiPay is filled,
     * it sends alipay with code 2. If both are filled, it sends both with code 1. Every request
     * carries the stored "phoneNum" as phone.
     */
    private void confirm(){
        if(aLiPay_editText.getText().toString().equals("")){
            if(weChat_editText.getText().toString().equals("")){
                Toast.makeText(this,"支付宝或微信不能为空",Toast.LENGTH_LONG).show();
            }else{
                map.clear();
                map.put("phone",SharePreferencesUtil.getValue(this,"phoneNum",""));
                map.put("wx_user",weChat_editText.getText().toString());
                baseActivity.netRequest(this,map,"http://203.0.113.10:8082/api/changeUsername",3);
            }
        }else if(weChat_editText.getText().toString().equals("")){
            map.clear();
            map.put("phone",SharePreferencesUtil.getValue(this,"phoneNum",""));
            map.put("alipay",aLiPay_editText.getText().toString());
            baseActivity.netRequest(this,map,"http://203.0.113.10:8082/api/changeUsername",2);
        }else {
            map.clear();
            map.put("phone",SharePreferencesUtil.getValue(this,"phoneNum",""));
            map.put("alipay",aLiPay_editText.getText().toString());
            map.put("wx_user",weChat_editText.getText().toString());
            baseActivity.netRequest(this,map,"http://203.0.113.10:8082/api/changeUsername",1);
        }
    }
    @Override
    public void result(String result, int netRequestCode) {
        switch (netRequestCode){
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("code").equals("200")){
                        // Stores the text in the fields at reply time, marks each account as set,
                        // then closes the screen.
                        SharePreferencesUtil.putValue(this,"aLiPay",aLiPay_editText.getText().toString());
                        SharePreferencesUtil.putValue(this,"aLiPayState",true);
                        SharePreferencesUtil.putValue(this,"weChat",weChat_editText.getText().toString());
                        SharePreferencesUtil.putValue(this,"weChatState",true);
                        Toast.makeText(this,"修改成功",Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks "code" or "message", lands here and
                    // shows a failure toast.
                    e.printStackTrace();
                    Toast.makeText(this,"修改失败",Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("code").equals("200")){
                        // Code 2 sent only the aLiPay name, so only its key and state flag are
                        // updated, and the weChat entries stay as they were.
                        SharePreferencesUtil.putValue(this,"aLiPay",aLiPay_editText.getText().toString());
                        SharePreferencesUtil.putValue(this,"aLiPayState",true);
                        Toast.makeText(this,"修改成功",Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("code").equals("200")){
                        // Mirror of code 2 for the weChat name alone.
                        SharePreferencesUtil.putValue(this,"weChat",weChat_editText.getText().toString());
                        SharePreferencesUtil.putValue(this,"weChatState",true);
                        Toast.makeText(this,"修改成功",Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
        }
    }
}
