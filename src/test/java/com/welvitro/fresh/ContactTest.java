/*
 * Robolectric tests for the feedback screen and the contact screen. They click views, then check
 * the toast, whether the activity finishes, the row saved in the backend store, the activities
 * started and the system clipboard.
 */
package com.welvitro.fresh;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welvitro.BackendTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ContactTest extends BackendTestBase {

    @Test
    public void sendFeedbackAndRefuseAnEmptyOne() throws Exception {
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        // With both fields still empty, the commit must be refused with the empty-feedback toast,
        // and the activity has to stay open.
        feedback.findViewById(R.id.commitButton).performClick();
        assertEquals("意见不能为空", toast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_editText)).setText("菠菜不够新鲜");
        ((EditText) feedback.findViewById(R.id.connection_editText)).setText("13900000000");
        feedback.findViewById(R.id.commitButton).performClick();
        // The second commit goes through the backend, so the test waits for the activity to finish
        // before it reads the success toast.
        await(feedback::isFinishing);
        assertEquals("提交成功", toast());
        // The contact field is stored in the feedback row's "title" column and the text in its
        // "content" column, so the row is looked up by content and its title is checked.
        assertEquals("13900000000", server.store.find("feedback", "content", "菠菜不够新鲜").getString("title"));
    }

    @Test
    public void contactScreenDialsCopiesAndOpensFeedback() {
        Connection connection = Robolectric.buildActivity(Connection.class).setup().get();
        connection.findViewById(R.id.service_layout).performClick();
        // The service row only opens a confirm dialog. Its positive button starts the dial. Idling
        // the main looper runs any posted work before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(connection).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000-00000000", dial.getDataString());

        connection.findViewById(R.id.weixin_copy_ll).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("fresh_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        connection.findViewById(R.id.feedback_layout).performClick();
        assertEquals(Feedback.class.getName(), shadowOf(connection).getNextStartedActivity().getComponent().getClassName());
        // Each getNextStartedActivity call takes one intent off the queue, so null here shows the
        // feedback row started exactly one activity.
        assertNull(shadowOf(connection).getNextStartedActivity());
    }
}
