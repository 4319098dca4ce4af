/*
 * Robolectric tests of the start-up screens: the application object, the welcome page's countdown,
 * tap and back key, and the guide page's enter button and back key. Each test builds a real
 * activity with Robolectric, drives it by clicks or key calls, and reads its outcome from the
 * activity's shadow and from the preferences read through SharePreferencesUtil on the shared
 * `app`.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welvitro.BackendTestBase;
import com.welvitro.myutils.BaseApplication;
import com.welvitro.myutils.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends BackendTestBase {

    @Test
    public void applicationRunsWithStandInsAndMarksFirstEnter() {
        assertTrue(app instanceof BaseApplication);
        // The default given here is false, so the assertion holds only if start-up wrote
        // isFirstEnter as true.
        assertTrue(SharePreferencesUtil.getValue(app, "isFirstEnter", false));
    }

    @Test
    public void welcomePageCountsDownFromFiveAndClosesItself() throws Exception {
        ActivityWelcomePage page = Robolectric.buildActivity(ActivityWelcomePage.class).setup().get();
        TextView time = page.findViewById(R.id.timeTextView);
        // The countdown is awaited twice: first until the label shows 5, then until the page
        // finishes itself; the label is then expected to rest at 1, so the page closes while still
        // showing 1, not 0.
        await(() -> time.getText().toString().equals("5"));
        await(page::isFinishing);
        assertEquals("1", time.getText().toString());
        // Result code 0 equals Activity.RESULT_CANCELED, so closing by the countdown must not
        // answer OK, unlike the back key below.
        assertEquals(0, shadowOf(page).getResultCode());
        // The default here is true, so this passes only if the page wrote false.
        assertFalse(SharePreferencesUtil.getValue(app, "isFirstEnter", true));
    }

    @Test
    public void welcomePageTapSkipsAndBackAnswersOk() {
        ActivityWelcomePage skipped = Robolectric.buildActivity(ActivityWelcomePage.class).setup().get();
        // No await follows the tap, so the tap must finish the page at once, before the countdown
        // ends.
        skipped.findViewById(R.id.timeLayout).performClick();
        assertTrue(skipped.isFinishing());
        assertEquals(0, shadowOf(skipped).getResultCode());
        assertFalse(SharePreferencesUtil.getValue(app, "isFirstEnter", true));

        ActivityWelcomePage left = Robolectric.buildActivity(ActivityWelcomePage.class).setup().get();
        left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(left.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(left).getResultCode());
    }

    @Test
    public void guideWritesIsFirstFalseWhenLeftAndBackAnswersOk() {
        ActivityGuidePage guide = Robolectric.buildActivity(ActivityGuidePage.class).setup().get();
        guide.findViewById(R.id.enter_button).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(SharePreferencesUtil.getValue(app, "isFirst", true));
        // The enter button must not answer RESULT_OK; only the back key does. The key checked here
        // is isFirst, not the welcome page's isFirstEnter.
        assertTrue(shadowOf(guide).getResultCode() != Activity.RESULT_OK);

        ActivityGuidePage back = Robolectric.buildActivity(ActivityGuidePage.class).setup().get();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
    }
}
