/*
 * Shows a rider on the AMap 2D map view. onCreate sets up the map, shows the rider's phone from
 * the intent (tapping it opens the dialer), and requests the location for the riderId extra with
 * code 1. result parses the lat and lng strings from the data object, adds a marker with the
 * rider's username, opens its info window, and centres the camera at zoom 15. The activity's
 * onCreate, onResume, onPause and onDestroy are forwarded to the MapView.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.NetURL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑手位置：按骑手ID请求位置，在地图上标出，可拨打骑手电话
 **/
public class RiderLocation extends Activity implements BaseActivity.DealWithResult {
    LinearLayout back_layout;
    TextView riderPhone_textView;
    MapView mapView;
    AMap aMap;
    Marker marker;
    BaseActivity baseActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riderlocation_layout);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        mapView = findViewById(R.id.mapView);
        // The MapView must receive onCreate with the saved state before the map is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        riderPhone_textView = findViewById(R.id.riderPhone_textView);
        riderPhone_textView.setText(getIntent().getStringExtra("riderPhone"));
        riderPhone_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission; the number is read from the label.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + riderPhone_textView.getText())));
            }
        });
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        Map<String, String> map = new HashMap<>();
        map.put("rider_id", getIntent().getStringExtra("riderId"));
        // Sent once from onCreate; result draws the marker when the reply arrives.
        baseActivity.netRequest(this, map, NetURL.RiderLocationNetURL, 1);
    }

    @Override
    public void result(String result, int netRequestCode) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A non-200 code, including the "-1" that BaseActivity builds for network errors,
            // shows the message and leaves the map without a marker.
            if (!jsonObject.getString("code").equals("200")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject rider = jsonObject.getJSONObject("data");
            // lat and lng arrive as strings and are parsed to doubles; LatLng takes latitude
            // first.
            LatLng position = new LatLng(Double.parseDouble(rider.getString("lat")), Double.parseDouble(rider.getString("lng")));
            marker = aMap.addMarker(new MarkerOptions().position(position).title("骑手：").snippet(rider.getString("username"))
                    .icon(BitmapDescriptorFactory.defaultMarker()));
            marker.showInfoWindow();
            // moveCamera jumps to the rider at zoom 15 without animation.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction so the map view releases its resources.
        mapView.onDestroy();
    }
}
