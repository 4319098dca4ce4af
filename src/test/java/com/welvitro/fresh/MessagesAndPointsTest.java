/*
 * Tests of the message list, of JPush notification broadcasts, and of the points catalogue where
 * coupons are bought with points, all run against the replacement backend. loadedList waits until
 * an asynchronously filled adapter reaches a row count taken from the fake store's table, and only
 * then are rows read through the base class's cell helper. Each flow builds an activity, acts on a
 * row or a broadcast, and then either replays the started Intent into the next activity or checks
 * the server state through call.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitro.BackendTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MessagesAndPointsTest extends BackendTestBase {

    /**
     * Waits for the list identified by id on the given screen to reach exactly rows entries. The
     * count comes from the store, so the test follows whatever data the backend has been seeded
     * with.
     */
    private static ListView loadedList(Activity screen, int id, int rows) throws Exception {
        ListView list = screen.findViewById(id);
        await(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void messagesListOpensTheDetails() throws Exception {
        List<JSONObject> messages = server.store.rows("messages");
        Notify notify = Robolectric.buildActivity(Notify.class).setup().get();
        ListView list = loadedList(notify, R.id.notify_listView, messages.size());
        JSONObject second = messages.get(1);
        assertEquals(second.getString("title"), cell(list, 1, R.id.title_textView));

        // Clicks row 1 with its rendered view. The Intent that Notify starts is then used to build
        // NotifyDetails, so the details screen shows only what that Intent leads it to.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent open = shadowOf(notify).getNextStartedActivity();
        NotifyDetails details = Robolectric.buildActivity(NotifyDetails.class, open).setup().get();
        assertEquals(second.getString("title"), ((TextView) details.findViewById(R.id.title_textView)).getText().toString());
        assertEquals(second.getString("created_at"), ((TextView) details.findViewById(R.id.time_textView)).getText().toString());
        assertEquals(second.getString("content"), ((TextView) details.findViewById(R.id.message_textView)).getText().toString());
    }

    @Test
    public void onlyAnOpenedPushNotificationOpensTheMessages() {
        // The received broadcast goes first and the opened one second. Idling the main looper
        // after each one lets the receiver run before the next broadcast is sent.
        for (String action : new String[]{JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_NOTIFICATION_OPENED}) {
            app.sendBroadcast(new Intent(action).putExtra("cn.jpush.android.ALERT", "新消息"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one activity start results, from the opened action: it goes to Notify and
        // carries the alert text. The queue is empty afterwards, so the received action starts
        // nothing.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Notify.class.getName(), opened.getComponent().getClassName());
        assertEquals("新消息", opened.getStringExtra("cn.jpush.android.ALERT"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pointsCatalogueExchangesACouponForEnoughPoints() throws Exception {
        JSONObject user = loggedInUser();
        String id = user.getString("id");
        // The back office sets the user's points to 120, and code "200" means the call was
        // accepted.
        assertEquals("200", call("admin/points", "user_id", id, "integral", "120").getString("code"));
        List<JSONObject> coupons = server.store.rows("coupons");
        // The balance label is filled from the "point" extra, not from the server.
        Intent intent = new Intent(app, MyPoint.class).putExtra("point", "120");
        MyPoint points = Robolectric.buildActivity(MyPoint.class, intent).setup().get();
        assertEquals("120", ((TextView) points.findViewById(R.id.point_textView)).getText().toString());
        ListView list = loadedList(points, R.id.point_listView, coupons.size());
        // Row 1 costs 100 points and row 3 costs 0. The test exchanges row 1 next, which leaves
        // 120 - 100 = 20 points.
        assertEquals("100", cell(list, 1, R.id.point_textView));
        assertEquals(coupons.get(1).getString("reduce"), cell(list, 1, R.id.discount_textView));
        assertEquals("0", cell(list, 3, R.id.point_textView));

        // The button is clicked in a freshly rendered row, because the adapter binds the exchange
        // listener while it builds that view.
        list.getAdapter().getView(1, null, list).findViewById(R.id.changeButton).performClick();
        await(points::isFinishing);
        assertEquals("兑换成功", toast());
        // The server confirms the trade: one coupon and 20 points left, and the user_coupons row
        // holds coupon id 2 for the row at position 1.
        JSONObject mine = call("api/getCouponIntergral", "user_id", id).getJSONObject("data");
        assertEquals(1, mine.getInt("coupon"));
        assertEquals(20, mine.getInt("integral"));
        assertEquals("2", server.store.find("user_coupons", "user_id", id).getString("coupon_id"));

        // This screen is built without the point extra. With 20 points left, the exchange of row 0
        // is refused with a toast, the screen stays open and the balance stays at 20.
        MyPoint again = Robolectric.buildActivity(MyPoint.class).setup().get();
        ListView list2 = loadedList(again, R.id.point_listView, coupons.size());
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.changeButton).performClick();
        await(() -> "积分不足".equals(toast()));
        assertFalse(again.isFinishing());
        assertEquals(20, call("api/getCouponIntergral", "user_id", id).getJSONObject("data").getInt("integral"));
    }
}
