/*
 * Tests of the order screens, one per stage (waiting, on the way, to review, refunds), using
 * orders made through the same backend calls checkout uses and then moved by the back office to a
 * given issend status. order builds the address, the cart, the order and the payment, and returns
 * the id of the store order row. list waits for a tab fragment's view and then for its row count,
 * because each fragment of a tabbed screen loads on its own. The tests drive rows and buttons,
 * follow started Intents into the next activity, and check the server tables through server.store.
 * Some tests change server state under a screen that is already built and then run its lifecycle
 * again so the lists reload.
 */
package com.welvitro.fresh;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvitro.BackendTestBase;
import com.welvitro.myview.MyRatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends BackendTestBase {

    /** Calls a path of the replacement server as the app or the shop's back office does; name, value pairs. */
    /**
     * A paid order of the user made as the checkout makes it: an address row, cart lines of 2 小白菜 (3.50)
     * and 1 菠菜 (4.00) of store 1, api/new_order and api/payStatus1; then moved by the back office to issend, rider 1.
     */
    private String order(String userId, String issend) throws Exception {
        // insert returns the stored row, and its generated id ties the order to this address.
        String address = server.store.insert("addresses", new JSONObject().put("user_id", userId).put("accepter", "王芳")
                .put("telphone", "13912345678").put("address", "东湖小区").put("address_detail", "3栋201").put("house_id", "1")
                .put("residential", "东湖小区").put("market_id", "1").put("default_address", "1")).getString("id");
        call("api/addcar1", "user_id", userId, "product_id", "1", "store_id", "1", "count", "2");
        call("api/addcar1", "user_id", userId, "product_id", "2", "store_id", "1", "count", "1");
        // The trade number comes back nested under data.original.data. payStatus1 with status true
        // then marks that trade as paid.
        String trade = call("api/new_order", "user_id", userId, "address_id", address, "deliveryDate", "2030-01-02",
                "deliveryTime", "08:00-10:00", "markets_id", "1", "payment", "1", "message", "请按门铃")
                .getJSONObject("data").getJSONObject("original").getJSONObject("data").getString("out_trade_no");
        call("api/payStatus1", "user_id", userId, "order_number", trade, "status", "true");
        // The store order row is found by the trade number with "1" appended; both cart lines
        // above belong to store 1.
        String id = server.store.find("orders", "order_number", trade + "1").getString("id");
        // For "1" the order stays as payment left it. Any other status is set through admin/order,
        // which also assigns rider 1.
        if (!issend.equals("1")) {
            call("admin/order", "order_id", id, "issend", issend, "rider_id", "1");
        }
        return id;
    }

    /**
     * The fragment's view can be null until the ViewPager creates it, so the helper waits for the
     * view first. It then waits for the exact row count, and a count of 0 is how tests wait for a
     * list to empty.
     */
    private static ListView list(Fragment tab, int rows) throws Exception {
        await(() -> tab.getView() != null);
        ListView list = tab.getView().findViewById(R.id.myOrder_listView);
        await(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static String status(JSONObject order) throws Exception {
        return order.getString("issend");
    }

    @Test
    public void waitingOrdersAreListedCancelledAndRefunded() throws Exception {
        String user = loggedInUser().getString("id");
        String waiting = order(user, "1");
        String accepted = order(user, "2");
        MyOrder1 screen = Robolectric.buildActivity(MyOrder1.class).setup().get();
        // Tab 0 lists only the order in status 1; the order in status 2 is in tab 1.
        View row = row(list(screen.fragmentList.get(0), 1), 0);
        assertEquals("老王蔬菜店", text(row, R.id.shopName_textView));
        // 3 is the item count (2 + 1), and 11.00 is the total: 2 × 3.50 + 4.00.
        assertEquals("3", text(row, R.id.num_textView));
        assertEquals("11.00", text(row, R.id.price_textView));
        ListView items = row.findViewById(R.id.orderItem_listView);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("小白菜", text(row(items, 0), R.id.orderName_textView));
        assertEquals("2", text(row(items, 0), R.id.orderNum_textView));

        // Cancelling asks for confirmation first. After the positive button, idling the looper
        // runs the posted work, and then the tab is awaited until it shows 0 rows.
        row.findViewById(R.id.cancelButton).performClick();
        assertEquals("确认", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list(screen.fragmentList.get(0), 0);
        assertEquals("操作成功", toast());
        // The cancelled order gets issend 8 and moves to the third tab.
        screen.myOrder_viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8", status(server.store.find("orders", "id", waiting)));
        list(screen.fragmentList.get(2), 1);

        // A refund is requested for the accepted order in tab 1.
        row(list(screen.fragmentList.get(1), 1), 0).findViewById(R.id.refundButton).performClick();
        RefundRequest refund = Robolectric.buildActivity(RefundRequest.class, started(screen, RefundRequest.class)).setup().get();
        // An empty reason is refused on the client, with nothing sent to the server.
        refund.findViewById(R.id.button).performClick();
        assertEquals("理由不能为空", toast());
        ((EditText) refund.findViewById(R.id.refund_editText)).setText("不想要了");
        refund.findViewById(R.id.button).performClick();
        await(refund::isFinishing);
        assertEquals("已提交审核", toast());
        // The reason is stored as explain in the refunds row of that order, and the first tab of
        // MyOrder4 then lists it.
        assertEquals("不想要了", server.store.find("refunds", "order_id", accepted).getString("explain"));
        MyOrder4 refunds = Robolectric.buildActivity(MyOrder4.class).setup().get();
        list(refunds.fragmentList.get(0), 1);
    }

    @Test
    public void ordersOnTheWayShowTheRiderAndWhereHeIs() throws Exception {
        order(loggedInUser().getString("id"), "3");
        MyOrder2 screen = Robolectric.buildActivity(MyOrder2.class).setup().get();
        ListView orders = screen.findViewById(R.id.myOrder_listView);
        await(() -> orders.getAdapter().getCount() == 1);
        View row = row(orders, 0);
        // Rider 1, assigned by order(), is shown by name and phone.
        assertEquals("李骑手", text(row, R.id.riderName));
        assertEquals("13800000001", text(row, R.id.riderPhone));

        row.findViewById(R.id.riderLocation_imageView).performClick();
        Intent open = started(screen, RiderLocation.class);
        // The rider id travels as a string extra.
        assertEquals("1", open.getStringExtra("riderId"));
        RiderLocation map = Robolectric.buildActivity(RiderLocation.class, open).setup().get();
        // The marker only exists after the rider position has been fetched, so the test waits for
        // it before reading coordinates.
        await(() -> map.marker != null);
        assertEquals(30.548, map.marker.getPosition().latitude, 1e-6);
        assertEquals(114.345, map.marker.getPosition().longitude, 1e-6);
        map.findViewById(R.id.riderPhone_textView).performClick();
        // Tapping the phone label starts a dial Intent with a tel: URI.
        assertEquals("tel:13800000001", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void ordersOnTheWayAreClearedWhenTheServerIsOutOfReach() throws Exception {
        order(loggedInUser().getString("id"), "3");
        ActivityController<MyOrder2> screen = Robolectric.buildActivity(MyOrder2.class).setup();
        ListView orders = screen.get().findViewById(R.id.myOrder_listView);
        await(() -> orders.getAdapter().getCount() == 1);
        // The emptiness check is set up while the list still has its row.
        BooleanSupplier emptied = emptied(orders);
        offline(() -> {
            // Cycling the activity through stop and restart makes it fetch again while the server
            // is unreachable. The test passes only if that failed fetch clears the list instead of
            // leaving the old row.
            screen.pause().stop().restart().start().resume();
            await(emptied);
        });
    }

    @Test
    public void deliveredOrderIsReviewedAndTheReviewShowsForItsProducts() throws Exception {
        String id = order(loggedInUser().getString("id"), "4");
        MyOrder3 screen = Robolectric.buildActivity(MyOrder3.class).setup().get();
        // Status 4 puts the order in the first tab of MyOrder3, the one with the review button.
        row(list(screen.fragmentList.get(0), 1), 0).findViewById(R.id.commentButton).performClick();
        Comment comment = Robolectric.buildActivity(Comment.class, started(screen, Comment.class)).setup().get();
        ListView items = comment.findViewById(R.id.comment_listView);
        assertEquals("菠菜", text(row(items, 1), R.id.orderName_textView));

        // An empty comment is refused before anything is sent.
        comment.findViewById(R.id.commentButton).performClick();
        assertEquals("评论不能为空", toast());
        // Setting the rating updates the label beside it; 3 gives "一般".
        comment.ratingBar.setRating(3);
        assertEquals("一般", text(comment.getWindow().getDecorView(), R.id.rating_textView));
        ((EditText) comment.findViewById(R.id.comment_editText)).setText("很新鲜");
        comment.findViewById(R.id.commentButton).performClick();
        await(comment::isFinishing);
        assertEquals("已提交", toast());
        // Reviewing moves the order to issend 5, and a fresh MyOrder3 lists it in its second tab.
        assertEquals("5", status(server.store.find("orders", "id", id)));
        MyOrder3 again = Robolectric.buildActivity(MyOrder3.class).setup().get();
        list(again.fragmentList.get(1), 1);

        // Opens product 2 of store 1, the 菠菜 cart line. The new review is expected as the last
        // row, holding both its text and its rating of 3.
        GoodsDetails spinach = GoodsTest.goods("2", "1");
        ListView reviews = spinach.findViewById(R.id.comment_listView);
        await(() -> reviews.getAdapter().getCount() > 0);
        View last = row(reviews, reviews.getAdapter().getCount() - 1);
        assertEquals("很新鲜", text(last, R.id.comment_textView));
        assertEquals(3f, ((MyRatingBar) last.findViewById(R.id.myRatingBar)).getRating(), 0);
    }

    @Test
    public void refundsInProgressAndDoneAreListed() throws Exception {
        String user = loggedInUser().getString("id");
        order(user, "6");
        order(user, "7");
        order(user, "7");
        MyOrder4 screen = Robolectric.buildActivity(MyOrder4.class).setup().get();
        // Status 6 lands in the first refunds tab, and both orders in status 7 land in the second.
        list(screen.fragmentList.get(0), 1);
        list(screen.fragmentList.get(1), 2);
    }

    @Test
    public void ordersSentWithoutTheirStoreLeaveTheReviewAndDoneListsEmpty() throws Exception {
        String user = loggedInUser().getString("id");
        String[] ids = {order(user, "4"), order(user, "5"), order(user, "7")};
        ActivityController<MyOrder3> reviews = Robolectric.buildActivity(MyOrder3.class).setup();
        ActivityController<MyOrder4> refunds = Robolectric.buildActivity(MyOrder4.class).setup();
        // Status 4 goes to reviews tab 0, status 5 to reviews tab 1, and status 7 to refunds tab
        // 1; each list holds one row before the change.
        ListView[] lists = {list(reviews.get().fragmentList.get(0), 1), list(reviews.get().fragmentList.get(1), 1),
                list(refunds.get().fragmentList.get(1), 1)};
        for (String id : ids) {
            // The stored rows are edited directly, with no backend call, so only the reload below
            // can reveal the change.
            server.store.find("orders", "id", id).put("store_id", "0");
        }
        // The emptiness checks are taken before the screens reload, then each list must reach
        // empty after the lifecycle runs again.
        BooleanSupplier[] emptied = {emptied(lists[0]), emptied(lists[1]), emptied(lists[2])};
        reviews.pause().stop().restart().resume();
        refunds.pause().stop().restart().resume();
        for (BooleanSupplier each : emptied) {
            await(each);
        }
    }

    @Test
    public void orderRowOpensItsDetails() throws Exception {
        order(loggedInUser().getString("id"), "1");
        MyOrder1 screen = Robolectric.buildActivity(MyOrder1.class).setup().get();
        row(list(screen.fragmentList.get(0), 1), 0).findViewById(R.id.myOrder_layout).performClick();
        MyOrderDetails details = Robolectric.buildActivity(MyOrderDetails.class, started(screen, MyOrderDetails.class)).setup().get();
        View page = details.getWindow().getDecorView();
        // The shop phone arrives later than the rest of the page, so waiting for it means the
        // details have loaded.
        await(() -> text(page, R.id.shopNum_textView).equals("027-80000001"));
        assertEquals("王芳", text(page, R.id.name_textView));
        assertEquals("13912345678", text(page, R.id.phone_textView));
        // The address is shown as address and address_detail joined by one space.
        assertEquals("东湖小区 3栋201", text(page, R.id.address_textView));
        assertEquals("老王蔬菜店", text(page, R.id.shopName_textView));
        assertEquals("2030-01-02", text(page, R.id.deliveryDate_textView));
        assertEquals("08:00-10:00", text(page, R.id.deliveryTime_textView));
        assertEquals("请按门铃", text(page, R.id.message_textView));
        assertEquals("11.00", details.orderPrice_textView.getText().toString());
        ListView items = details.findViewById(R.id.orderDetailsListView);
        assertEquals(2, items.getAdapter().getCount());
    }

    @Test
    public void orderOnTheWayWithoutARiderSaysSo() throws Exception {
        String id = order(loggedInUser().getString("id"), "1");
        // Moving the order to 3 without a rider_id leaves the order with no rider.
        call("admin/order", "order_id", id, "issend", "3");
        MyOrder2 screen = Robolectric.buildActivity(MyOrder2.class).setup().get();
        ListView orders = screen.findViewById(R.id.myOrder_listView);
        await(() -> orders.getAdapter().getCount() == 1);
        View row = row(orders, 0);
        assertEquals("暂无骑手信息", text(row, R.id.riderName));
        row.findViewById(R.id.riderLocation_imageView).performClick();
        // With no rider, the location icon only toasts and starts no activity. The order's big_id
        // points to a big_orders row whose rider_id is null.
        assertEquals("暂无骑手信息", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(server.store.find("big_orders", "id", server.store.find("orders", "id", id).getString("big_id")).isNull("rider_id"));
    }
}
