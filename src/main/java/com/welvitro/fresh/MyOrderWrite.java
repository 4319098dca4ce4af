/*
 * Runs the order checkout screen: it shows the goods being bought, grouped by shop, along with the
 * delivery address, delivery date and time slots, the coupon count and the total to pay. It then
 * creates the order on the server and hands payment to Alipay or WeChat. Every server call goes
 * through baseActivity.netRequest with a numeric code, and result() switches on that code to fill
 * views or start the next step. The goods come from intent extras or, if that fails, from a cart
 * request, and the total is summed locally or fetched. Alipay outcomes return through handler and
 * WeChat outcomes through payResult; apart from a WeChat cancel, both report the payment status to
 * the server before the screen closes.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.welvitro.fresh.payutils.ALiPayResult;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.BaseBean;
import com.welvitro.myutils.CouponBean;
import com.welvitro.myutils.JsonBeanDeliveryDate;
import com.welvitro.myutils.JsonBeanDeliveryTime;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myutils.ShopCarBean;
import com.welvitro.myutils.WXPayReceiver;
import com.welvitro.myview.BottomDialog;
import com.welvitro.myview.CircleImageView;
import com.welvitro.myview.MyListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the bottom dialog's click listener, the network reply callback and the WeChat result
 * callback, so all three kinds of event land in this activity and share its fields.
 */
public class MyOrderWrite extends Activity implements BottomDialog.OnBottomMenuItemClickListener, BaseActivity.DealWithResult, WXPayReceiver.WXPayResult {

    /**
     * Request code for the address picker; onActivityResult reads addressId and the display fields
     * from its reply.
     */
    private final static  int REQUEST_CODE = 100;
    /**
     * Request code for the coupon picker, answered in the COUPON_REQUEST_CODE branch of
     * onActivityResult.
     */
    private final static  int COUPON_REQUEST_CODE = 123;
    /**
     * Message what value that routes the Alipay result from the payment thread to handler.
     */
    private final static  int ALiPay = 1;
    TextView addressName_textView, addressPhone_textView, address_textView;
    LinearLayout addressState_layout, address_layout;
    TextView coupon_textView;
    MyListView writeOrderListView;
    MyOrderWrite_shopAdapter shopAdapter;
    /**
     * Parallel to listShopCar: the shop at index i owns the goods list at index i of listShopCar,
     * and the shop adapter reads both by the same position, so they must grow and shrink together.
     */
    List<BaseBean> listBaseBean;
    List<List<ShopCarBean>> listShopCar;
    TextView num_textView,price_textView;
    LinearLayout back_layout,coupon_layout;
    BottomDialog bottomDialog;
    Button submitOrderButton;
    EditText message_editText;

    TextView deliveryDate_editText,deliveryTime_editText;
    RelativeLayout deliveryDate_rl, deliveryTime_rl;

    TextView firstOrder_textView;

    /**
     * Running totals of quantity and price; totalPrice is the goods total without the 5 added for
     * non-first orders, and it is what the coupon screen receives.
     */
    private int totalNum = 0;
    private Double totalPrice = 0.00;

    /**
     * One map reused for every request body; each request clears it first so keys from a previous
     * request are not sent again.
     */
    Map<String, String> map;
    String marketId;
    /**
     * Static, so one value is shared by every instance of this activity; initialization and
     * onActivityResult overwrite it, and an empty string means no address is chosen, which blocks
     * order submission.
     */
    private static String addressId = "";
    /**
     * Empty means no coupon; the order request sends coupon_id only when this is non-empty.
     */
    private String couponId = "";

    BaseActivity baseActivity;

    private int year;
    private int month;
    private int day;
    private Calendar cal;
    // 配送日期和时间
    private ArrayList<JsonBeanDeliveryTime> optionsDeliveryTimeItems = new ArrayList<>();
    /**
     * Date picker entries, one per date from the getTime reply.
     */
    private ArrayList<JsonBeanDeliveryDate> optionsDeliveryDateItems = new ArrayList<>();
    /**
     * Each delivery date with its time slots; the date picker listener looks up the chosen date
     * here to rebuild optionsDeliveryTimeItems.
     */
    private List<DeliveryDateTimeVO> deliveryDateTimeList = new ArrayList<>();

    /**
     * Order numbers taken from the order creation replies; null means no order was parsed, which
     * both pay result paths treat as an order creation failure.
     */
    private String aLiPayOrderNum = null;
    private String weChatOrderNum = null;

    /**
     * Created without an app id; the id from the WeChat order reply is registered just before the
     * pay request is sent.
     */
    IWXAPI api;
    WXPayReceiver payReceiver;
    /**
     * Receives the WeChat outcome through payReceiver: 0 is handled as success, -2 as cancel and
     * any other value as failure. Success and failure both report status true or false with the
     * order number to the server, handled by case 5, before closing the screen; cancel closes
     * without reporting.
     */
    @Override
    public void payResult(int result) {
        if (result == 0) {
            if (weChatOrderNum == null) {
                Toast.makeText(this,"生成订单失败，请联系客服",Toast.LENGTH_SHORT).show();
                // Without an order number there is nothing to report, so the screen stays open
                // instead of finishing.
                return;
            } else {
                if (SharePreferencesUtil.getValue(this,"isFirstOrder",false)) {
                    // Clearing the first-order flag means later checkout screens add 5 to the
                    // total and keep the first-order notice hidden.
                    SharePreferencesUtil.putValue(this,"isFirstOrder",false);
                }
                map.clear();
                map.put("user_id",SharePreferencesUtil.getValue(this,"userId",""));
                map.put("status","true");
                map.put("order_number",weChatOrderNum);
                map.put("markets_id",getIntent().getStringExtra("marketId"));
                baseActivity.netRequest(this,map, "http://203.0.113.10:8082/api/payStatus1",5);
                Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();
                finish();
            }

        } else if (result == -2) {
            Toast.makeText(this,"支付取消",Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Any code other than 0 or -2 ends up here and is reported to the server with status
            // false.
            map.clear();
            map.put("user_id",SharePreferencesUtil.getValue(this,"userId",""));
            map.put("status","false");
            map.put("order_number",weChatOrderNum);
            map.put("markets_id",getIntent().getStringExtra("marketId"));
            baseActivity.netRequest(this,map, "http://203.0.113.10:8082/api/payStatus1",5);
            Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * Alipay thread are handled there, where touching views and calling finish is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ALiPay:
                    // msg.obj is the map returned by PayTask.payV2 in case 1 of result().
                    @SuppressWarnings("unchecked") ALiPayResult payResult = new ALiPayResult((Map<String, String>) msg.obj);
                    //同步返回需要验证的信息
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    //判断resultStatus为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (aLiPayOrderNum == null) {
                            Toast.makeText(MyOrderWrite.this,"生成订单失败，请联系客服",Toast.LENGTH_SHORT).show();
                        } else {
                            if (SharePreferencesUtil.getValue(MyOrderWrite.this,"isFirstOrder",false)) {
                                SharePreferencesUtil.putValue(MyOrderWrite.this,"isFirstOrder",false);
                            }
                            map.clear();
                            map.put("user_id",SharePreferencesUtil.getValue(MyOrderWrite.this,"userId",""));
                            map.put("status","true");
                            map.put("order_number",aLiPayOrderNum);
                            map.put("markets_id",getIntent().getStringExtra("marketId"));
                            baseActivity.netRequest(MyOrderWrite.this,map, "http://203.0.113.10:8082/api/payStatus1",5);
                            Toast.makeText(MyOrderWrite.this,"支付成功",Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        map.clear();
                        // Every status other than the success one is reported as a failure with
                        // status false and the Alipay order number.
                        map.put("user_id",SharePreferencesUtil.getValue(MyOrderWrite.this,"userId",""));
                        map.put("status","false");
                        map.put("order_number",aLiPayOrderNum);
                        map.put("markets_id",getIntent().getStringExtra("marketId"));
                        baseActivity.netRequest(MyOrderWrite.this,map, "http://203.0.113.10:8082/api/payStatus1",5);
                        Toast.makeText(MyOrderWrite.this,"支付失败",Toast.LENGTH_SHORT).show();
                    }
                    // Runs for every Alipay outcome, including the one with no order number,
                    // unlike the WeChat path, which stays open in that case.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets up the status bar, the network callback and the page, then gets the goods and total
     * either from the intent or from the server. It then registers the WeChat result receiver and
     * asks for the coupon count.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorderwrite_layout);
        //初始化状态栏
        Window w = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect; the
        // light status bar flag then draws dark icons so they stay visible on the white bar.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(this.getResources().getColor(R.color.white));
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //初始化网络请求
        baseActivity = new BaseActivity();
        // Routes every netRequest reply of this screen to result().
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        //获取数据
        try {
            // The casts are unchecked; a missing extra gives null here.
            listBaseBean = (List<BaseBean>) getIntent().getSerializableExtra("BaseBean");
            listShopCar = (List<List<ShopCarBean>>) getIntent().getSerializableExtra("ShopCar");
            //初始化页面
            initialization();
            try {
                // A count or price that does not parse throws here, and the catch below then asks
                // the server for the totals (code 4) instead.
                for (int i=0; i<listShopCar.size(); i++) {
                    for (int j=0; j<listShopCar.get(i).size(); j++) {
                        // Each goods line adds its count, and its price times its count: lines
                        // priced 12.5 with count 2 and 3 with count 1 give totalNum 3 and
                        // totalPrice 28.0.
                        totalNum = totalNum + Integer.parseInt(listShopCar.get(i).get(j).getShopCarNumber());
                        totalPrice = totalPrice + (Double.parseDouble(listShopCar.get(i).get(j).getShopCarPrice())*Double.parseDouble(listShopCar.get(i).get(j).getShopCarNumber()));
                    }
                }

                num_textView.setText(String.valueOf(totalNum));
                // First orders show the plain sum and others add 5, so 28.0 shows as 28.00 or
                // 33.00; the #.00 pattern drops a zero integer part, so 0.5 would show as .50.
                if (SharePreferencesUtil.getValue(this,"isFirstOrder",false)) {
                    price_textView.setText(new DecimalFormat("#.00").format(totalPrice));
                } else {
                    price_textView.setText(new DecimalFormat("#.00").format(totalPrice+5));
                }
            }catch (Exception e){
                //请求合计金额
                map.clear();
                map.put("user_id",SharePreferencesUtil.getValue(this,"userId",""));
                map.put("markets_id", getIntent().getStringExtra("marketId"));
                baseActivity.netRequest(this,map, "http://203.0.113.10:8082/api/jiesuan3",4);
            }
        }catch (Exception e){
            listBaseBean = new ArrayList<>();
            listShopCar = new ArrayList<>();
            //初始化页面
            initialization();
            //获取列表数据
            map.clear();
            map.put("user_id",SharePreferencesUtil.getValue(this,"userId",""));
            map.put("markets_id", getIntent().getStringExtra("marketId"));
            // Reply handled by case 3, which rebuilds both lists and then requests the totals.
            baseActivity.netRequest(this,map, "http://203.0.113.10:8082/api/mycar1",3);
        }
        // 微信支付初始化
        api = WXAPIFactory.createWXAPI(this,null);
        // 广播接收者初始化
        payReceiver = new WXPayReceiver();
        // The receiver forwards WeChat results sent with this action to payResult; it must be
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.welvitro.fresh.payresult");
        payReceiver.setPayResult(this);
        registerReceiver(payReceiver, intentFilter);
        //请求优惠券
        map.clear();
        map.put("user_id", SharePreferencesUtil.getValue(this,"userId",""));
        // Reply handled by case 6, which shows how many coupons are available.
        baseActivity.netRequest(this, "http://203.0.113.10:8082/api/getCouponIntergral",6,map);
    }

    /**
     * Finds the views and wires the back, address, delivery date, delivery time, submit and coupon
     * clicks. It also fills the address from preferences, starts the delivery time request and
     * attaches the shop adapter to the current lists.
     */
    private void initialization(){
        //返回键
        back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //跳转地址
        address_layout = findViewById(R.id.address_layout);
        address_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyOrderWrite.this,MyAddress.class);
                intent.putExtra("SIGN","select");
                intent.putExtra("marketId",marketId);
                // The chosen address comes back in onActivityResult under REQUEST_CODE.
                startActivityForResult(intent,REQUEST_CODE);
            }
        });

        getDate();
        // Read before the address check below, which compares it with the market of the saved
        // address.
        marketId = getIntent().getStringExtra("marketId");
        num_textView = findViewById(R.id.num_textView);
        price_textView = findViewById(R.id.price_textView);
        message_editText = findViewById(R.id.message_editText);
        deliveryDate_editText = findViewById(R.id.deliveryDate_editText);
        deliveryTime_editText = findViewById(R.id.deliveryTime_editText);
        firstOrder_textView = findViewById(R.id.firstOrder_textView);
        deliveryDate_rl = findViewById(R.id.deliveryDate_rl);
        deliveryTime_rl = findViewById(R.id.deliveryTime_rl);
        if (SharePreferencesUtil.getValue(this,"isFirstOrder",false)){
            firstOrder_textView.setVisibility(View.VISIBLE);
        }
        //初始化地址
        addressState_layout = findViewById(R.id.addressState_layout);
        addressName_textView = findViewById(R.id.addressName_textView);
        addressPhone_textView = findViewById(R.id.addressPhone_textView);
        address_textView = findViewById(R.id.address_textView);
        // Three cases: with no saved address, the id is cleared and a prompt is shown. A saved
        // address from a different market clears the id but leaves the address views as they are.
        // Otherwise, including when no market id was passed, the saved address is shown and its id
        // is used.
        if (!SharePreferencesUtil.getValue(this,"addressState",false)){
            addressState_layout.setVisibility(View.GONE);
            address_textView.setText("请输入地址");
            addressId = "";
        } else if (marketId != null && marketId.length() != 0) {
            if (!marketId.equals(SharePreferencesUtil.getValue(this,"market_id",""))) {
                addressId = "";
            }else {
                addressState_layout.setVisibility(View.VISIBLE);
                addressName_textView.setText(SharePreferencesUtil.getValue(this,"addressName",""));
                addressPhone_textView.setText(SharePreferencesUtil.getValue(this,"addressPhone",""));
                address_textView.setText(SharePreferencesUtil.getValue(this,"addressArea","") + " " + SharePreferencesUtil.getValue(this,"addressDetails",""));
                addressId = SharePreferencesUtil.getValue(this,"addressId","");
            }
        }else {
            addressState_layout.setVisibility(View.VISIBLE);
            addressName_textView.setText(SharePreferencesUtil.getValue(this,"addressName",""));
            addressPhone_textView.setText(SharePreferencesUtil.getValue(this,"addressPhone",""));
            address_textView.setText(SharePreferencesUtil.getValue(this,"addressArea","") + " " + SharePreferencesUtil.getValue(this,"addressDetails",""));
            addressId = SharePreferencesUtil.getValue(this,"addressId","");
        }
        //提交订单
        submitOrderButton = findViewById(R.id.submitOrderButton);

        //指定要布局的 View
        bottomDialog = new BottomDialog(this, R.layout.dialog_settle_accounts, new int[]{R.id.settleAlipay_layout,R.id.settleChat_layout});

        //设置菜单项点击的监听器
        bottomDialog.setOnBottomMenuItemClickListener(this);

        // 初始化配送日期
        initDeliveryDateTime();

        // Hides the keyboard, then opens a one-level picker over the dates from the getTime reply;
        // until that reply arrives, the picker has no entries.
        deliveryDate_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //隐藏软键盘
                if(imm.isActive()) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                OptionsPickerView pvOptions = new OptionsPickerView.Builder(MyOrderWrite.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        String tx = optionsDeliveryDateItems.get(options1).getPickerViewText();
                        deliveryDate_editText.setText(tx);
                        // Choosing a date rebuilds the slot list from scratch, so the time picker
                        // offers only the slots of the date now shown. The first entry whose date
                        // matches the shown text supplies the slots, and an entry whose time is
                        // null adds none.
                        optionsDeliveryTimeItems.clear();
                        for (DeliveryDateTimeVO e : deliveryDateTimeList) {
                            if (deliveryDate_editText.getText().equals(e.getDate())) {
                                List<String> timelist = e.getTime();
                                if (timelist != null && timelist.size() > 0) {
                                    for (String time : timelist) {
                                        JsonBeanDeliveryTime jsonBeanDeliveryTime = new JsonBeanDeliveryTime();
                                        jsonBeanDeliveryTime.setName(time);
                                        optionsDeliveryTimeItems.add(jsonBeanDeliveryTime);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }).build();
                pvOptions.setPicker(optionsDeliveryDateItems);
                pvOptions.show();
            }
        });
        deliveryTime_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slots exist only after a date with slots was picked, so an empty list leads only
                // to a toast.
                if (optionsDeliveryTimeItems != null && optionsDeliveryTimeItems.size() != 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    if(imm.isActive()) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    OptionsPickerView pvOptions = new OptionsPickerView.Builder(MyOrderWrite.this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            //返回的分别是三个级别的选中位置
                            String tx = optionsDeliveryTimeItems.get(options1).getPickerViewText();
                            deliveryTime_editText.setText(tx);
                        }
                    }).build();
                    pvOptions.setPicker(optionsDeliveryTimeItems);
                    pvOptions.show();
                } else {
                    Toast.makeText(MyOrderWrite.this, "请先选择配送日期！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        submitOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order address, date, time, and only the first failure is
                // reported; a missing address also opens the address picker. The payment choice
                // dialog appears only when all three pass.
                if (addressId.equals("")){
                    Intent intent = new Intent(MyOrderWrite.this,MyAddress.class);
                    intent.putExtra("SIGN","select");
                    intent.putExtra("marketId",marketId);
                    startActivityForResult(intent,REQUEST_CODE);
                    Toast.makeText(MyOrderWrite.this,"请输入地址",Toast.LENGTH_SHORT).show();
                } else if (deliveryDate_editText.getText().toString().length() == 0) {
                    Toast.makeText(MyOrderWrite.this, "请选择配送日期！", Toast.LENGTH_SHORT).show();
                } else if (deliveryTime_editText.getText().toString().length() == 0) {
                    Toast.makeText(MyOrderWrite.this, "请选择配送时间！", Toast.LENGTH_SHORT).show();
                }else {
                    bottomDialog.setSize(10);//控制dialog显示的大小
                    bottomDialog.show();
                }
            }
        });
        coupon_textView = findViewById(R.id.coupon_textView);
        coupon_layout = findViewById(R.id.coupon_layout);
        //跳转优惠券
        coupon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyOrderWrite.this,MyDiscount.class);
                intent.putExtra("SIGN","select");
                // Passes the goods total without the 5 added, as String.valueOf writes it, so 28.0
                // becomes the text 28.0.
                intent.putExtra("price", String.valueOf(totalPrice));
                startActivityForResult(intent, COUPON_REQUEST_CODE);
            }
        });
        //初始化列表
        writeOrderListView = ((MyListView) findViewById(R.id.writeOrderListView));
        // The adapter keeps these same list objects, so case 3 of result() refills them in place
        // and only needs notifyDataSetChanged.
        shopAdapter = new MyOrderWrite_shopAdapter(this, listBaseBean,listShopCar);
        writeOrderListView.setAdapter(shopAdapter);
        writeOrderListView.setFocusable(false);
    }

    /**
     * 获取明天的日期
     */
    private void getDate() {
        // Calendar.add rolls over month and year, so the last day of a month yields day 1 of the
        // next; month stays zero-based, as Calendar.MONTH returns it.
        cal = Calendar.getInstance();
        // 获取明天的日期
        cal.add(Calendar.DATE, 1);
        year = cal.get(Calendar.YEAR);
        Log.i("wxy", "year" + year);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DATE);
    }

    /**
     * 初始化配送日期及时间
     */
    private void initDeliveryDateTime() {
        // The getTime request takes no parameters, so the shared map is only cleared; case 7 of
        // result() fills the pickers from the reply.
        map.clear();
        baseActivity.netRequest(this,map, "http://203.0.113.10:8082/api/getTime",7);
    }

    /**
     * Both choices post the same order body to new_order and differ only in the payment value (1
     * or 2) and in the code (1 or 2) under which result() handles the reply. coupon_id and message
     * are sent only when non-empty.
     */
    @Override
    public void onBottomMenuItemClick(BottomDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.settleAlipay_layout:
                Toast.makeText(MyOrderWrite.this, "支付中",Toast.LENGTH_LONG).show();
                //请求支付界面
                map.clear();
                map.put("user_id",SharePreferencesUtil.getValue(MyOrderWrite.this,"userId",""));
                map.put("address_id",addressId);
                map.put("deliveryDate",deliveryDate_editText.getText().toString());
                map.put("deliveryTime",deliveryTime_editText.getText().toString());
                map.put("markets_id",getIntent().getStringExtra("marketId"));
                map.put("payment",String.valueOf(1));
                if (!couponId.equals("")) {
                    map.put("coupon_id",couponId);
                }
                if (!message_editText.getText().toString().equals("")){
                    map.put("message",message_editText.getText().toString());
                }
                baseActivity.netRequest(MyOrderWrite.this,map, "http://203.0.113.10:8082/api/new_order",1);
                break;
            case R.id.settleChat_layout:
                // WeChat payment needs the app, so no order is created when it is missing.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(MyOrderWrite.this, "未安装微信",Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(MyOrderWrite.this, "支付中",Toast.LENGTH_LONG).show();
                //请求微信支付
                map.clear();
                map.put("user_id",SharePreferencesUtil.getValue(MyOrderWrite.this,"userId",""));
                map.put("address_id",addressId);
                map.put("deliveryDate",deliveryDate_editText.getText().toString());
                map.put("deliveryTime",deliveryTime_editText.getText().toString());
                map.put("markets_id",getIntent().getStringExtra("marketId"));
                map.put("payment",String.valueOf(2));
                if (!couponId.equals("")) {
                    map.put("coupon_id",couponId);
                }
                if (!message_editText.getText().toString().equals("")){
                    map.put("message",message_editText.getText().toString());
                }
                baseActivity.netRequest(MyOrderWrite.this,map, "http://203.0.113.10:8082/api/new_order",2);
                break;
        }
    }

    @Override
    public void result(String result, final int netRequestCode) {
        switch (netRequestCode){
            case 1:
                try {
                    // The payment data sits three levels deep, under data, original and data; any
                    // missing level throws JSONException and shows the order failure toast.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data").getJSONObject("original").getJSONObject("data");
                    final String s = jsonObject.getString("alipay");
                    aLiPayOrderNum = jsonObject.getString("out_trade_no");
                    final Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask aLiPay = new PayTask(MyOrderWrite.this);
                            // payV2 blocks until the payment flow returns, so it runs on a new
                            // thread and hands its result map to handler rather than touching
                            // views here.
                            Map<String, String> result = aLiPay.payV2(s,true);
                            Message msg = new Message();
                            msg.what = ALiPay;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    new Thread(payRunnable).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MyOrderWrite.this,"生成订单失败，请联系客服",Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject_out = new JSONObject(result);
                    JSONObject jsonObject = jsonObject_out.getJSONObject("data").getJSONObject("original").getJSONObject("data");
                    final String APP_ID = jsonObject.getString("appid");

                    // Each PayReq field is copied from the reply under its lower-case key;
                    // out_trade_no is kept for the status report in payResult.
                    final PayReq req = new PayReq();
                    req.appId = APP_ID;
                    req.partnerId = jsonObject.getString("partnerid");
                    req.prepayId = jsonObject.getString("prepayid");
                    req.packageValue = jsonObject.getString("package");
                    req.nonceStr = jsonObject.getString("noncestr");
                    req.timeStamp = jsonObject.getString("timestamp");
                    req.sign = jsonObject.getString("sign");
                    weChatOrderNum = jsonObject.getString("out_trade_no");
                    // The app id comes from the reply and is registered right before sendReq; the
                    // outcome arrives later through payReceiver and payResult.
                    api.registerApp(APP_ID);
                    api.sendReq(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MyOrderWrite.this,"生成订单失败，请联系客服",Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //清空列表
                    listBaseBean.clear();
                    listShopCar.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // An empty data array skips the totals request and shows zero for both count
                    // and price.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            BaseBean baseBean = new BaseBean();
                            baseBean.setName(temp.getString("store_name"));
                            baseBean.setShopID(temp.getString("id"));

                            List<ShopCarBean> listShopCarBean = new ArrayList<>();
                            JSONArray jsonArray1 = temp.getJSONArray("sub");
                            // Only shops whose sub array is non-empty are added, and the shop and
                            // its goods are appended together so both lists keep the same indexes.
                            if (jsonArray1.length() > 0) {
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject temp1 = jsonArray1.getJSONObject(j);
                                    ShopCarBean shopCarBean = new ShopCarBean();
                                    shopCarBean.setShopCarImage(temp1.getString("preview"));
                                    shopCarBean.setShopCarName(temp1.getString("name"));
                                    shopCarBean.setShopCarPrice(temp1.getString("price"));
                                    shopCarBean.setShopCarFormat(temp1.getString("spec"));
                                    // The quantity is nested inside pivot.count rather than
                                    // sitting on the goods object.
                                    shopCarBean.setShopCarNumber(temp1.getJSONObject("pivot").getString("count"));
                                    shopCarBean.setShopCarGoodsID(temp1.getString("id"));
                                    shopCarBean.setShopCarShopID(temp1.getString("store_id"));
                                    listShopCarBean.add(shopCarBean);
                                }
                                //将商品添加到店铺中
                                listBaseBean.add(baseBean);
                                listShopCar.add(listShopCarBean);
                            }
                        }
                        //刷新适配器
                        shopAdapter.notifyDataSetChanged();
                        //请求合计金额
                        map.clear();
                        map.put("user_id",SharePreferencesUtil.getValue(this,"userId",""));
                        map.put("markets_id",getIntent().getStringExtra("marketId"));
                        // After a cart load, the totals come from the server rather than being
                        // summed locally.
                        baseActivity.netRequest(this,map, "http://203.0.113.10:8082/api/jiesuan3",4);
                    }else {
                        shopAdapter.notifyDataSetChanged();
                        num_textView.setText("0");
                        price_textView.setText("0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    num_textView.setText(jsonObject.getJSONObject("data").getString("totalcount"));
                    // For example, totalprice 28 shows as 33.00 for a non-first order, while first
                    // orders show the server text unformatted.
                    totalPrice = Double.parseDouble(jsonObject.getJSONObject("data").getString("totalprice"));//选优惠券时按此合计
                    if (SharePreferencesUtil.getValue(this,"isFirstOrder",false)){
                        price_textView.setText(jsonObject.getJSONObject("data").getString("totalprice"));
                    }else {
                        price_textView.setText(new DecimalFormat("#.00").format(Double.parseDouble(jsonObject.getJSONObject("data").getString("totalprice"))+5));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    // The status report reply is only checked for valid JSON; nothing on screen
                    // depends on it.
                    new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The count string is shown as it is inside the message.
                    coupon_textView.setText("您有"+jsonObject.getJSONObject("data").getString("coupon")+"张待使用优惠券");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // An empty data array leaves the existing picker entries untouched.
                    if (jsonArray.length() > 0) {
                        optionsDeliveryDateItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            String date = temp.getString("date");
                            // 设置配送日期
                            DeliveryDateTimeVO deliveryDateTimeVO = new DeliveryDateTimeVO();
                            deliveryDateTimeVO.setDate(date);
                            // 设置配送日期
                            JsonBeanDeliveryDate jsonBeanDeliveryDate = new JsonBeanDeliveryDate();
                            jsonBeanDeliveryDate.setName(date);
                            optionsDeliveryDateItems.add(jsonBeanDeliveryDate);
                            // 设置配送时间
                            JSONArray time = temp.getJSONArray("time");
                            // A date with an empty time array keeps time null, and the date
                            // listener then offers no slots for it.
                            if (time.length() > 0) {
                                List<String> timeList = new ArrayList<>();
                                for (int j = 0; j < time.length(); j++) {
                                    String timeElement = time.getString(j);
                                    timeList.add(timeElement);
                                }
                                deliveryDateTimeVO.setTime(timeList);
                            }
                            deliveryDateTimeList.add(deliveryDateTimeVO);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            //设置地址
            if (!SharePreferencesUtil.getValue(MyOrderWrite.this,"addressState",false)){
                addressState_layout.setVisibility(View.GONE);
                address_textView.setText("请输入地址");
                addressId = "";
            }else if (SharePreferencesUtil.getValue(MyOrderWrite.this,"addressState",false) && (marketId == null || marketId.length() == 0 || marketId.equals(SharePreferencesUtil.getValue(this,"market_id","")))){
                addressState_layout.setVisibility(View.VISIBLE);
                addressName_textView.setText(SharePreferencesUtil.getValue(MyOrderWrite.this,"addressName",""));
                addressPhone_textView.setText(SharePreferencesUtil.getValue(MyOrderWrite.this,"addressPhone",""));
                address_textView.setText(SharePreferencesUtil.getValue(MyOrderWrite.this,"addressArea","") + " " + SharePreferencesUtil.getValue(MyOrderWrite.this,"residential","") + " " + SharePreferencesUtil.getValue(MyOrderWrite.this,"addressDetails",""));
                addressId = SharePreferencesUtil.getValue(MyOrderWrite.this,"addressId","");
            }
        } else {
            switch (requestCode) {
                case REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        //设置地址
                        addressState_layout.setVisibility(View.VISIBLE);
                        // The picker returns the address parts directly, so preferences are not
                        // read in this branch.
                        addressId = data.getStringExtra("addressId");
                        addressName_textView.setText(data.getStringExtra("addressName"));
                        addressPhone_textView.setText(data.getStringExtra("addressPhone"));
                        address_textView.setText(data.getStringExtra("addressArea") + " " + data.getStringExtra("residential") + " " + data.getStringExtra("addressDetails"));
                    }
                    break;
                case COUPON_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        // A SIGN of success applies the coupon; any other SIGN clears the coupon
                        // and restores the undiscounted price.
                        if (data.getStringExtra("SIGN").equals("success")) {
                            CouponBean couponBean = (CouponBean) data.getSerializableExtra("coupon");
                            coupon_textView.setText("满 " + couponBean.getPrice() + " 减 " + couponBean.getDiscount());
                            couponId = couponBean.getCouponId();
                            if (SharePreferencesUtil.getValue(this,"isFirstOrder",false)){
                                // The discount is taken from totalPrice each time, not from the
                                // shown price: a total of 28 with a discount of 10 shows 18.00 on
                                // a first order and 23.00 otherwise.
                                price_textView.setText(new DecimalFormat("#.00").format(totalPrice-Double.parseDouble(couponBean.getDiscount())));
                            }
                            else {
                                price_textView.setText(new DecimalFormat("#.00").format(totalPrice+5-Double.parseDouble(couponBean.getDiscount())));
                            }
                        } else {
                            Toast.makeText(this,"选取优惠券失败",Toast.LENGTH_LONG).show();
                            coupon_textView.setText("请选取优惠券");
                            // Clearing couponId keeps a rejected coupon out of the next order
                            // request.
                            couponId = "";
                            if (SharePreferencesUtil.getValue(this,"isFirstOrder",false)){
                                price_textView.setText(new DecimalFormat("#.00").format(totalPrice));
                            }else {
                                price_textView.setText(new DecimalFormat("#.00").format(totalPrice+5));
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it, the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(payReceiver);
    }

    /**
     * 配送时间和日期实体类
     */
    class DeliveryDateTimeVO {
        /**
         * One delivery date and its time slots as the getTime reply sends them; time stays null
         * when the date has none.
         */
        private String date;
        private List<String> time;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<String> getTime() {
            return time;
        }

        public void setTime(List<String> time) {
            this.time = time;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("DeliveryDateTimeVO{");
            sb.append("date='").append(date).append('\'');
            sb.append(", time=").append(time);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 列表中店铺的适配器
     */
    class MyOrderWrite_shopAdapter extends BaseAdapter {

        /**
         * Shop-level adapter: each row shows a shop name and a nested list of that shop's goods.
         */
        Context context;
        List<BaseBean> listBaseBean;
        List<List<ShopCarBean>> listShopCar;

        /**
         * Stores the given lists without copying, so changes the activity makes to them show after
         * notifyDataSetChanged.
         */
        public MyOrderWrite_shopAdapter(Context context, List<BaseBean> listBaseBean, List<List<ShopCarBean>> listShopCar){
            this.context = context;
            this.listBaseBean = listBaseBean;
            this.listShopCar = listShopCar;
        }

        @Override
        public int getCount() {
            // Gives the number of shops; listShopCar needs at least as many entries, since getView
            // reads it at the same position.
            return (listBaseBean.size() != 0) ? listBaseBean.size() : 0;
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
            ViewHolder holder;
            // A new row gets its own goods adapter, kept in the holder, so a recycled row reuses
            // it with the new shop's goods.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.shopcar_itemshop, null);
                holder.itemShop_listView = ((MyListView) convertView.findViewById(R.id.itemShop_listView));
                holder.goodsAdapter = new MyOrderWrite_goodsAdapter(context);
                holder.shopName_textView = convertView.findViewById(R.id.shopName_textView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.shopName_textView.setText(listBaseBean.get(position).getName());
            holder.goodsAdapter.setListShopCarBean(listShopCar.get(position));
            // Setting the adapter again on every bind makes the nested list redraw for the goods
            // just set.
            holder.itemShop_listView.setAdapter(holder.goodsAdapter);
            holder.itemShop_listView.setFocusable(false);
            return convertView;
        }
        class ViewHolder {
            MyListView itemShop_listView;
            MyOrderWrite_goodsAdapter goodsAdapter;
            TextView shopName_textView;
        }
    }

    /**
     * Goods-level adapter for one shop's row; setListShopCarBean must be called before it is
     * attached, because getCount reads that list.
     */
    class MyOrderWrite_goodsAdapter extends BaseAdapter {

        Context context;
        List<ShopCarBean> listShopCarBean;

        public MyOrderWrite_goodsAdapter(Context context){
            this.context = context;
        }
        public void setListShopCarBean(List<ShopCarBean> listShopCarBean){
            this.listShopCarBean = listShopCarBean;
        }

        @Override
        public int getCount() {
            return (listShopCarBean.size() != 0) ? listShopCarBean.size() : 0;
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.myordergoods_itemlayout, null);
                holder.order_imageView = convertView.findViewById(R.id.order_imageView);
                holder.orderName_textView = convertView.findViewById(R.id.orderName_textView);
                holder.orderFormat_textView = convertView.findViewById(R.id.orderFormat_textView);
                holder.orderPrice_textView = convertView.findViewById(R.id.orderPrice_textView);
                holder.orderNum_textView = convertView.findViewById(R.id.orderNum_textView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Glide loads the goods image and scales it to fit inside the view; the texts below
            // show the raw strings from the cart data.
            Glide.with(context).load(listShopCarBean.get(position).getShopCarImage()).fitCenter().into(holder.order_imageView);
            holder.orderName_textView.setText(listShopCarBean.get(position).getShopCarName());
            holder.orderFormat_textView.setText(listShopCarBean.get(position).getShopCarFormat());
            holder.orderPrice_textView.setText(listShopCarBean.get(position).getShopCarPrice());
            holder.orderNum_textView.setText(listShopCarBean.get(position).getShopCarNumber());
            return convertView;
        }
        class ViewHolder {
            CircleImageView order_imageView;
            TextView orderName_textView;
            TextView orderFormat_textView;
            TextView orderPrice_textView;
            TextView orderNum_textView;
        }
    }
}
