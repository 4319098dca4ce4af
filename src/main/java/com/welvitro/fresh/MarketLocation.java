/*
 * Lets the user pick a market from a server list shown both as map markers and as list rows.
 * onCreate requests the list with code 1; result() parses it, adds one marker per market and
 * starts a single location fix, and the location listener stores each market's distance, sorts the
 * list nearest first and pre-selects the nearest. A row tap changes the selection, and the select
 * text saves the chosen name, id, longitude, latitude and marketState to preferences and closes
 * the screen. The MapView gets each activity lifecycle call forwarded to it.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.MarketBean;
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农贸市场地址选择
 **/
public class MarketLocation extends Activity implements BaseActivity.DealWithResult {
    LinearLayout back_layout;
    TextView select_textView;
    TextView market_textView;
    ListView market_listView;

    /**
     * 高德地图参数
     **/
    MapView mapView;
    AMap aMap;
    MarketAdapter adapter;
    BaseActivity baseActivity;
    /**
     * Rebuilt for every market in result(); the field only carries it between the steps that
     * configure one marker.
     */
    MarkerOptions markerOption;

    /**
     * The adapter holds this same list object, so clearing, filling and sorting it here changes
     * the rows after notifyDataSetChanged, and row positions index straight into it.
     */
    List<MarketBean> beanList;
    /**
     * The current selection, set by a row tap or by the nearest-market pre-selection, and saved
     * when the select text is tapped.
     */
    String marketName;
    String marketId;
    String marketLon;//经度
    String marketLat;//纬度

    /**高德地图定位**/
    public AMapLocationClient mapClient = null;
    public AMapLocationClientOption mapOption = null;

    private com.welvitro.myutils.LoadingDialog loadingDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marketlocation_layout);
        Window window = getWindow();
        // White status bar with the light-status-bar flag so the system icons are drawn dark on
        // it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        mapView = findViewById(R.id.mapView);
        // The map view receives onCreate with the saved state before its map is fetched; the
        // lifecycle methods at the end forward to it in the same way.
        mapView.onCreate(savedInstanceState);
        if(aMap==null){
            aMap = mapView.getMap();
        }
        baseActivity = new BaseActivity();
        // BaseActivity serves only as a request helper; this activity must be registered as the
        // result handler before netRequest so the response reaches result().
        baseActivity.setDealWithResult(this);
        beanList = new ArrayList<>();
        // Must run before the dialog check below, since initialization() is what creates
        // loadingDialog.
        initialization();
        // The dialog stays up through the request and the location fix; it is dismissed in the
        // location listener, or in result() when the list is empty or fails to parse.
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        // Request code 1 selects the market-list branch in result().
        baseActivity.netRequest(this,"http://203.0.113.1:8082/api/shop/markets",1);
    }

    /**
     * 初始化控件
     **/
    private void initialization() {
        loadingDialog = LoadingDialog.showDialog(this);
        back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        select_textView = findViewById(R.id.select_textView);
        market_textView = findViewById(R.id.market_textView);
        select_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text stays empty until a market is chosen by a row tap or by the location
                // pre-selection.
                boolean isEmpty = market_textView.getText().toString().equals("");
                if (market_textView.getText().toString() == null | isEmpty) {
                    Toast.makeText(MarketLocation.this, "请选择", Toast.LENGTH_LONG).show();
                } else {
                    SharePreferencesUtil.putValue(MarketLocation.this, "marketName", marketName);
                    SharePreferencesUtil.putValue(MarketLocation.this, "marketId", marketId);
                    SharePreferencesUtil.putValue(MarketLocation.this, "marketLon", marketLon);
                    SharePreferencesUtil.putValue(MarketLocation.this, "marketLat", marketLat);
                    SharePreferencesUtil.putValue(MarketLocation.this, "marketState", true);
                    finish();
                }
            }
        });
        market_listView = findViewById(R.id.market_listView);
        adapter = new MarketAdapter(this, beanList);
        market_listView.setAdapter(adapter);
        market_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes beanList directly because the adapter renders the same
                // list, and each bean holds the marker made for it in result(); parseDouble throws
                // NumberFormatException for non-numeric coordinates.
                beanList.get(position).getMarker().showInfoWindow();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.parseDouble(beanList.get(position).getMarketLat()), Double.parseDouble(beanList.get(position).getMarketLon()))));
                marketName = beanList.get(position).getMarketName();
                marketId = beanList.get(position).getMarketId();
                marketLon = beanList.get(position).getMarketLon();
                marketLat = beanList.get(position).getMarketLat();
                market_textView.setText(marketName);
            }
        });
        /*****初始化高德地图定位*****/
        mapClient = new AMapLocationClient(this);
        //设置定位回调监听
        mapClient.setLocationListener(mapListener);
        //初始化AMapLocationClientOption对象
        mapOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A single fix is enough, since the listener uses it once to rank the markets; with the
        // cache off the fix is not a stored one.
        mapOption.setOnceLocation(true);//单次定位
        mapOption.setHttpTimeOut(60000);//设置网络请求超时时间为60s
        mapOption.setLocationCacheEnable(false);//关闭定位缓存
        //给定位客户端对象设置定位参数
        mapClient.setLocationOption(mapOption);
    }

    /***
     *高德定位监听
     **/
    public AMapLocationListener mapListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation mapLocation) {
            // Dismissed on every callback, success or not, ending the loading that began in
            // onCreate.
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            if (mapLocation != null) {
                if (mapLocation.getErrorCode() == 0) {
                    //计算市场和我直接的距离
                    for (int i = 0; i < beanList.size(); i++) {
                        // Distance from the fix to each market in meters, truncated to int and
                        // stored as text; e.g. 1234.7 m becomes "1234". The comparator below
                        // parses these back to ints, so "900" sorts before "1234", which a plain
                        // string order would not do.
                        beanList.get(i).setMarketDis(String.valueOf((int)AMapUtils.calculateLineDistance(new LatLng(mapLocation.getLatitude(),mapLocation.getLongitude()),new LatLng(Double.parseDouble(beanList.get(i).getMarketLat()),Double.parseDouble(beanList.get(i).getMarketLon())))));
                    }
                    //对集合进行升序排序
                    beanList.sort(new Comparator<MarketBean>() {
                        @Override
                        public int compare(MarketBean o1, MarketBean o2) {
                            return Integer.compare(Integer.parseInt(o1.getMarketDis()), Integer.parseInt(o2.getMarketDis()));
                        }
                    });
                    adapter.notifyDataSetChanged();
                    //移动到市场
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
                    // Location is only started from result() after at least one market was parsed,
                    // so index 0 here holds the nearest market.
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.parseDouble(beanList.get(0).getMarketLat()), Double.parseDouble(beanList.get(0).getMarketLon()))));
                    beanList.get(0).getMarker().showInfoWindow();
                    marketName = beanList.get(0).getMarketName();
                    marketId = beanList.get(0).getMarketId();
                    marketLon = beanList.get(0).getMarketLon();
                    marketLat = beanList.get(0).getMarketLat();
                    market_textView.setText(marketName);

                } else {
                    // On a location error the list still shows, but without distances, since none
                    // were set.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MarketLocation.this,"获取定位失败",Toast.LENGTH_LONG).show();
                }
            }

        }
    };

    /**
     * 接收网络数据
     **/
    @Override
    public void result(String result, int netRequestCode) {
        switch (netRequestCode) {
            case 1://获取市场列表
                try {
                    // The response is a JSON object whose data array holds one object per market
                    // with name, adder, id, lat and lng.
                    JSONObject jsonObject = new JSONObject(result);
                    // Old beans and all map overlays are cleared first, so a repeated response
                    // adds no duplicate rows or markers.
                    beanList.clear();
                    aMap.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            MarketBean marketBean = new MarketBean();
                            marketBean.setMarketName(jsonObject1.getString("name"));
                            marketBean.setMarketAddress(jsonObject1.getString("adder"));
                            marketBean.setMarketId(jsonObject1.getString("id"));
                            marketBean.setMarketLat(jsonObject1.getString("lat"));
                            marketBean.setMarketLon(jsonObject1.getString("lng"));
                            /**标记覆盖物**/
                            markerOption = new MarkerOptions();
                            markerOption.position(new LatLng(Double.parseDouble(marketBean.getMarketLat()), Double.parseDouble(marketBean.getMarketLon())));
                            markerOption.title("农贸市场：").snippet(marketBean.getMarketName());
                            markerOption.draggable(false);
                            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.mylocation)));
                            // addMarker returns the marker placed on the map; keeping it on the
                            // bean lets a row tap or the pre-selection open that marker's info
                            // window.
                            marketBean.setMarker(aMap.addMarker(markerOption));
                            // The location fix is started only after the loop, so the listener
                            // finds every bean and its marker in place.
                            beanList.add(marketBean);
                        }
                        /***获取定位**/
                        mapClient.startLocation();
                    } else {
                        // An empty list ends loading here, because no location fix is requested
                        // and the listener will not run.
                        adapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                    }

                } catch (JSONException e) {
                    // A missing key or bad JSON stops the loop; beans and markers added before the
                    // failure remain, and loading ends here since no location fix is requested.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                }
                break;
        }
    }

    /**
     * 适配器
     **/
    class MarketAdapter extends BaseAdapter {
        Context context;
        List<MarketBean> beanList;

        public MarketAdapter(Context context, List<MarketBean> beanList) {
            this.context = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated and its text views cached in a ViewHolder tag only when
            // no recycled view is passed in.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.marketlocation_item, null);
                viewHolder.name_textView = convertView.findViewById(R.id.name_textView);
                viewHolder.location_textView = convertView.findViewById(R.id.location_textView);
                viewHolder.distance_textView = convertView.findViewById(R.id.distance_textView);
                viewHolder.m_textView = convertView.findViewById(R.id.m_textView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name_textView.setText(beanList.get(position).getMarketName());
            viewHolder.location_textView.setText(beanList.get(position).getMarketAddress());
            // String.valueOf turns a distance that was never set into "null", which hides the
            // distance and m_textView; recycled rows need the VISIBLE branch to show them again.
            if("null".equals(String.valueOf(beanList.get(position).getMarketDis()))){
                viewHolder.distance_textView.setVisibility(View.GONE);
                viewHolder.m_textView.setVisibility(View.GONE);
            }else {
                viewHolder.distance_textView.setVisibility(View.VISIBLE);
                viewHolder.m_textView.setVisibility(View.VISIBLE);
                viewHolder.distance_textView.setText(beanList.get(position).getMarketDis());
            }


            return convertView;
        }

        class ViewHolder {
            TextView name_textView;
            TextView location_textView;
            TextView distance_textView;
            TextView m_textView;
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
        // Releases the location client and then the map view when the screen is destroyed.
        mapClient.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state into the bundle it later gets back in onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
