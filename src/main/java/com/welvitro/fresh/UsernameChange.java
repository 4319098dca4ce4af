/*
 * Edits the user's display name: the box starts with the "username" intent extra, and on confirm
 * the text is checked against the stored "username" preference before being sent with the stored
 * phone number. The reply arrives in result() under request code 1; on a "200" code the new name
 * is written to preferences and the screen closes, otherwise the server's message is shown. A
 * loading dialog is shown while the request runs and dismissed when any reply arrives.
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
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UsernameChange extends Activity implements BaseActivity.DealWithResult{
    LinearLayout back_layout;
    EditText userName_editText;
    Button confirm_button;
    private BaseActivity baseActivity;
    private Map<String,String> map;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.usernamechange_layout);
        Window window=this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.baseActivity=new BaseActivity();
        // Registers this activity so replies to netRequest are delivered to result().
        baseActivity.setDealWithResult(this);
        map=new HashMap<String,String>();
        this.initialization();
    }

    private void initialization(){
        loadingDialog = LoadingDialog.showDialog(this);
        back_layout=(LinearLayout)this.findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsernameChange.this.finish();
            }
        });
        userName_editText=(EditText)this.findViewById(R.id.userName_editText);
        confirm_button=(Button)this.findViewById(R.id.confirm_button);
        if(this.getIntent().getStringExtra("username")!=null){
            userName_editText.setText(this.getIntent().getStringExtra("username"));
        }
        // 将光标移到最后
        userName_editText.setSelection(userName_editText.getText().toString().length());
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userName_editText.getText().toString().equals("")){
                    Toast.makeText(UsernameChange.this,"请输入修改名称",Toast.LENGTH_LONG).show();
                }else{
                    // The comparison is against the saved preference, not the intent extra; typing
                    // back the stored name sends no request.
                    if(userName_editText.getText().toString().equals(SharePreferencesUtil.getValue(UsernameChange.this,"username",""))){
                        Toast.makeText(UsernameChange.this,"您未做任何修改",Toast.LENGTH_LONG).show();
                    }else{
                        if(!loadingDialog.isShowing()){
                            loadingDialog.show();
                        }
                        map.clear();
                        // The phone number stored in preferences identifies the account to rename.
                        map.put("phone",SharePreferencesUtil.getValue(UsernameChange.this,"phoneNum",""));
                        map.put("username",userName_editText.getText().toString());
                        baseActivity.netRequest(UsernameChange.this,map,"http://203.0.113.10:8082/api/changeUsername",1);
                    }
                }
            }
        });
    }

    @Override
    public void result(String message, int netRequestCode) {
        // Dismissed before any parsing so the dialog closes on success, server error and
        // unparseable reply alike.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        switch (netRequestCode){
            case 1:
                try {
                    JSONObject jsonObject=new JSONObject(message);
                    if(jsonObject.getString("code").equals("200")){
                        Toast.makeText(this,"修改成功",Toast.LENGTH_LONG).show();
                        // The preference is updated only after success, keeping the check at the
                        // confirm button in step with the server.
                        SharePreferencesUtil.putValue(this,"username",userName_editText.getText().toString());
                        this.finish();
                    }else{
                        Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks "code" ends here with a generic
                    // failure toast, and the screen stays open.
                    e.printStackTrace();
                    Toast.makeText(this,"修改失败",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
