/*
 * Tests for the MyDiscount coupon screen in its "show" and "select" modes. The give helpers seed
 * the backend store with catalogue coupons and user_coupons rows. open builds the screen with SIGN
 * and price extras, and tab selects a tab, idles the looper and returns that tab fragment's grid.
 * tap clicks one row's coupon layout. Catalogue rows made by the date-based give are recorded in
 * added and taken out of the coupons table after each test, so later tests see only the seeded
 * coupons.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.GridView;

import com.welvitro.BackendTestBase;
import com.welvitro.myutils.CouponBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponTest extends BackendTestBase {
    /**
     * One day in milliseconds, 86,400,000. Because it is long, from * DAY is computed in long
     * arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * The coupons rows inserted by the current test. They are held as the same objects the store
     * returned, so changing one of them changes the stored row.
     */
    private final List<JSONObject> added = new ArrayList<>();

    @After
    public void removeAddedCatalogueCoupons() {
        // Runs after every test and drops only this test's inserted coupons, leaving the seeded
        // rows in place.
        server.store.rows("coupons").removeAll(added);
    }

    /** Gives the user the catalogue's coupon with that status; answers the user's coupon id. */
    private String give(JSONObject user, Object couponId, String status) throws Exception {
        // The coupon id is passed through String.valueOf, so both a plain int id and the id object
        // read from an inserted row can be used.
        return server.store.insert("user_coupons", new JSONObject().put("user_id", user.getString("id"))
                .put("coupon_id", String.valueOf(couponId)).put("status", status)).getString("id");
    }

    /** Gives the user a usable coupon "full 'full' reduce 5", valid from 'from' to 'to' (in days from now). */
    private String give(JSONObject user, String full, int from, int to) throws Exception {
        // The start and end times are written in the same pattern the screen shows. For example,
        // from = -1 and to = 1 make a window from one day ago to one day from now.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Every coupon made here reduces by "5", which is the discount the select test reads back
        // from the chosen CouponBean.
        JSONObject coupon = server.store.insert("coupons", new JSONObject().put("full", full).put("reduce", "5")
                .put("start_time", format.format(new Date(now + from * DAY))).put("end_time", format.format(new Date(now + to * DAY)))
                .put("count", "100").put("integral", JSONObject.NULL));
        added.add(coupon);
        return give(user, coupon.get("id"), "1");
    }

    private static MyDiscount open(String sign, String price) {
        // SIGN chooses the mode. price is the order total that select mode checks against a
        // coupon's threshold, and show mode passes null.
        return Robolectric.buildActivity(MyDiscount.class, new Intent().putExtra("SIGN", sign).putExtra("price", price)).setup().get();
    }

    private static GridView tab(MyDiscount screen, int index) throws Exception {
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // Selecting a tab can post fragment work, so the looper is idled before the fragment's
        // view is read. fragmentList's index matches the tab index.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.fragmentList.get(index).getView().findViewById(R.id.discount_gridView);
    }

    private static void tap(GridView grid, int position) {
        row(grid, position).findViewById(R.id.coupon_layout).performClick();
    }

    @Test
    public void theThreeTabsListUsableUsedAndExpiredCoupons() throws Exception {
        JSONObject user = loggedInUser();
        give(user, 1, "1");
        give(user, 2, "1");
        give(user, 3, "2");
        give(user, 4, "1");
        MyDiscount screen = open("show", null);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("已过期", tabs.getTabAt(2).getText().toString());
        GridView usable = tab(screen, 0);
        // Each tab's list loads asynchronously, so the test waits for its expected count before
        // reading cells.
        await(() -> usable.getAdapter().getCount() == 2);
        assertEquals("30", cell(usable, 0, R.id.price_textView));
        assertEquals("12", cell(usable, 1, R.id.discount_textView));
        GridView used = tab(screen, 1);
        await(() -> used.getAdapter().getCount() == 1);
        assertEquals("2099-01-01 00:00:00", cell(used, 0, R.id.startTime_textView));
        GridView expired = tab(screen, 2);
        await(() -> expired.getAdapter().getCount() == 1);
        assertEquals("2020-12-31 23:59:59", cell(expired, 0, R.id.endTime_textView));
    }

    @Test
    public void atCheckoutOnlyACouponWhoseDatesAndThresholdFitIsAnswered() throws Exception {
        JSONObject user = loggedInUser();
        String fits = give(user, "30", -1, 1);
        give(user, "30", 1, 2);
        give(user, "30", -2, -1);
        give(user, "60", -1, 1);
        MyDiscount screen = open("select", "50.0");
        GridView usable = tab(screen, 0);
        await(() -> usable.getAdapter().getCount() == 3);
        // The not-yet-started coupon (row 1) and the 60 threshold coupon (row 2) each give their
        // own refusal toast and leave the screen open.
        tap(usable, 1);
        assertEquals("该优惠券未到使用时间", toast());
        tap(usable, 2);
        assertEquals("不符合该优惠券的满减规则", toast());
        assertFalse(screen.isFinishing());

        // Tapping the fitting coupon finishes with RESULT_OK. The result carries SIGN "success"
        // and a CouponBean whose id is the user coupon id and whose discount is "5".
        tap(usable, 0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent answer = shadowOf(screen).getResultIntent();
        assertEquals("success", answer.getStringExtra("SIGN"));
        CouponBean coupon = (CouponBean) answer.getSerializableExtra("coupon");
        assertEquals(fits, coupon.getCouponId());
        assertEquals("5", coupon.getDiscount());
    }

    @Test
    public void aCouponThatCantBeReadAnswersAnErrorAndShowModeAnswersNothing() throws Exception {
        JSONObject user = loggedInUser();
        give(user, "30", -1, 1);
        MyDiscount show = open("show", null);
        GridView shown = tab(show, 0);
        await(() -> shown.getAdapter().getCount() == 1);
        tap(shown, 0);
        assertFalse(show.isFinishing());

        // This changes the stored catalogue row itself, so the next screen reads a start time that
        // is not a date. The select tap then answers SIGN "error" with RESULT_OK and shows the
        // cannot-use toast.
        added.get(0).put("start_time", "soon");
        MyDiscount select = open("select", "50.0");
        GridView usable = tab(select, 0);
        await(() -> usable.getAdapter().getCount() == 1);
        tap(usable, 0);
        assertEquals("无法使用该优惠券", toast());
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("error", shadowOf(select).getResultIntent().getStringExtra("SIGN"));
    }
}
