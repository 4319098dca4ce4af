/*
 * Robolectric tests of the main screen's fresh, shops and personal tabs and of the collections
 * screen, run against the backend held by BackendTestBase. A test starts MainActivity through
 * MainScreenTest.start, switches tabs by clicking their layouts, and uses await on an adapter
 * count or label, since lists fill only after the backend answers. Screens opened by a click are
 * checked through the intents queued on the activity's shadow, and some tests change
 * `server.store` rows directly to steer what the app loads.
 */
package com.welvitro.fresh;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.welvitro.BackendTestBase;
import com.welvitro.mainfragment.FreshFragment;
import com.welvitro.mainfragment.PersonalFragment;
import com.welvitro.mainfragment.ShopFragment;
import com.welvitro.myutils.SharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends BackendTestBase {

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next later
     * start; when nothing was started it gives null and this throws.
     */
    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static GridView freshGrid(MainActivity main) {
        main.findViewById(R.id.fresh_layout).performClick();
        // Idling the main looper lets the tab switch run before the fragment's view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return MainScreenTest.tab(main, FreshFragment.class).getView().findViewById(R.id.freshDetails_gridView);
    }

    @Test
    public void freshTabListsEachCategoryAndItsCartIconAddsOne() throws Exception {
        MainActivity main = MainScreenTest.start(app);
        GridView grid = freshGrid(main);
        // Three entries show before a category is chosen; tapping the fruit category narrows the
        // grid to two in this data.
        await(() -> grid.getAdapter().getCount() == 3);
        View fruit = MainScreenTest.tab(main, FreshFragment.class).getView().findViewById(R.id.textView4);
        fruit.performClick();
        await(() -> grid.getAdapter().getCount() == 2);
        assertEquals("新鲜水果", text(MainScreenTest.tab(main, FreshFragment.class).getView(), R.id.textView0));
        View apple = grid.getAdapter().getView(0, null, grid);
        assertEquals("苹果", text(apple, R.id.goodsTextView));
        assertEquals("9.90", text(apple, R.id.price_textView));

        // While logged out the cart icon opens LoginActivity; after loggedInUser() the same click
        // goes to the server and shows the success toast.
        apple.findViewById(R.id.addShoppingCart).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));

        String userId = loggedInUser().getString("id");
        apple.findViewById(R.id.addShoppingCart).performClick();
        await(() -> "添加到购物车成功".equals(toast()));
        // The carts row for this user must hold count "1" after a single add.
        assertEquals("1", server.store.where("carts", "user_id", userId).get(0).getString("count"));
    }

    /**
     * The second MainActivity in the same process must fill its grid again; if the load ran only
     * once per process, the second grid would stay short of 3 and the await would time out.
     */
    @Test
    public void freshTabLoadsAgainWhenTheAppStartsASecondTimeInOneProcess() throws Exception {
        GridView first = freshGrid(MainScreenTest.start(app));
        await(() -> first.getAdapter().getCount() == 3);
        GridView second = freshGrid(MainScreenTest.start(app));
        await(() -> second.getAdapter().getCount() == 3);
    }

    @Test
    public void shopsTabListsTheChosenMarketsStoresRefreshesAndOpensAStore() throws Exception {
        // The marketId preference chooses whose stores the tab asks for: "2" gives two stores
        // here, and the string "null" gives six on the refresh below.
        SharePreferencesUtil.putValue(app, "marketId", "2");
        MainActivity main = MainScreenTest.start(app);
        main.findViewById(R.id.shop_layout).performClick();
        View shops = MainScreenTest.tab(main, ShopFragment.class).getView();
        GridView grid = shops.findViewById(R.id.shop_gridView);
        await(() -> grid.getAdapter().getCount() == 2);
        assertEquals("江鲜水产", text(grid.getAdapter().getView(0, null, grid), R.id.shopNameTextView));

        SharePreferencesUtil.putValue(app, "marketId", "null");
        // SwipeRefreshLayout has no public call that fires its listener, so the private field is
        // read by reflection and onRefresh is called directly, as a pull-down would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(shops.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        await(() -> grid.getAdapter().getCount() == 6);

        // Clicking position 3 must open ShopDetails with shopID "4", the id of that store in this
        // data.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetails.class.getName(), store.getComponent().getClassName());
        assertEquals("4", store.getStringExtra("shopID"));
    }

    @Test
    public void shopsTabEmptiesWhenAStoreLacksAField() throws Exception {
        SharePreferencesUtil.putValue(app, "marketId", "2");
        MainActivity main = MainScreenTest.start(app);
        main.findViewById(R.id.shop_layout).performClick();
        GridView grid = MainScreenTest.tab(main, ShopFragment.class).getView().findViewById(R.id.shop_gridView);
        await(() -> grid.getAdapter().getCount() == 2);
        // Removing store_introduced from store 3 makes the next load of the tab come back empty
        // rather than partly filled.
        JSONObject shop = server.store.find("stores", "id", "3");
        Object about = shop.remove("store_introduced");
        try {
            // The emptied condition is taken before the reload; switching to the home tab and back
            // makes the shops tab load again.
            BooleanSupplier emptied = emptied(grid);
            main.findViewById(R.id.homePage_layout).performClick();
            main.findViewById(R.id.shop_layout).performClick();
            await(emptied);
        } finally {
            // The field is put back even when the wait fails, so later reads of this row see it
            // whole.
            shop.put("store_introduced", about);
        }
    }

    @Test
    public void personalTabLoggedOutLeadsToLoginExceptTheBell() throws Exception {
        MainActivity main = MainScreenTest.start(app);
        main.findViewById(R.id.personal_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View personal = MainScreenTest.tab(main, PersonalFragment.class).getView();
        assertEquals("未登录", text(personal, R.id.userName_textView));
        // Only the bell works while logged out; each row in the loop below must open LoginActivity
        // instead.
        personal.findViewById(R.id.notify_imageView).performClick();
        assertEquals(Notify.class.getName(), next(main));
        for (int row : new int[]{R.id.personalChange_layout, R.id.myDiscount_layout, R.id.myPoint_layout, R.id.myAddress_layout,
                R.id.myCollection_layout, R.id.myRecommend_layout, R.id.serviceNum_layout, R.id.myOrder1_layout,
                R.id.myOrder2_layout, R.id.myOrder3_layout, R.id.myOrder4_layout}) {
            personal.findViewById(row).performClick();
            assertEquals(LoginActivity.class.getName(), next(main));
        }
    }

    @Test
    public void personalTabLoggedInShowsTheUserAndOpensEachScreen() throws Exception {
        JSONObject user = loggedInUser();
        call("admin/points", "user_id", user.getString("id"), "integral", "80");
        // A user_coupons row with status "1" is what the coupon label must count as 1.
        server.store.insert("user_coupons", new JSONObject().put("user_id", user.getString("id")).put("coupon_id", "1").put("status", "1"));
        MainActivity main = MainScreenTest.start(app);
        main.findViewById(R.id.personal_layout).performClick();
        View personal = MainScreenTest.tab(main, PersonalFragment.class).getView();
        // Only the point label is awaited; the name, phone and coupon labels are then read without
        // waiting.
        await(() -> text(personal, R.id.point_textView).equals("80"));
        assertEquals(user.getString("username"), text(personal, R.id.userName_textView));
        assertEquals(user.getString("phone"), text(personal, R.id.phoneNum_textView));
        assertEquals("1", text(personal, R.id.coupon_textView));

        // rows and screens are parallel arrays: the row at index i must open screens[i], for
        // example serviceNum_layout opens Connection.
        int[] rows = {R.id.personalChange_layout, R.id.myDiscount_layout, R.id.myPoint_layout, R.id.myAddress_layout,
                R.id.myCollection_layout, R.id.myRecommend_layout, R.id.serviceNum_layout, R.id.myOrder1_layout,
                R.id.myOrder2_layout, R.id.myOrder3_layout, R.id.myOrder4_layout};
        Class<?>[] screens = {PersonalChange.class, MyDiscount.class, MyPoint.class, MyAddress.class, MyCollection.class,
                MyRecommend.class, Connection.class, MyOrder1.class, MyOrder2.class, MyOrder3.class, MyOrder4.class};
        for (int i = 0; i < rows.length; i++) {
            personal.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
    }

    @Test
    public void collectionsListTheCollectedStoresAndProductsAndOpenThem() throws Exception {
        String userId = loggedInUser().getString("id");
        call("api/store_collects", "user_id", userId, "store_id", "2");
        // The product collect path takes the user as "id", while the store collect path above
        // takes "user_id".
        call("api/colpro", "id", userId, "product_id", "8", "store_id", "4");
        MyCollection collection = Robolectric.buildActivity(MyCollection.class).setup().get();
        ListView shops = collection.findViewById(R.id.shopCollection_listView);
        await(() -> shops.getAdapter().getCount() == 1);
        assertEquals("鲜肉铺", text(shops.getAdapter().getView(0, null, shops), R.id.shopName_textView));
        // The clicked view is null, so the list's handler must act on the position alone.
        shops.performItemClick(null, 0, 0);
        assertEquals("2", shadowOf(collection).getNextStartedActivity().getStringExtra("shopID"));

        ((android.support.v4.view.ViewPager) collection.findViewById(R.id.collection_viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView goods = collection.findViewById(R.id.goodsCollection_listView);
        await(() -> goods.getAdapter().getCount() == 1);
        assertEquals("苹果", text(goods.getAdapter().getView(0, null, goods), R.id.name_textView));
        goods.performItemClick(null, 0, 0);
        Intent product = shadowOf(collection).getNextStartedActivity();
        assertEquals(GoodsDetails.class.getName(), product.getComponent().getClassName());
        assertEquals("8", product.getStringExtra("goodsID"));
        // The goods click must start exactly one activity; the shop's intent was taken earlier, so
        // the queue is now empty.
        assertNull(shadowOf(collection).getNextStartedActivity());
    }

    @Test
    public void collectionsEmptyWhenTheServerCannotListThem() throws Exception {
        String userId = loggedInUser().getString("id");
        call("api/store_collects", "user_id", userId, "store_id", "2");
        call("api/colpro", "id", userId, "product_id", "8", "store_id", "4");
        ActivityController<MyCollection> collection = Robolectric.buildActivity(MyCollection.class).setup();
        ListView shops = collection.get().findViewById(R.id.shopCollection_listView);
        ListView goods = collection.get().findViewById(R.id.goodsCollection_listView);
        await(() -> shops.getAdapter().getCount() == 1 && goods.getAdapter().getCount() == 1);
        // A collects row holding only user_id leaves the server unable to list this user's
        // collections.
        server.store.insert("store_collects", new JSONObject().put("user_id", userId));
        server.store.insert("product_collects", new JSONObject().put("user_id", userId));
        BooleanSupplier shopsEmptied = emptied(shops), goodsEmptied = emptied(goods);
        // Pausing, stopping, restarting and resuming makes the screen load both lists again, and
        // each must then empty rather than keep its old rows.
        collection.pause().stop().restart().resume();
        await(shopsEmptied);
        await(goodsEmptied);
    }
}
