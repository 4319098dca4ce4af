/*
 * Tests for MainActivity: the launch steps for the guide and welcome pages, the bottom tabs,
 * fragment counts after recreate, late answers to closed screens, double back to exit, and the
 * push and chat registration after login. start and tab are shared with the other test classes,
 * which open the main screen and look up one of its fragments by type.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;
import com.welvitro.BackendTestBase;
import com.welvitro.mainfragment.FreshFragment;
import com.welvitro.mainfragment.GoodsDetailsFragment;
import com.welvitro.mainfragment.HomePageFragment;
import com.welvitro.mainfragment.PersonalFragment;
import com.welvitro.mainfragment.ShopCarFragment;
import com.welvitro.mainfragment.ShopFragment;
import com.welvitro.myutils.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends BackendTestBase {
    /**
     * The fragment types in the same order as the bottom bar's layouts and images.
     */
    static final Class<?>[] TABS = {HomePageFragment.class, FreshFragment.class, ShopFragment.class, ShopCarFragment.class, PersonalFragment.class};

    /** Starts the main screen as a later launch does: guide seen, welcome page already shown. */
    static MainActivity start(android.app.Application app) {
        // Both flags set to false skip the guide and the welcome page, so the screen opens
        // straight to its tabs.
        SharePreferencesUtil.putValue(app, "isFirst", false);
        SharePreferencesUtil.putValue(app, "isFirstEnter", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static <T extends Fragment> T tab(FragmentActivity main, Class<T> type) {
        // The fragment is looked up by type among those the manager holds. If it is absent, an
        // AssertionError fails the test with the type named.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " is not on the main screen");
    }

    @Test
    public void launcherOpensHomeAndAsksForTheGuideThenTheWelcomePage() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertFalse(tab(main, HomePageFragment.class).isHidden());
        assertTrue(tab(main, PersonalFragment.class).isHidden());
        ShadowActivity.IntentForResult guide = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityGuidePage.class.getName(), guide.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(guide.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());

        SharePreferencesUtil.putValue(app, "isFirst", false);
        MainActivity later = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals(ActivityWelcomePage.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bottomTabsSwitchTheFragmentAndTheirPictures() {
        MainActivity main = start(app);
        int[] layouts = {R.id.homePage_layout, R.id.fresh_layout, R.id.shop_layout, R.id.buy_layout, R.id.personal_layout};
        int[] images = {R.id.homePage_image, R.id.fresh_image, R.id.shop_image, R.id.buy_image, R.id.personal_image};
        int[] chosen = {R.drawable.headpage1, R.drawable.fresh1, R.drawable.shop1, R.drawable.buy1, R.drawable.personal1};
        int[] others = {R.drawable.headpage2, R.drawable.fresh2, R.drawable.shop2, R.drawable.buy2, R.drawable.personal2};
        // Home is shown at start, so going from the last tab back to the first makes every click
        // change the shown tab.
        for (int i = layouts.length - 1; i >= 0; i--) {
            main.findViewById(layouts[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < layouts.length; j++) {
                assertEquals(i != j, tab(main, TABS[j].asSubclass(Fragment.class)).isHidden());
                ImageView image = main.findViewById(images[j]);
                // Each tab's image must come from its chosen drawable only while that tab is
                // shown, and from its other drawable otherwise.
                assertEquals(i == j ? chosen[j] : others[j], shadowOf(image.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void screensOfFragmentsAreBuiltAgainWhenRecreated() {
        start(app);
        ActivityController<?>[] screens = {Robolectric.buildActivity(MainActivity.class),
                Robolectric.buildActivity(GoodsDetails.class, new Intent().putExtra("goodsID", "1").putExtra("shopID", "1")),
                Robolectric.buildActivity(ShopDetails.class, new Intent().putExtra("shopID", "1")),
                Robolectric.buildActivity(MyDiscount.class, new Intent().putExtra("SIGN", "select").putExtra("price", "30"))};
        int[] fragments = {TABS.length, 2, 2, 2};
        for (int i = 0; i < screens.length; i++) {
            FragmentActivity screen = (FragmentActivity) screens[i].setup().recreate().get();
            assertEquals(fragments[i], screen.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment.getClass().getName().startsWith("com.welvitro.")).count());
        }
    }

    @Test
    public void answersThatComeOnceTheirScreenIsClosedAreDropped() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<GoodsDetails> product = Robolectric.buildActivity(GoodsDetails.class,
                new Intent().putExtra("goodsID", "1").putExtra("shopID", "1")).setup();
        ShopFragment shops = tab(main.get(), ShopFragment.class);
        GoodsDetailsFragment details = tab(product.get(), GoodsDetailsFragment.class);
        main.pause().stop().destroy();
        product.pause().stop().destroy();
        shops.result(call("api/storelist").toString(), 1);
        details.result(call("api/prodetail", "id", "1", "store_id", "1").toString(), 1);
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity main = start(app);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loggedInItRegistersThePushAliasAndTheChatAccount() throws Exception {
        String phone = loggedInUser().getString("phone");
        start(app);
        // EMClient's private accounts map is read through reflection. The wait ends once the JPush
        // alias flag is saved as true and the chat account is registered under the user's phone.
        Field accounts = EMClient.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        Map<String, String> chat = (Map<String, String>) accounts.get(EMClient.getInstance());
        await(() -> SharePreferencesUtil.getValue(app, "isJPushAlias", false) && chat.containsKey(phone));
    }
}
