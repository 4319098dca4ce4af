/*
 * Tests the cart as a tab of the main screen, reusing the start and tab helpers of MainScreenTest
 * and the picker of CheckoutTest. Cart lines are added through the api/addcar1 endpoint, the main
 * screen is started and switched to the cart tab, and the total text is awaited after each change.
 * The first test covers count changes, deletion, market filtering and the 20 minimum for settling.
 * The second checks that the tab empties when the server cannot list the cart.
 */
package com.welvitro.fresh;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvitro.BackendTestBase;
import com.welvitro.mainfragment.ShopCarFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CartTabTest extends BackendTestBase {

    /** The cart line view of the store row and line. */
    static View line(AdapterView<?> shops, int shop, int position) {
        // Each store row holds its own list of lines, so a line is found in two steps: first the
        // store's row, then the line inside it.
        AdapterView<?> lines = row(shops, shop).findViewById(R.id.itemShop_listView);
        return row(lines, position);
    }

    @Test
    public void cartTabChangesCountsDeletesFiltersByMarketAndSettlesFrom20() throws Exception {
        String user = loggedInUser().getString("id");
        call("api/addcar1", "user_id", user, "product_id", "1", "store_id", "1", "count", "2");
        call("api/addcar1", "user_id", user, "product_id", "4", "store_id", "2", "count", "1");
        call("api/addcar1", "user_id", user, "product_id", "6", "store_id", "3", "count", "1");
        MainActivity main = MainScreenTest.start(app);
        main.findViewById(R.id.buy_layout).performClick();
        View tab = MainScreenTest.tab(main, ShopCarFragment.class).getView();
        AdapterView<?> shops = tab.findViewById(R.id.shopCar_listView);
        TextView total = tab.findViewById(R.id.account_textView);
        // The three lines add up to 37.30: two of product 1 at 3.50 (7.00), plus 16.80 and 13.50.
        await(() -> total.getText().toString().equals("37.30"));
        assertEquals(3, shops.getAdapter().getCount());

        line(shops, 0, 0).findViewById(R.id.plus_imageView).performClick();
        // One more of product 1 adds 3.50, giving 40.80; one less brings the total back to 37.30.
        await(() -> total.getText().toString().equals("40.80"));
        line(shops, 0, 0).findViewById(R.id.minus_imageView).performClick();
        await(() -> total.getText().toString().equals("37.30"));
        // The second store's line has count 1, so minus is refused at once.
        line(shops, 1, 0).findViewById(R.id.minus_imageView).performClick();
        assertEquals("商品数量已经是最小值", toast());

        // Takes the long-click listener from a freshly built row view of the second store and
        // calls it directly for that store's first line, then confirms the dialog. Removing 16.80
        // leaves 20.50.
        AdapterView<?> lines = shops.getAdapter().getView(1, null, shops).findViewById(R.id.itemShop_listView);
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> total.getText().toString().equals("20.50"));

        // Market item 1 leaves only the 13.50 line, which is under the 20 minimum, so settling is
        // refused and nothing is started.
        CheckoutTest.pick(tab.findViewById(R.id.market_layout), 1);
        await(() -> total.getText().toString().equals("13.50"));
        tab.findViewById(R.id.settleAccounts_button).performClick();
        assertEquals("满20起送", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        CheckoutTest.pick(tab.findViewById(R.id.market_layout), 1);
        await(() -> total.getText().toString().equals("7.00"));
        // Adds five of product 3 to store 1. With market item 0 the total becomes 7.00 + 5 × 2.80
        // = 21.00, which is enough to settle.
        call("api/addcar1", "user_id", user, "product_id", "3", "store_id", "1", "count", "5");
        CheckoutTest.pick(tab.findViewById(R.id.market_layout), 0);
        await(() -> total.getText().toString().equals("21.00"));
        tab.findViewById(R.id.settleAccounts_button).performClick();
        Intent checkout = started(main, MyOrderWrite.class);
        // The checkout receives the market id and the lines of the one store shown.
        assertEquals("1", checkout.getStringExtra("marketId"));
        assertEquals(1, ((List<?>) checkout.getSerializableExtra("ShopCar")).size());
        assertEquals("老王蔬菜店", text(shops.getAdapter().getView(0, null, shops), R.id.shopName_textView));
    }

    @Test
    public void cartEmptiesWhenTheServerCannotListIt() throws Exception {
        String user = loggedInUser().getString("id");
        call("api/addcar1", "user_id", user, "product_id", "1", "store_id", "1", "count", "2");
        MainActivity main = MainScreenTest.start(app);
        main.findViewById(R.id.buy_layout).performClick();
        View tab = MainScreenTest.tab(main, ShopCarFragment.class).getView();
        AdapterView<?> shops = tab.findViewById(R.id.shopCar_listView);
        await(() -> shops.getAdapter().getCount() == 1);
        // Inserts a cart row holding only a user and a store. The test expects the server's cart
        // listing to fail while this row is present, after which the list empties.
        server.store.insert("carts", new JSONObject().put("user_id", user).put("store_id", "1"));
        BooleanSupplier emptied = emptied(shops);
        // Switching to the home tab and back makes the cart tab load again.
        main.findViewById(R.id.homePage_layout).performClick();
        main.findViewById(R.id.buy_layout).performClick();
        await(emptied);
        assertEquals("0", text(tab, R.id.account_textView));
    }
}
