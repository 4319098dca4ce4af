/*
 * Exercises the address book screen in its show and select modes, and the add/edit form it opens,
 * against addresses held in the backend store. Helpers insert addresses directly into the store,
 * tap row buttons and confirm their dialogs, and pick items from the area and house lists.
 * fillAndSave plays out the hand-off between screens: it takes the intent the book started, stops
 * the book, runs the form with that intent, then restarts the book. The checks cover list order,
 * which rows can serve an order's market, the default address cached in preferences, and the
 * form's refusals.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvitro.BackendTestBase;
import com.welvitro.myutils.SharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends BackendTestBase {

    /** An address the server holds for the user. */
    private JSONObject address(JSONObject user, String name, String marketId, String isDefault) throws Exception {
        // Contact, area and residential values are fixed; only the name, market and default flag
        // vary. The stored row is returned, and callers read its id from it.
        return server.store.insert("addresses", new JSONObject().put("user_id", user.getString("id")).put("accepter", name)
                .put("telphone", "13900000000").put("address", "东湖区").put("address_detail", "1栋101").put("house_id", "1")
                .put("residential", "东湖花园").put("market_id", marketId).put("default_address", isDefault));
    }

    private static String name(View row) {
        return text(row, R.id.name_textView);
    }

    /** Taps the row's view and confirms the dialog it opens. */
    private static void tapAndConfirm(View row, int id) {
        row.findViewById(id).performClick();
        // Presses the positive button of the newest alert dialog, then idles the main looper so
        // the work the confirmation posts runs before the caller continues.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list the tap asks for and picks its item. */
    private static void pick(View field, int item) throws Exception {
        // Remembers the current dialog so the wait below can tell when the tap has opened a new
        // one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        field.performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Runs MyAddressAdd as the book started it, fills it in and saves; area and house are picked when given. */
    private void fillAndSave(ActivityController<MyAddress> book, String name, String phone, int area, int house) throws Exception {
        // Reads the intent that the preceding add or edit tap started; the form is built from it.
        Intent started = shadowOf(book.get()).getNextStartedActivity();
        // The book is paused and stopped as if the form covered it, then restarted after saving;
        // the counts and names awaited afterwards depend on that restart.
        book.pause().stop();
        MyAddressAdd form = Robolectric.buildActivity(MyAddressAdd.class, started).setup().get();
        ((EditText) form.findViewById(R.id.name_editText)).setText(name);
        ((EditText) form.findViewById(R.id.phone_editText)).setText(phone);
        ((EditText) form.findViewById(R.id.address_editText)).setText("3栋" + name);
        // A negative area skips both pickers, which the edit below uses to keep the area and house
        // the form was opened with.
        if (area >= 0) {
            pick(form.findViewById(R.id.area_textView), area);
            pick(form.findViewById(R.id.house_textView), house);
        }
        form.findViewById(R.id.save_button).performClick();
        // Saving goes to the server, so the test waits for the form to finish.
        await(form::isFinishing);
        book.restart().resume();
    }

    @Test
    public void addEditSetDefaultAndDeleteAddresses() throws Exception {
        loggedInUser();
        // SIGN "show" opens the book for managing addresses; "select", in the next test, opens it
        // to choose an address for an order.
        ActivityController<MyAddress> book = Robolectric.buildActivity(MyAddress.class, new Intent().putExtra("SIGN", "show")).setup();
        ListView list = book.get().findViewById(R.id.myAddress_listView);
        book.get().findViewById(R.id.addressAdd_imageView).performClick();
        fillAndSave(book, "张三", "13912345678", 0, 1);
        book.get().findViewById(R.id.addressAdd_imageView).performClick();
        fillAndSave(book, "李四", "13812345678", 1, 0);
        // After two adds the list holds two rows. The residential text is the picked house name
        // followed by the typed detail "3栋" plus the name.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("张三", name(row(list, 0)));
        assertEquals("湖景小区 3栋张三", cell(list, 0, R.id.residential_textView));
        assertEquals("南山区", cell(list, 1, R.id.address_textView));

        row(list, 1).findViewById(R.id.edit_layout).performClick();
        // Edits the second row without picking, so only the name and detail change and the area
        // and house stay as first saved.
        fillAndSave(book, "李四四", "13812345678", -1, -1);
        await(() -> name(row(list, 1)).equals("李四四"));
        assertEquals("南山公寓 3栋李四四", cell(list, 1, R.id.residential_textView));

        // Making the second row the default moves it to the top and caches its name and market id,
        // here 2, in the preferences.
        tapAndConfirm(row(list, 1), R.id.setDefault_textView);
        await(() -> name(row(list, 0)).equals("李四四"));
        assertEquals("已修改", toast());
        assertEquals("李四四", SharePreferencesUtil.getValue(app, "addressName", ""));
        assertEquals("2", SharePreferencesUtil.getValue(app, "market_id", ""));

        // Row 1 now holds the first address added, so deleting it leaves only the default.
        tapAndConfirm(row(list, 1), R.id.delete_layout);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("李四四", name(row(list, 0)));
    }

    @Test
    public void pickAnAddressOfTheOrdersMarket() throws Exception {
        JSONObject user = loggedInUser();
        address(user, "王五", "2", "1");
        JSONObject same = address(user, "赵六", "1", "0");
        Intent select = new Intent().putExtra("SIGN", "select").putExtra("marketId", "1");
        MyAddress book = Robolectric.buildActivity(MyAddress.class, select).setup().get();
        ListView list = book.findViewById(R.id.myAddress_listView);
        // Uses the list's child views rather than adapter rows, so the checks see the views the
        // list actually binds.
        await(() -> list.getChildCount() == 2);
        // The first row is the default but belongs to market 2, so it is disabled for an order of
        // market 1; the second row, in market 1, is enabled.
        assertFalse(list.getChildAt(0).findViewById(R.id.address_layout).isEnabled());
        assertTrue(list.getChildAt(1).findViewById(R.id.address_layout).isEnabled());

        // made the default, the row moves to the top, into the recycled view of the other market's row
        tapAndConfirm(list.getChildAt(1), R.id.setDefault_textView);
        await(() -> name(list.getChildAt(0)).equals("赵六"));
        // The enabled state is checked in both directions after rebinding, because each view
        // showed the other row before.
        assertFalse(list.getChildAt(1).findViewById(R.id.address_layout).isEnabled());
        View usable = list.getChildAt(0).findViewById(R.id.address_layout);
        assertTrue(usable.isEnabled());
        // Tapping the usable row finishes the book at once with RESULT_OK and the address in the
        // result extras. Joined with spaces, the area, residential and detail extras give the
        // stored values.
        usable.performClick();
        assertTrue(book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        Intent answer = shadowOf(book).getResultIntent();
        assertEquals(same.getString("id"), answer.getStringExtra("addressId"));
        assertEquals("赵六", answer.getStringExtra("addressName"));
        assertEquals("13900000000", answer.getStringExtra("addressPhone"));
        assertEquals("东湖区 东湖花园 1栋101", answer.getStringExtra("addressArea") + " " + answer.getStringExtra("residential")
                + " " + answer.getStringExtra("addressDetails"));
    }

    @Test
    public void deletingTheDefaultMakesTheNextOneTheDefaultAndCachesIt() throws Exception {
        JSONObject user = loggedInUser();
        address(user, "王五", "2", "1");
        JSONObject next = address(user, "赵六", "1", "0");
        MyAddress book = Robolectric.buildActivity(MyAddress.class, new Intent().putExtra("SIGN", "show")).setup().get();
        ListView list = book.findViewById(R.id.myAddress_listView);
        await(() -> list.getAdapter().getCount() == 2);
        // Loading the list already caches the market 2 default address name in the preferences.
        assertEquals("王五", SharePreferencesUtil.getValue(app, "addressName", ""));

        tapAndConfirm(row(list, 0), R.id.delete_layout);
        await(() -> list.getAdapter().getCount() == 1);
        // next is the store's own row, so it shows the server promoting it to default; its id and
        // the address state are cached as well.
        assertEquals("1", next.getString("default_address"));
        assertEquals(next.getString("id"), SharePreferencesUtil.getValue(app, "addressId", ""));
        assertTrue(SharePreferencesUtil.getValue(app, "addressState", false));
    }

    @Test
    public void theFormRefusesEmptyFieldsAndABadPhone() throws Exception {
        JSONObject user = loggedInUser();
        MyAddressAdd form = Robolectric.buildActivity(MyAddressAdd.class, new Intent().putExtra("SIGN", "add")).setup().get();
        // Asking for a house before any area is picked is refused.
        form.findViewById(R.id.house_textView).performClick();
        assertEquals("请先选择地区", toast());
        ((EditText) form.findViewById(R.id.name_editText)).setText("张三");
        ((EditText) form.findViewById(R.id.phone_editText)).setText("12345678901");
        ((EditText) form.findViewById(R.id.address_editText)).setText("1栋101");
        // Even with area and house picked, this 11-digit number is refused by the phone check.
        pick(form.findViewById(R.id.area_textView), 0);
        pick(form.findViewById(R.id.house_textView), 0);
        form.findViewById(R.id.save_button).performClick();
        assertEquals("请输入正确的手机号码", toast());

        ((EditText) form.findViewById(R.id.phone_editText)).setText("13912345678");
        // Picking another area after the house has been chosen leaves the address incomplete.
        // Saving is refused, the form stays open, and the store gets no address for the user.
        pick(form.findViewById(R.id.area_textView), 1);
        form.findViewById(R.id.save_button).performClick();
        assertEquals("请填写完整的地址信息", toast());
        assertFalse(form.isFinishing());
        assertTrue(server.store.where("addresses", "user_id", user.getString("id")).isEmpty());
    }
}
