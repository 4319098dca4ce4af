/*
 * Covers the standalone cart screen, the order-writing checkout and the payment answers, against
 * the backend store. shopper seeds a logged-in user with a two-store cart, a default address in
 * market 1, and the cached address and market preferences the screens read. checkout opens the
 * cart, settles it, and builds MyOrderWrite from the intent the cart started. Coupon results from
 * MyDiscount are fed back with receiveResult, and the Alipay outcome is chosen through the static
 * PayTask.paid flag, which the @After method resets along with the catalogue coupons it added.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welvitro.BackendTestBase;
import com.welvitro.fresh.wxapi.WXPayEntryActivity;
import com.welvitro.myutils.CouponBean;
import com.welvitro.myutils.SharePreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutTest extends BackendTestBase {
    /**
     * Computed once when the class loads: the yyyy-MM-dd date 24 hours after that moment, which
     * the first date in the picker is expected to show.
     */
    private static final String TOMORROW = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
    private final List<JSONObject> added = new ArrayList<>();

    @After
    public void removeAddedCatalogueCouponsAndUnpay() {
        // Removes exactly the coupon objects this test inserted, then sets PayTask back to an
        // unpaid answer so the next test starts from a failing payment.
        server.store.rows("coupons").removeAll(added);
        PayTask.paid = false;
    }

    private static void cart(String user, String product, String store, int count) throws Exception {
        // Every cart line goes through the server's add-to-cart endpoint, with the count sent as
        // text.
        call("api/addcar1", "user_id", user, "product_id", product, "store_id", store, "count", String.valueOf(count));
    }

    /** A user with 2 小白菜 (3.50) and 2 五花肉 (16.80) in the cart, market 1 chosen and a default address there. */
    private JSONObject shopper() throws Exception {
        JSONObject user = loggedInUser();
        String id = user.getString("id");
        cart(id, "1", "1", 2);
        cart(id, "4", "2", 2);
        // The address is the user's default and lies in market 1, the market that the cart and
        // checkout are set to below.
        String address = server.store.insert("addresses", new JSONObject().put("user_id", id).put("accepter", "王芳")
                .put("telphone", "13912345678").put("address", "东湖区").put("address_detail", "3栋201").put("house_id", "1")
                .put("residential", "东湖小区").put("market_id", "1").put("default_address", "1")).getString("id");
        // Key and value pairs, written to the preferences two at a time, so the screens start with
        // this address and market already chosen.
        String[] cache = {"addressName", "王芳", "addressPhone", "13912345678", "addressArea", "东湖区", "addressDetails", "3栋201",
                "market_id", "1", "addressId", address, "marketId", "1", "marketName", "东湖农贸市场"};
        for (int i = 0; i < cache.length; i += 2) {
            SharePreferencesUtil.putValue(app, cache[i], cache[i + 1]);
        }
        SharePreferencesUtil.putValue(app, "addressState", true);
        SharePreferencesUtil.putValue(app, "marketState", true);
        return user;
    }

    /** A usable "full 30 reduce 5" coupon of the user, valid today; answers its id. */
    private String coupon(JSONObject user) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Valid from one hour ago to one hour from now, with a 30 threshold, 5 off and integral 0.
        // The catalogue row is recorded in added, and a user_coupons row with status 1 links it to
        // the user.
        JSONObject coupon = server.store.insert("coupons", new JSONObject().put("full", "30").put("reduce", "5")
                .put("start_time", format.format(new Date(System.currentTimeMillis() - 3600_000L)))
                .put("end_time", format.format(new Date(System.currentTimeMillis() + 3600_000L))).put("count", "1").put("integral", "0"));
        added.add(coupon);
        return server.store.insert("user_coupons", new JSONObject().put("user_id", user.getString("id"))
                .put("coupon_id", coupon.getString("id")).put("status", "1")).getString("id");
    }

    private static ShopCarActivity cartScreen(int stores) throws Exception {
        ShopCarActivity cart = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
        // Waits for the number of store rows, so callers pass the number of stores their cart
        // spans.
        await(() -> cart.shopCar_listView.getAdapter().getCount() == stores);
        return cart;
    }

    /** The checkout the cart's settle button opens. */
    private static ActivityController<MyOrderWrite> checkout() throws Exception {
        ShopCarActivity cart = cartScreen(2);
        cart.settleAccounts_button.performClick();
        // The cart only asks for the checkout to start; the checkout is built here from that
        // intent, which carries the cart lines.
        return Robolectric.buildActivity(MyOrderWrite.class, started(cart, MyOrderWrite.class)).setup();
    }

    /** Opens the picker the row shows and picks the item; a picker shown before its items came is closed and opened again. */
    static void pick(View row, int item) throws Exception {
        // Up to 100 attempts, each waiting for a dialog newer than the one shown before the tap.
        for (int tries = 0; tries < 100; tries++) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            row.performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // If the list already holds the wanted index, that item is clicked. Otherwise the
            // early dialog is dismissed and the tap retried after 10 ms; for item 1, a list with
            // one entry causes a retry.
            if (shown.getListView().getCount() > item) {
                shadowOf(shown).clickOnItem(item);
                return;
            }
            shown.dismiss();
            Thread.sleep(10);
        }
        // Reached only when all 100 tries showed too few items.
        throw new AssertionError("the picker has no item " + item);
    }

    private static void pickDateAndTime(MyOrderWrite screen) throws Exception {
        pick(screen.deliveryDate_rl, 0);
        pick(screen.deliveryTime_rl, 1);
    }

    /** Submits the order and taps the payment row of the dialog. */
    private static void pay(MyOrderWrite screen, int row) {
        screen.submitOrderButton.performClick();
        // The submit button opens a dialog of payment methods, and the row id chooses WeChat or
        // Alipay.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    private JSONObject lastOrder(String user) throws Exception {
        // Takes the last of the user's big_orders rows as the newest order.
        List<JSONObject> orders = server.store.where("big_orders", "user_id", user);
        return orders.get(orders.size() - 1);
    }

    @Test
    public void theCartChangesCountsDeletesFiltersByMarketAndSettlesFrom20() throws Exception {
        String user = loggedInUser().getString("id");
        cart(user, "1", "1", 2);
        cart(user, "4", "2", 1);
        cart(user, "5", "2", 1);
        cart(user, "6", "3", 1);
        ShopCarActivity cart = cartScreen(3);
        // 7.00 + 16.80 + 12.00 + 13.50 = 49.30: two of product 1 at 3.50, then one each of
        // products 4, 5 and 6.
        assertEquals("49.30", cart.account_textView.getText().toString());
        assertEquals("老王蔬菜店", cell(cart.shopCar_listView, 0, R.id.shopName_textView));
        assertEquals("2", text(CartTabTest.line(cart.shopCar_listView, 0, 0), R.id.shopCarNumber_textView));
        CartTabTest.line(cart.shopCar_listView, 0, 0).findViewById(R.id.plus_imageView).performClick();
        // Plus adds one more of product 1 at 3.50, giving 52.80; minus returns the total to 49.30.
        await(() -> cart.account_textView.getText().toString().equals("52.80"));
        assertEquals("操作成功", toast());
        CartTabTest.line(cart.shopCar_listView, 0, 0).findViewById(R.id.minus_imageView).performClick();
        await(() -> cart.account_textView.getText().toString().equals("49.30"));
        CartTabTest.line(cart.shopCar_listView, 1, 0).findViewById(R.id.minus_imageView).performClick();
        assertEquals("商品数量已经是最小值", toast());

        AdapterView<?> lines = cart.shopCar_listView.getAdapter().getView(1, null, cart.shopCar_listView).findViewById(R.id.itemShop_listView);
        // Long-clicks the second line of the second store, product 5 at 12.00, through a freshly
        // built row. After confirming, 49.30 − 12.00 = 37.30, and three cart rows remain on the
        // server.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> cart.account_textView.getText().toString().equals("37.30"));
        assertEquals("已删除", toast());
        assertEquals(3, server.store.where("carts", "user_id", user).size());

        // Market item 1 leaves the 13.50 line alone, too little to settle. Picking item 1 again
        // brings back the two stores of market 1: 7.00 + 16.80 = 23.80.
        pick(cart.market_layout, 1);
        await(() -> cart.account_textView.getText().toString().equals("13.50"));
        assertEquals("南山农贸市场", cart.market_textView.getText().toString());
        cart.settleAccounts_button.performClick();
        assertEquals("满20起送", toast());
        assertNull(shadowOf(cart).getNextStartedActivity());
        pick(cart.market_layout, 1);
        await(() -> cart.account_textView.getText().toString().equals("23.80"));
        cart.settleAccounts_button.performClick();
        Intent checkout = started(cart, MyOrderWrite.class);
        assertEquals("1", checkout.getStringExtra("marketId"));
        // The ShopCar extra carries one entry per store shown, here two.
        assertEquals(2, ((List<?>) checkout.getSerializableExtra("ShopCar")).size());
    }

    @Test
    public void theCartIsClearedWhenTheServerIsOutOfReach() throws Exception {
        shopper();
        ActivityController<ShopCarActivity> screen = Robolectric.buildActivity(ShopCarActivity.class).setup();
        ShopCarActivity cart = screen.get();
        await(() -> cart.shopCar_listView.getAdapter().getCount() == 2);
        BooleanSupplier emptied = emptied(cart.shopCar_listView);
        // With the backend unreachable, stopping and restarting the screen makes it load again;
        // the failed load clears both the list and the total.
        offline(() -> {
            screen.pause().stop().restart().start().resume();
            await(emptied);
        });
        assertEquals("0", cart.account_textView.getText().toString());
    }

    @Test
    public void aCheckoutOpenedWithoutTheCartListsLoadsThemAndItsTotalForTheCoupons() throws Exception {
        shopper();
        // Started with only a market id and no ShopCar list, the checkout loads the cart itself: 2
        // × 3.50 + 2 × 16.80 = 40.60.
        MyOrderWrite screen = Robolectric.buildActivity(MyOrderWrite.class, new Intent().putExtra("marketId", "1")).setup().get();
        await(() -> text(screen, R.id.price_textView).equals("40.60"));
        screen.coupon_layout.performClick();
        // The coupon screen receives the total as a plain number string, 40.6, without the
        // two-decimal format of the display.
        assertEquals("40.6", started(screen, MyDiscount.class).getStringExtra("price"));
    }

    @Test
    public void checkoutTakesAddressSlotAndCouponAndAnUnpaidAlipayAnswerLeavesTheOrderUnpaid() throws Exception {
        JSONObject user = shopper();
        String id = user.getString("id");
        String coupon = coupon(user);
        MyOrderWrite screen = checkout().get();
        assertEquals("王芳", text(screen, R.id.addressName_textView));
        assertEquals("东湖区 3栋201", text(screen, R.id.address_textView));
        // Four items in all, two of each product.
        assertEquals("4", text(screen, R.id.num_textView));
        assertEquals("40.60", text(screen, R.id.price_textView));
        assertEquals(View.VISIBLE, screen.firstOrder_textView.getVisibility());
        await(() -> text(screen, R.id.coupon_textView).equals("您有1张待使用优惠券"));
        // Submitting is refused first for a missing date, then for a missing time. Date item 0 is
        // tomorrow and time item 1 is the 10:00-12:00 slot.
        screen.submitOrderButton.performClick();
        assertEquals("请选择配送日期！", toast());
        pick(screen.deliveryDate_rl, 0);
        assertEquals(TOMORROW, text(screen, R.id.deliveryDate_editText));
        screen.submitOrderButton.performClick();
        assertEquals("请选择配送时间！", toast());
        pick(screen.deliveryTime_rl, 1);
        assertEquals("10:00-12:00", text(screen, R.id.deliveryTime_editText));

        screen.coupon_layout.performClick();
        Intent select = started(screen, MyDiscount.class);
        assertEquals("40.6", select.getStringExtra("price"));
        MyDiscount discounts = Robolectric.buildActivity(MyDiscount.class, select).setup().get();
        ((TabLayout) discounts.findViewById(R.id.tabLayout)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tab's fragment holds the usable coupons; its one coupon, with a threshold of
        // 30, can be used against 40.6.
        GridView usable = discounts.fragmentList.get(0).getView().findViewById(R.id.discount_gridView);
        await(() -> usable.getAdapter().getCount() == 1);
        usable.getAdapter().getView(0, null, usable).findViewById(R.id.coupon_layout).performClick();
        // The discount screen's result intent is handed to the checkout by hand through
        // receiveResult; 40.60 − 5 = 35.60.
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, shadowOf(discounts).getResultIntent());
        assertEquals("满 30 减 5", text(screen, R.id.coupon_textView));
        assertEquals("35.60", text(screen, R.id.price_textView));

        ((EditText) screen.findViewById(R.id.message_editText)).setText("请按门铃");
        // WeChat is refused as not installed. Alipay then runs with PayTask.paid false, and the
        // checkout finishes with a failure toast.
        pay(screen, R.id.settleChat_layout);
        assertEquals("未安装微信", toast());
        pay(screen, R.id.settleAlipay_layout);
        await(screen::isFinishing);
        assertEquals("支付失败", toast());
        // The unpaid order still records the coupon, date, slot, message and the discounted 35.60.
        // Its sub-order stays at issend 0, both cart rows remain, and the user's coupon keeps
        // status 1.
        JSONObject order = lastOrder(id);
        assertEquals(coupon, order.getString("coupon_id"));
        assertEquals(TOMORROW + " 10:00-12:00 请按门铃 35.60", order.getString("deliveryDate") + " " + order.getString("deliveryTime")
                + " " + order.getString("leaving_message") + " " + order.getString("totalprice"));
        assertEquals("0", server.store.find("orders", "big_id", order.getString("id")).getString("issend"));
        assertEquals(2, server.store.where("carts", "user_id", id).size());
        assertEquals("1", server.store.find("user_coupons", "id", coupon).getString("status"));
    }

    @Test
    public void aPaidAlipayAnswerMarksTheOrderPaidAndEndsTheFreeDelivery() throws Exception {
        String id = shopper().getString("id");
        // Makes the Alipay answer a paid one for this test; @After resets it.
        PayTask.paid = true;
        MyOrderWrite screen = checkout().get();
        pickDateAndTime(screen);
        pay(screen, R.id.settleAlipay_layout);
        await(screen::isFinishing);
        assertEquals("支付成功", toast());
        // Once paid, the cart is emptied on the server, each sub-order gets issend 1, the user's
        // free_freigh becomes 1, and isFirstOrder is cleared.
        await(() -> server.store.where("carts", "user_id", id).isEmpty());
        for (JSONObject order : server.store.where("orders", "big_id", lastOrder(id).getString("id"))) {
            assertEquals("1", order.getString("issend"));
        }
        assertEquals("1", server.store.find("users", "id", id).getString("free_freigh"));
        assertFalse(SharePreferencesUtil.getValue(app, "isFirstOrder", true));
    }

    @Test
    public void aWeChatPaymentAnswerReachesTheCheckoutThroughTheBroadcast() throws Exception {
        shopper();
        MyOrderWrite screen = checkout().get();
        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // The WeChat callback activity finishes as soon as it is set up. onResp is called on that
        // instance directly, and its answer reaches the checkout once the main looper is idled.
        assertTrue(callback.isFinishing());
        PayResp answer = new PayResp();
        // A default PayResp gives the order-creation failure toast; errCode -2 gives the cancel
        // toast and closes the checkout.
        callback.onResp(answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("生成订单失败，请联系客服", toast());
        answer.errCode = -2;
        callback.onResp(answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付取消", toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFeeAndCouponAreCountedAndACouponIsNotCarriedIntoTheNextOrder() throws Exception {
        JSONObject user = shopper();
        // With free_freigh 1 and isFirstOrder false a fee is added, 40.60 + 5.00 = 45.60, and the
        // first-order note is hidden.
        server.store.find("users", "id", user.getString("id")).put("free_freigh", "1");
        SharePreferencesUtil.putValue(app, "isFirstOrder", false);
        ActivityController<MyOrderWrite> first = checkout();
        MyOrderWrite screen = first.get();
        assertEquals("45.60", text(screen, R.id.price_textView));
        assertEquals(View.GONE, screen.firstOrder_textView.getVisibility());
        // A coupon bean of 30 less 5, returned as if picked, lowers the total to 40.60. An error
        // answer then shows a toast and restores 45.60.
        CouponBean bean = new CouponBean();
        bean.setCouponId(coupon(user));
        bean.setPrice("30");
        bean.setDiscount("5");
        screen.coupon_layout.performClick();
        Intent select = started(screen, MyDiscount.class);
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("SIGN", "success").putExtra("coupon", bean));
        assertEquals("40.60", text(screen, R.id.price_textView));
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("SIGN", "error"));
        assertEquals("选取优惠券失败", toast());
        assertEquals("45.60", text(screen, R.id.price_textView));
        // The coupon is chosen again and the screen destroyed without paying, so the next checkout
        // has to start without it.
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("SIGN", "success").putExtra("coupon", bean));
        first.pause().stop().destroy();

        MyOrderWrite next = checkout().get();
        await(() -> text(next, R.id.coupon_textView).equals("您有1张待使用优惠券"));
        pickDateAndTime(next);
        pay(next, R.id.settleAlipay_layout);
        await(next::isFinishing);
        JSONObject order = lastOrder(user.getString("id"));
        // The second order has no coupon id and the full 45.60, even though the coupon is still
        // offered as pending.
        assertEquals("", order.getString("coupon_id"));
        assertEquals("45.60", order.getString("totalprice"));
    }
}
