/*
 * A form for adding or editing a delivery address. Choosing an area or a community takes a server
 * round trip: onClick sends request code 1 or 2 through BaseActivity, result parses the reply, and
 * choose shows a list dialog. A pick in that dialog fills areaId, or houseId, residential and
 * marketId. save validates the fields and posts them with code 3, and a successful save returns
 * RESULT_OK. In edit mode the intent extras prefill the form, and addressId is sent along with the
 * other fields.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.NetURL;
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或编辑收货地址
 */
public class MyAddressAdd extends Activity implements BaseActivity.DealWithResult, View.OnClickListener {
    private BaseActivity baseActivity;
    /**
     * A reused parameter map that is cleared before each request.
     */
    private Map<String, String> map;

    EditText name_editText;
    EditText phone_editText;
    EditText address_editText;
    TextView area_textView;
    TextView house_textView;

    String addressId;//编辑时的地址ID
    String areaId = "";//选择的地区
    String houseId = "";//选择的小区
    /**
     * The community name and its market id, set together with houseId from the community list.
     */
    String residential = "";
    String marketId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaddressadd_layout);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();

        name_editText = findViewById(R.id.name_editText);
        phone_editText = findViewById(R.id.phone_editText);
        address_editText = findViewById(R.id.address_editText);
        area_textView = findViewById(R.id.area_textView);
        house_textView = findViewById(R.id.house_textView);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.save_button).setOnClickListener(this);
        area_textView.setOnClickListener(this);
        house_textView.setOnClickListener(this);
        if ("edit".equals(getIntent().getStringExtra("SIGN"))) {//编辑：填入原来的地址
            name_editText.setText(getIntent().getStringExtra("name"));
            phone_editText.setText(getIntent().getStringExtra("phone"));
            area_textView.setText(getIntent().getStringExtra("addressArea"));
            // In edit mode areaId stays empty, so choosing a community again requires choosing the
            // area first.
            houseId = getIntent().getStringExtra("house_id");
            residential = getIntent().getStringExtra("residential");
            marketId = getIntent().getStringExtra("market_id");
            house_textView.setText(residential);
            address_editText.setText(getIntent().getStringExtra("address"));
            // A non-null addressId makes save add an id parameter.
            addressId = getIntent().getStringExtra("id");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.area_textView://选择地区
                map.clear();
                baseActivity.netRequest(this, map, NetURL.GetAreaNetURL, 1);
                break;
            case R.id.house_textView://选择该地区的小区
                // The community list is fetched per area, so an area must be chosen first.
                if (areaId.equals("")) {
                    Toast.makeText(this, "请先选择地区", Toast.LENGTH_LONG).show();
                } else {
                    map.clear();
                    map.put("area_id", areaId);
                    baseActivity.netRequest(this, map, NetURL.GetHouseNetURL, 2);
                }
                break;
            case R.id.save_button:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        String name = name_editText.getText().toString().trim();
        String phone = phone_editText.getText().toString().trim();
        String detail = address_editText.getText().toString().trim();
        // The area check reads the displayed text, which in edit mode comes from the intent rather
        // than from areaId.
        if (name.equals("") || phone.equals("") || area_textView.getText().length() == 0 || houseId.equals("") || detail.equals("")) {
            Toast.makeText(this, "请填写完整的地址信息", Toast.LENGTH_LONG).show();
        } else if (!phone.matches(LoginActivity.PHONE_PATTERN)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else {
            map.clear();
            map.put("user_id", SharePreferencesUtil.getValue(this, "userId", ""));
            map.put("accepter", name);
            map.put("telphone", phone);
            map.put("address", area_textView.getText().toString());
            map.put("house_id", houseId);
            map.put("residential", residential);
            map.put("market_id", marketId);
            map.put("address_detail", detail);
            // Only edit mode sets addressId, so only edits send id.
            if (addressId != null) {
                map.put("id", addressId);
            }
            baseActivity.netRequest(this, map, NetURL.MyAddressAddNetURL, 3);
        }
    }

    @Override
    public void result(String result, int netRequestCode) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Any code other than "200" shows the server message, whichever request it answers.
            if (!jsonObject.getString("code").equals("200")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            } else if (netRequestCode == 3) {
                Toast.makeText(this, "已保存", Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            } else {
                // Codes 1 and 2 both carry a data array of options, which choose displays.
                choose(jsonObject.getJSONArray("data"), netRequestCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 在服务器给出的地区(1)或小区(2)列表中选择 */
    private void choose(final JSONArray jsonArray, final int netRequestCode) throws JSONException {
        String[] items = new String[jsonArray.length()];
        for (int i = 0; i < items.length; i++) {
            // Areas are listed by their name field, communities by their residential field.
            items[i] = jsonArray.getJSONObject(i).getString(netRequestCode == 1 ? "name" : "residential");
        }
        new AlertDialog.Builder(this).setTitle(netRequestCode == 1 ? "选择地区" : "选择小区").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject item = jsonArray.getJSONObject(which);
                    if (netRequestCode == 1) {
                        areaId = item.getString("id");
                        area_textView.setText(item.getString("name"));
                        houseId = residential = marketId = "";//换了地区，小区要重新选择
                    } else {
                        houseId = item.getString("id");
                        residential = item.getString("residential");
                        marketId = item.getString("market_id");
                    }
                    // After an area pick, residential was just cleared, so this empties the
                    // community label; after a community pick it shows the new name.
                    house_textView.setText(residential);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }
}
