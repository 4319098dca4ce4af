/*
 * Shows the logged-in user's shopping cart grouped by store, with a running total and a checkout
 * button. Every server call goes through one BaseActivity helper, and the answer comes back in
 * result(). There, an integer code picks the handler: 1 reloads the cart, 2 and 4 confirm a delete
 * or a quantity change and then reload, 3 supplies a server-computed total, and 5 fills the market
 * picker. All requests share one parameter map that is cleared and refilled before each call. The
 * marketId field, kept in sync with shared preferences, scopes every cart load to one market when
 * it is non-empty.
 */
package com.welvitro.mainfragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.welvitro.fresh.GoodsDetails;
import com.welvitro.fresh.LoginActivity;
import com.welvitro.fresh.MyOrderWrite;
import com.welvitro.fresh.R;
import com.welvitro.fresh.ShopDetails;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.BaseBean;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.MarketBean;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myutils.ShopCarBean;
import com.welvitro.myview.CircleImageView;
import com.welvitro.myview.MyListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the result callback of its BaseActivity helper, so every netRequest issued
 * here ends in result(), identified by its request code.
 */
public class ShopCarFragment extends Fragment implements BaseActivity.DealWithResult {

    ShopCar_shopAdapter shopAdapter;
    /**
     * Store headers of the cart. The entry at index k belongs with the goods list at the same
     * index in listShopCar, and both lists are always cleared and filled together.
     */
    List<BaseBean> listBaseBean;
    /**
     * Goods per store, parallel to listBaseBean. The row adapter and the checkout intent both rely
     * on the two lists staying the same length.
     */
    List<List<ShopCarBean>> listShopCar;

    private BaseActivity baseActivity;
    /**
     * One parameter map reused by every request. Each caller clears it first, so keys from an
     * earlier request (for example product_id) never leak into the next one.
     */
    private Map<String, String> map;
    /**
     * Supplied by the host and shown around every request. result() dismisses it for the codes
     * that end a request chain, namely 1, 3 and 5.
     */
    private LoadingDialog loadingDialog;

    /**
     * Markets in the order the picker shows them. The picker's selected index is used directly as
     * an index into this list.
     */
    private List<MarketBean> marketBeanList;
    private OptionsPickerView pickerView;

    View view;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout market_layout;
    TextView market_textView;
    ListView shopCar_listView;
    Button settleAccounts_button;
    TextView account_textView;

    public ShopCarFragment(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All lists, the map and the helper are recreated on each view creation, so data from an
        // earlier view is dropped and reloaded by onStart.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.shopcar_layout, container, false);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        listBaseBean = new ArrayList<>();
        listShopCar = new ArrayList<>();
        marketBeanList = new ArrayList<>();

        initialization();

        return view;
    }

    /**
     * Market the cart is filtered by. The empty string means no market, and then the markets_id
     * parameter is left out of cart requests.
     */
    String marketId = "";

    /**
     * Finds the views, wires the refresh, checkout and market-picker listeners, and sizes the
     * status bar spacer. It must run after view is inflated.
     */
    private void initialization() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh issues the same cart reload (code 1) as onStart. Its spinner
                // is stopped at the top of result().
                map.clear();
                if (!marketId.equals("")) {
                    map.put("markets_id", marketId);
                }
                map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
                baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/mycar1", 1);
            }
        });

        market_layout = (RelativeLayout) view.findViewById(R.id.market_layout);
        market_textView = (TextView) view.findViewById(R.id.market_textView);
        settleAccounts_button = (Button) view.findViewById(R.id.settleAccounts_button);
        account_textView = (TextView) view.findViewById(R.id.account_textView);
        shopCar_listView = (ListView) view.findViewById(R.id.shopCar_listView);
        shopAdapter = new ShopCar_shopAdapter(getActivity(), listBaseBean, listShopCar);
        shopCar_listView.setAdapter(shopAdapter);

        // Checkout needs a logged-in user, a non-empty cart and a total of at least 20. The total
        // is read back from the text shown in account_textView.
        settleAccounts_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharePreferencesUtil.getValue(getActivity(), "loginState", false)) {
                    // listShopCar only holds stores that had at least one item, so size zero means
                    // the cart has no goods at all.
                    if (listShopCar.size() <= 0) {
                        Toast.makeText(getActivity(), "购物车居然是空的", Toast.LENGTH_LONG).show();
                    } else {
                        // Parses the displayed total. For example "28.50" passes the threshold,
                        // and "0" (logged out or empty) shows the minimum-order toast instead.
                        if (Double.parseDouble(account_textView.getText().toString()) >= 20) {
                            Intent intent = new Intent(getActivity(), MyOrderWrite.class);
                            intent.putExtra("marketId", marketId);
                            // The lists are passed as Serializable extras together with marketId,
                            // so the order screen gets the same grouping that the adapter shows.
                            intent.putExtra("BaseBean", (Serializable) listBaseBean);
                            intent.putExtra("ShopCar", (Serializable) listShopCar);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "满20起送", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (!SharePreferencesUtil.getValue(getActivity(), "loginState", false)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The picker is built once. Its listener reads marketBeanList, which result() case 5 fills
        // before calling show().
        pickerView = new OptionsPickerView.Builder(getActivity(), pickerViewListener).build();
        // Tapping the market bar while logged out opens login. Otherwise it fetches the user's
        // markets with code 5, and the picker opens only when that answer arrives.
        market_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SharePreferencesUtil.getValue(getActivity(), "loginState", false)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    map.clear();
                    map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
                    baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/car_markets", 5);
                }
            }
        });

        // Makes the spacer view as tall as the system status bar. It works with the transparent,
        // full-screen status bar set in onHiddenChanged, so content does not sit under the bar.
        View statusBar = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        // Changes the existing LayoutParams object in place. getStatusBarHeight yields 0 when the
        // system dimension is not found, which collapses the spacer.
        params.height = getStatusBarHeight();

    }

    /**
     * Reloads the cart every time the fragment starts. When logged out, only the total is reset
     * and the lists keep whatever they held.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!SharePreferencesUtil.getValue(getActivity(), "loginState", false)) {
            account_textView.setText("0");
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            map.clear();
            // Restores the saved market. With marketState set, the stored name and id are used and
            // the id filters the request. Otherwise the filter is cleared and the default label is
            // shown.
            if (SharePreferencesUtil.getValue(getActivity(), "marketState", false)) {
                market_textView.setText(SharePreferencesUtil.getValue(getActivity(), "marketName", "农贸市场"));
                marketId = SharePreferencesUtil.getValue(getActivity(), "marketId", "");
                map.put("markets_id", marketId);

            } else {
                marketId = "";
                market_textView.setText("农贸市场");
            }
            map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
            baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/mycar1", 1);
        }
    }

    /**
     * Called when the host switches tabs. On becoming visible it sets the status bar style and
     * reloads the cart, the same way onStart does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {//显示
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // Light status bar icons, with the layout extended under the bar. The statusBarView
            // spacer keeps the content below it.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Unlike onStart, the logged-out path here also empties both lists and refreshes the
            // adapter, so another user's items are not left on screen.
            if (!SharePreferencesUtil.getValue(getActivity(), "loginState", false)) {
                listBaseBean.clear();
                listShopCar.clear();
                shopAdapter.notifyDataSetChanged();
                account_textView.setText("0");
            } else {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                map.clear();
                if (SharePreferencesUtil.getValue(getActivity(), "marketState", false)) {
                    market_textView.setText(SharePreferencesUtil.getValue(getActivity(), "marketName", "农贸市场"));
                    marketId = SharePreferencesUtil.getValue(getActivity(), "marketId", "");
                    map.put("markets_id", marketId);

                } else {
                    marketId = "";
                    market_textView.setText("农贸市场");
                }
                map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
                baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/mycar1", 1);
            }
        }
    }

    /**
     * Looks up the platform dimension status_bar_height by name. It returns 0 when the identifier
     * is not found, because getIdentifier reports a missing resource as 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Single entry point for every server reply, dispatched on the request code given to
     * netRequest. Any refresh spinner is stopped first, whatever the code.
     */
    @Override
    public void result(String result, int netRequestCode) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        switch (netRequestCode) {
            // Cart reload. This rebuilds both parallel lists from data[], recomputes the total,
            // and falls back to a server total (code 3) when local parsing fails.
            case 1:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both lists are cleared before data[] is read, so a JSONException later in
                    // this block leaves them empty, and the catch then refreshes the adapter and
                    // shows 0.
                    listBaseBean.clear();
                    listShopCar.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            BaseBean baseBean = new BaseBean();
                            baseBean.setName(object.getString("store_name"));
                            baseBean.setShopID(object.getString("id"));
                            List<ShopCarBean> listShopCarBean = new ArrayList<ShopCarBean>();
                            JSONArray array = object.getJSONArray("sub");
                            // A store whose sub array is empty is skipped entirely, so it gets no
                            // header row and the two lists stay index-aligned.
                            if (array.length() > 0) {
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject obj = array.getJSONObject(j);
                                    ShopCarBean shopCarBean = new ShopCarBean();
                                    shopCarBean.setShopCarImage(obj.getString("preview"));
                                    shopCarBean.setShopCarName(obj.getString("name"));
                                    shopCarBean.setShopCarPrice(obj.getString("price"));
                                    shopCarBean.setShopCarFormat(obj.getString("spec"));
                                    shopCarBean.setShopCarNumber(obj.getJSONObject("pivot").getString("count"));
                                    shopCarBean.setShopCarGoodsID(obj.getString("id"));
                                    shopCarBean.setShopCarShopID(obj.getString("store_id"));
                                    listShopCarBean.add(shopCarBean);
                                }
                                listBaseBean.add(baseBean);
                                listShopCar.add(listShopCarBean);
                            }
                        }
                        shopAdapter.notifyDataSetChanged();
                        // Sums price × count over every item. For example, 12.5 × 2 + 3 × 1 gives
                        // 28.0, displayed as "28.00".
                        try {
                            Double totalPrice = Double.valueOf(0);
                            for (int k = 0; k < listShopCar.size(); k++) {
                                for (int l = 0; l < listShopCar.get(k).size(); l++) {
                                    double doubleValue = totalPrice;
                                    double parseDouble = Double.parseDouble(listShopCar.get(k).get(l).getShopCarPrice());
                                    totalPrice = doubleValue + parseDouble * Double.parseDouble(listShopCar.get(k).get(l).getShopCarNumber());
                                }
                            }
                            // The "#.00" pattern with Locale.US always gives two decimals and a
                            // dot separator, so the later Double.parseDouble at checkout can read
                            // it. A total below 1, such as 0.5, is shown as ".50".
                            account_textView.setText(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(totalPrice));
                        } catch (Exception e) {
                            // Local total could not be computed; ask the server for it instead
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                            // Asks for the total with the same user and market filter as the cart
                            // load. The answer comes back as code 3.
                            map.clear();
                            map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
                            if (!marketId.equals("")) {
                                map.put("markets_id", marketId);
                            }
                            baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/jiesuan3", 3);
                        }

                    } else {
                        // An empty data[] leaves both lists empty after the clear above, so the
                        // adapter shows nothing and the total is set to 0.
                        shopAdapter.notifyDataSetChanged();
                        account_textView.setText("0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shopAdapter.notifyDataSetChanged();
                    account_textView.setText("0");
                }
                break;
            // Delete reply. A success toast or the server message is shown, and then the cart is
            // reloaded with code 1 either way, so the list matches the server.
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(getActivity(), "已删除", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message").toString(), Toast.LENGTH_LONG).show();
                    }
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    map.clear();
                    if (!marketId.equals("")) {
                        map.put("markets_id", marketId);
                    }
                    map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
                    baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/mycar1", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the reply cannot be parsed, no reload is issued, so the dialog has to
                    // be dismissed here.
                    loadingDialog.dismiss();
                }
                break;
            // Server-computed total, used only after local summation failed. The string is shown
            // as the server sends it.
            case 3:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    account_textView.setText(jsonObject.getJSONObject("data").getString("totalprice"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Quantity change reply, handled like a delete. The new count appears only after the
            // cart reload that follows, not by editing the item in place.
            case 4:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message").toString(), Toast.LENGTH_LONG).show();
                    }
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    map.clear();
                    map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
                    if (!marketId.equals("")) {
                        map.put("markets_id", marketId);
                    }
                    baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/mycar1", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }
                break;
            // Market list for the picker. data may be a JSON array or a JSON object whose values
            // are market objects, and each form fills the name list and marketBeanList in step.
            case 5:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    marketBeanList.clear();
                    Object o = jsonObject.get("data");
                    List<String> list = new ArrayList<>();
                    if (o instanceof org.json.JSONArray) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                MarketBean marketBean = new MarketBean();
                                marketBean.setMarketName(object.getString("name"));
                                marketBean.setMarketId(object.getString("id"));
                                // The current market is inserted at index 0 of both lists, so the
                                // picker opens on it and indexes still match. For example, markets
                                // A(1), B(2), C(3) with marketId "2" give [B, A, C].
                                if (marketBean.getMarketId().equals(marketId)) {
                                    list.add(0, object.getString("name"));
                                    marketBeanList.add(0, marketBean);
                                } else {
                                    list.add(object.getString("name"));
                                    marketBeanList.add(marketBean);
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "暂无可选农贸市场", Toast.LENGTH_LONG).show();
                            // This break leaves the whole switch, so for an empty list the picker
                            // is neither updated nor shown.
                            break;
                        }
                    } else if (o instanceof org.json.JSONObject) {
                        // The object form is parsed with fastjson into a map, then each value is
                        // turned back into a string and re-parsed with org.json so the same
                        // getString calls work. The order follows the map's key iteration.
                        Map map = JSON.parseObject(jsonObject.getString("data"));
                        for (Object object : map.keySet()) {
                            JSONObject obj = new JSONObject(map.get(object).toString());
                            MarketBean marketBean = new MarketBean();
                            marketBean.setMarketName(obj.getString("name"));
                            marketBean.setMarketId(obj.getString("id"));
                            if (marketBean.getMarketId().equals(marketId)) {
                                list.add(0, obj.getString("name"));
                                marketBeanList.add(0, marketBean);
                            } else {
                                list.add(obj.getString("name"));
                                marketBeanList.add(marketBean);
                            }
                        }
                    }
                    // Name list and marketBeanList were built with the same insertions, so picker
                    // position options1 points to the right MarketBean.
                    pickerView.setPicker(list);
                    pickerView.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Applies the chosen market and reloads the cart scoped to it. options1 indexes
     * marketBeanList, and the other two wheel indexes are not used.
     */
    private OptionsPickerView.OnOptionsSelectListener pickerViewListener = new OptionsPickerView.OnOptionsSelectListener() {
        @Override
        public void onOptionsSelect(int options1, int option2, int options3, View v) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            market_textView.setText(marketBeanList.get(options1).getMarketName());
            // Updates marketId in memory only. onStart and onHiddenChanged later overwrite it from
            // shared preferences.
            marketId = marketBeanList.get(options1).getMarketId();
            map.clear();
            map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
            map.put("markets_id", marketId);
            baseActivity.netRequest(getActivity(), map, "http://203.0.113.10:8082/api/mycar1", 1);
        }
    };


    /**
     * One row per store, each with a nested list of its goods. Rows read the fragment's lists
     * through references passed in, so notifyDataSetChanged sees the cleared and refilled
     * contents.
     */
    class ShopCar_shopAdapter extends BaseAdapter {

        Context context;
        List<BaseBean> listBaseBean;
        List<List<ShopCarBean>> listShopCar;

        public ShopCar_shopAdapter(Context context, List<BaseBean> listBaseBean, List<List<ShopCarBean>> listShopCar) {
            this.context = context;
            this.listBaseBean = listBaseBean;
            this.listShopCar = listShopCar;
        }

        @Override
        public int getCount() {
            // Row count is the number of store headers. listShopCar is expected to have the same
            // length, because getView indexes it with the same position.
            return listBaseBean.size() != 0 ? listBaseBean.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Recycles row views through ViewHolder. Each holder keeps its own goods adapter, which is
         * given the current store's goods list on every bind.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.shopcar_itemshop, null);
                holder.enterShop_layout = (LinearLayout) view.findViewById(R.id.enterShop_layout);
                holder.itemShop_listView = (MyListView) view.findViewById(R.id.itemShop_listView);
                holder.goodsAdapter = new ShopCar_goodsAdapter(context);
                holder.shopName_textView = (TextView) view.findViewById(R.id.shopName_textView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.shopName_textView.setText(listBaseBean.get(i).getName());
            // The nested adapter is rebound to this position's goods on every call, because a
            // recycled holder may have last shown another store.
            holder.goodsAdapter.setListShopCar(listShopCar.get(i));
            holder.itemShop_listView.setAdapter(holder.goodsAdapter);
            holder.itemShop_listView.setFocusable(false);
            // Listeners are replaced on each bind and capture the final position i, so clicks
            // always refer to the store currently shown in this row.
            holder.enterShop_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShopDetails.class);
                    intent.putExtra("shopID", listBaseBean.get(i).getShopID());
                    startActivity(intent);
                }
            });

            holder.itemShop_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {
                    Intent intent = new Intent(context, GoodsDetails.class);
                    // j is the position inside the nested goods list, so listShopCar.get(i).get(j)
                    // is the tapped item, and its goods and store ids are passed on.
                    intent.putExtra("goodsID", listShopCar.get(i).get(j).getShopCarGoodsID());
                    intent.putExtra("shopID", listShopCar.get(i).get(j).getShopCarShopID());
                    startActivity(intent);
                }
            });

            // Long press asks for confirmation, then deletes the whole product from the cart with
            // code 2. Returning true consumes the event, so no item click follows.
            holder.itemShop_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int j, long l) {
                    new AlertDialog.Builder(context).setTitle("提示信息")
                            .setMessage("确认删除？")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    if (!loadingDialog.isShowing()) {
                                        loadingDialog.show();
                                    }
                                    map.clear();
                                    map.put("user_id", SharePreferencesUtil.getValue(context, "userId", ""));
                                    // Only the product id and user id are sent, so the delete is
                                    // not limited to this store or market by any parameter.
                                    map.put("product_id", listShopCar.get(i).get(j).getShopCarGoodsID());
                                    baseActivity.netRequest(context, map, "http://203.0.113.10:8082/api/deletepro", 2);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Toast.makeText(context, "已取消", Toast.LENGTH_LONG).show();
                        }
                    }).show();
                    return true;
                }
            });
            return view;
        }

        class ViewHolder {
            LinearLayout enterShop_layout;
            TextView shopName_textView;
            MyListView itemShop_listView;
            ShopCar_goodsAdapter goodsAdapter;
        }
    }

    /**
     * Renders the goods of one store and sends quantity steps of minus and plus one.
     * setListShopCar must be called before the adapter is attached, because getCount reads the
     * list.
     */
    class ShopCar_goodsAdapter extends BaseAdapter {

        Context context;
        List<ShopCarBean> listShopCarBean;

        public ShopCar_goodsAdapter(Context context) {
            this.context = context;
        }

        /**
         * Stores a reference to the list, not a copy, so the row shows the goods list currently
         * held in listShopCar at that position.
         */
        public void setListShopCar(List<ShopCarBean> listShopCarBean) {
            this.listShopCarBean = listShopCarBean;
        }

        @Override
        public int getCount() {
            return listShopCarBean.size() != 0 ? listShopCarBean.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Binds image, name, spec, price and count as the strings received from the server. The
         * minus and plus buttons send changes, and the shown count changes only after the cart
         * reload.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.shopcar_itemgoods, null);
                holder.shopCar_imageView = (CircleImageView) view.findViewById(R.id.shopCar_imageView);
                holder.shopCarName_textView = (TextView) view.findViewById(R.id.shopCarName_textView);
                holder.shopCarFormat_textView = (TextView) view.findViewById(R.id.shopCarFormat_textView);
                holder.shopCarPrice_textView = (TextView) view.findViewById(R.id.shopCarPrice_textView);
                holder.shopCarNumber_textView = (TextView) view.findViewById(R.id.shopCarNumber_textView);
                holder.minus_imageView = (ImageView) view.findViewById(R.id.minus_imageView);
                holder.plus_imageView = (ImageView) view.findViewById(R.id.plus_imageView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Glide loads the preview URL into the circular image view, scaled to fit its center.
            Glide.with(context).load(listShopCarBean.get(i).getShopCarImage()).fitCenter().into(holder.shopCar_imageView);
            holder.shopCarName_textView.setText(listShopCarBean.get(i).getShopCarName());
            holder.shopCarFormat_textView.setText(listShopCarBean.get(i).getShopCarFormat());
            holder.shopCarPrice_textView.setText(listShopCarBean.get(i).getShopCarPrice());
            holder.shopCarNumber_textView.setText(listShopCarBean.get(i).getShopCarNumber());
            holder.minus_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count string is parsed as an integer. At 1 or below, decreasing is
                    // refused locally and no request is sent.
                    if (Integer.parseInt(listShopCarBean.get(i).getShopCarNumber()) <= 1) {
                        Toast.makeText(context, "商品数量已经是最小值", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        map.clear();
                        map.put("user_id", SharePreferencesUtil.getValue(context, "userId", ""));
                        map.put("product_id", listShopCarBean.get(i).getShopCarGoodsID());
                        map.put("store_id", listShopCarBean.get(i).getShopCarShopID());
                        // The change is sent as a relative count (-1 here, +1 for plus) to the
                        // same endpoint with code 4, whose reply triggers a full cart reload.
                        map.put("count", "-1");
                        baseActivity.netRequest(context, map, "http://203.0.113.10:8082/api/addcar1", 4);
                    }
                }
            });
            holder.plus_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The upper limit of 99 is checked only on the client before the increase is
                    // sent.
                    if (Integer.parseInt(listShopCarBean.get(i).getShopCarNumber()) >= 99) {
                        Toast.makeText(context, "商品数量已经是最大值", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        map.clear();
                        map.put("user_id", SharePreferencesUtil.getValue(context, "userId", ""));
                        map.put("product_id", listShopCarBean.get(i).getShopCarGoodsID());
                        map.put("store_id", listShopCarBean.get(i).getShopCarShopID());
                        map.put("count", "1");
                        baseActivity.netRequest(context, map, "http://203.0.113.10:8082/api/addcar1", 4);
                    }
                }
            });
            return view;
        }

        class ViewHolder {
            CircleImageView shopCar_imageView;
            TextView shopCarName_textView;
            TextView shopCarFormat_textView;
            TextView shopCarPrice_textView;
            TextView shopCarNumber_textView;
            ImageView minus_imageView;
            ImageView plus_imageView;
        }
    }


}
