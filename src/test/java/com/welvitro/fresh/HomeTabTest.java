/*
 * Tests for the home fragment inside MainActivity: the turning banner and its link, the news
 * switcher, recommendations, the category grid, search, and the market bar's location steps. They
 * use MainScreenTest.start and tab to open the main screen and find the fragment.
 */
package com.welvitro.fresh;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.welvitro.BackendTestBase;
import com.welvitro.mainfragment.HomePageFragment;
import com.welvitro.myutils.PermissionsActivity;
import com.welvitro.myutils.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends BackendTestBase {

    @Test
    public void bannersTurnAndOpenTheirLinkNewsAndRecommendationsShow() throws Exception {
        // The market id is saved before the main screen starts, so the home page starts with
        // market 1 already chosen.
        SharePreferencesUtil.putValue(app, "marketId", "1");
        MainActivity main = MainScreenTest.start(app);
        View home = MainScreenTest.tab(main, HomePageFragment.class).getView();
        // The banner's first child is the ViewPager that holds the pages.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        await(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
        GridView recommend = home.findViewById(R.id.recommend_gridView);
        await(() -> recommend.getAdapter().getCount() == 3);

        // Advancing the main looper by 5 seconds turns the banner from page 0 to page 1. It also
        // lets the switcher change its text, so either child may hold the expected news line.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, banner.getCurrentItem());
        TextSwitcher news = home.findViewById(R.id.textSwitcher);
        assertTrue(((TextView) news.getChildAt(0)).getText().toString().startsWith("新用户首单")
                || ((TextView) news.getChildAt(1)).getText().toString().startsWith("新用户首单"));

        // The banner goes back to page 0 and is given 100 ms to settle. Clicking the page then
        // starts BannerLinkWebviewActivity with that page's link extra.
        banner.setCurrentItem(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(BannerLinkWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://203.0.113.10:8082/news/1.html", web.getStringExtra("link"));
    }

    @Test
    public void newsStopSwitchingOnceTheMainScreenIsGone() {
        SharePreferencesUtil.putValue(app, "isFirst", false);
        SharePreferencesUtil.putValue(app, "isFirstEnter", false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextSwitcher news = MainScreenTest.tab(main.get(), HomePageFragment.class).getView().findViewById(R.id.textSwitcher);
        main.pause().stop().destroy();
        int shown = news.getDisplayedChild();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown, news.getDisplayedChild());
    }

    @Test
    public void categorySearchAndMarketBarOpenTheirScreens() {
        MainActivity main = MainScreenTest.start(app);
        View home = MainScreenTest.tab(main, HomePageFragment.class).getView();
        GridView categories = home.findViewById(R.id.news_gridView);
        // Category position 2 opens GoodsClassify with its title and sortID "3".
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 0);
        Intent classify = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsClassify.class.getName(), classify.getComponent().getClassName());
        assertEquals("水产海鲜", classify.getStringExtra("title"));
        assertEquals("3", classify.getStringExtra("sortID"));

        home.findViewById(R.id.search_layout).performClick();
        assertEquals(SearchGoods.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View market = home.findViewById(R.id.selectMarket_textView);
        market.performClick();
        // Without location permissions, the market bar first starts PermissionsActivity for a
        // result.
        assertEquals(PermissionsActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With permissions granted but both GPS and network providers off, the bar shows a dialog.
        // Its positive button opens the system location settings.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        market.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // With GPS on, the same click goes straight to MarketLocation.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        market.performClick();
        assertEquals(MarketLocation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
