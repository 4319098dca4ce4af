/*
 * Tests for the product details, store details, category and search screens against the backend's
 * seeded products and stores. goods builds a GoodsDetails screen from goodsID and shopID extras,
 * and awaitPicture waits for Glide to set a loaded bitmap. Each test clicks through the screen,
 * waits for asynchronous answers with await, checks text and list cells, and reads the carts and
 * collect tables back from the store.
 */
package com.welvitro.fresh;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.welvitro.BackendTestBase;
import com.welvitro.myview.MyRatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GoodsTest extends BackendTestBase {

    static GoodsDetails goods(String id, String shop) {
        return Robolectric.buildActivity(GoodsDetails.class, new Intent().putExtra("goodsID", id).putExtra("shopID", shop)).setup().get();
    }

    static void awaitPicture(ImageView view) throws Exception {
        // A placeholder drawable does not pass this check. Only a GlideBitmapDrawable does, so the
        // wait ends once the picture itself is set.
        await(() -> view.getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void detailsShowAndAChosenQuantityGoesToTheCartOnceLoggedIn() throws Exception {
        GoodsDetails screen = goods("1", "1");
        await(() -> text(screen, R.id.goodsName_textView).equals("小白菜"));
        assertEquals("3.50", text(screen, R.id.goodsPrice_textView));
        assertEquals("500g", text(screen, R.id.goodsFormat_textView));
        assertEquals("老王蔬菜店", text(screen, R.id.shopName_textView));
        assertEquals("小白菜，新鲜直达，500g装。", text(screen, R.id.goodsDetails_textView));
        awaitPicture(screen.findViewById(R.id.goodsHead_imageView));
        // No user is logged in yet, so adding to the cart gives the login toast and starts
        // LoginActivity.
        screen.addShopCarButton.performClick();
        assertEquals("请登录", toast());
        started(screen, LoginActivity.class);

        String user = loggedInUser().getString("id");
        GoodsDetails again = goods("1", "1");
        // The quantity starts at its minimum, so minus gives the minimum toast first. Then plus,
        // plus, minus leaves 1 + 1 + 1 - 1 = 2, which is the count stored in the cart row.
        again.minus_imageView.performClick();
        assertEquals("商品数量已经是最小值", toast());
        again.plus_imageView.performClick();
        again.plus_imageView.performClick();
        again.minus_imageView.performClick();
        again.addShopCarButton.performClick();
        await(() -> "添加成功".equals(toast()));
        assertEquals("2", server.store.find("carts", "user_id", user).getString("count"));
    }

    @Test
    public void aProductIsCollectedAndUncollected() throws Exception {
        String user = loggedInUser().getString("id");
        GoodsDetails screen = goods("2", "1");
        await(() -> text(screen, R.id.goodsName_textView).equals("菠菜"));
        screen.collection_layout.performClick();
        await(() -> "已收藏".equals(toast()));
        assertEquals("2", server.store.find("product_collects", "user_id", user).getString("product_id"));
        screen.collection_layout.performClick();
        await(() -> "已取消".equals(toast()));
        assertNull(server.store.find("product_collects", "user_id", user));
    }

    @Test
    public void deletedAndOffShelfProductsCantBeAdded() throws Exception {
        String user = loggedInUser().getString("id");
        GoodsDetails deleted = goods("18", "1");
        await(() -> deleted.addShopCarButton.getText().toString().equals("已删除"));
        deleted.addShopCarButton.performClick();
        assertEquals("已删除", toast());
        GoodsDetails off = goods("19", "2");
        await(() -> off.addShopCarButton.getText().toString().equals("已下架"));
        off.addShopCarButton.performClick();
        assertEquals("已下架", toast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.store.find("carts", "user_id", user));
    }

    @Test
    public void theReviewsTabListsTheProductsComments() throws Exception {
        JSONObject user = loggedInUser();
        String order = server.store.insert("orders", new JSONObject().put("created_at", "2030-01-01 10:00:00")).getString("id");
        server.store.insert("order_items", new JSONObject().put("order_id", order).put("product_id", "9").put("count", "1"));
        server.store.insert("comments", new JSONObject().put("order_id", order).put("user_id", user.getString("id"))
                .put("evaluate", "很甜").put("star", "4").put("created_at", "2030-01-03 09:00:00"));
        GoodsDetails screen = goods("9", "4");
        AdapterView<?> reviews = screen.findViewById(R.id.comment_listView);
        await(() -> reviews.getAdapter().getCount() == 1);
        View row = reviews.getAdapter().getView(0, null, reviews);
        assertEquals("很甜", text(row, R.id.comment_textView));
        assertEquals(user.getString("username"), text(row, R.id.name_textView));
        assertEquals("2030-01-03 09:00:00", text(row, R.id.time_textView));
        // A delta of 0 demands the rating exactly.
        assertEquals(4f, ((MyRatingBar) row.findViewById(R.id.myRatingBar)).getRating(), 0);
    }

    @Test
    public void eachShareRowReachesTheShareServiceAndShowsItsError() throws Exception {
        GoodsDetails screen = goods("1", "1");
        for (int id : new int[]{R.id.shareQQ_layout, R.id.shareChat_layout, R.id.shareZone_layout, R.id.shareFriends_layout}) {
            screen.share_layout.performClick();
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            assertEquals("分享中", toast());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("分享失败", toast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void shopDetailsShowTheStoreItsMenusAndRecommendations() throws Exception {
        String user = loggedInUser().getString("id");
        ShopDetails screen = Robolectric.buildActivity(ShopDetails.class, new Intent().putExtra("shopID", "1")).setup().get();
        AdapterView<?> menus = screen.findViewById(R.id.shopClassify_listView);
        AdapterView<?> goods = screen.findViewById(R.id.shopMenu_listView);
        await(() -> goods.getAdapter().getCount() == 2);
        assertEquals("根茎", cell(menus, 1, R.id.DIYClassify_textView));
        assertEquals("菠菜", cell(goods, 1, R.id.menuName_textView));
        // A null view is enough here. Position 1 picks the second category.
        menus.performItemClick(null, 1, 0);
        await(() -> goods.getAdapter().getCount() == 1);
        assertEquals("土豆", cell(goods, 0, R.id.menuName_textView));
        goods.performItemClick(null, 0, 0);
        Intent open = started(screen, GoodsDetails.class);
        assertEquals("3", open.getStringExtra("goodsID"));

        await(() -> text(screen, R.id.shopName_textView).equals("老王蔬菜店"));
        assertEquals("每日清晨采摘的本地蔬菜", text(screen, R.id.shopText_textView));
        awaitPicture(screen.findViewById(R.id.shop_imageView));
        AdapterView<?> hot = screen.findViewById(R.id.shopHot_gridView);
        await(() -> hot.getAdapter().getCount() == 2);
        assertEquals("土豆", cell(hot, 1, R.id.name_textView));
        View collect = screen.findViewById(R.id.collection_layout);
        collect.performClick();
        await(() -> "已收藏".equals(toast()));
        assertEquals("1", server.store.find("store_collects", "user_id", user).getString("store_id"));
        collect.performClick();
        await(() -> "已取消".equals(toast()));
        assertNull(server.store.find("store_collects", "user_id", user));
    }

    @Test
    public void storeGoodsEmptyWhenAProductOfTheCategoryLacksAField() throws Exception {
        ShopDetails screen = Robolectric.buildActivity(ShopDetails.class, new Intent().putExtra("shopID", "1")).setup().get();
        AdapterView<?> goods = screen.findViewById(R.id.shopMenu_listView);
        await(() -> goods.getAdapter().getCount() == 2);
        JSONObject potato = server.store.find("products", "id", "3");
        Object sold = potato.remove("sales_volume");
        try {
            // The emptiness check is built before the click and awaited after it.
            BooleanSupplier emptied = emptied(goods);
            ((AdapterView<?>) screen.findViewById(R.id.shopClassify_listView)).performItemClick(null, 1, 0);
            await(emptied);
        } finally {
            potato.put("sales_volume", sold);
        }
    }

    @Test
    public void leavingAStoreBeforeItsDetailsArriveIsQuiet() throws Exception {
        AdapterView<?> goods;
        synchronized (server.store) {// the server answers once the screen is gone
            ActivityController<ShopDetails> screen = Robolectric.buildActivity(ShopDetails.class, new Intent().putExtra("shopID", "1")).setup();
            goods = screen.get().findViewById(R.id.shopMenu_listView);
            screen.pause().stop().destroy();
        }
        await(() -> goods.getAdapter().getCount() == 2);// the menu's second answer comes after the details
    }

    @Test
    public void aCategoryIsSortedByPriceAndSalesBothWaysAndTheCartIconAddsOne() throws Exception {
        String user = loggedInUser().getString("id");
        GoodsClassify screen = Robolectric.buildActivity(GoodsClassify.class,
                new Intent().putExtra("title", "田园时蔬").putExtra("sortID", "1")).setup().get();
        AdapterView<?> grid = screen.classify_gridView;
        String[][] orders = {{"菠菜", "小白菜", "土豆"}, {"土豆", "小白菜", "菠菜"}, {"菠菜", "小白菜", "土豆"}, {"土豆", "小白菜", "菠菜"}};
        View[] headers = {screen.price_layout, screen.price_layout, screen.sale_layout, screen.sale_layout};
        await(() -> grid.getAdapter().getCount() == 3);
        for (int i = 0; i < orders.length; i++) {
            headers[i].performClick();
            // The last expected name is copied into an effectively final local so the lambda can
            // use it.
            String last = orders[i][2];
            // The wait also requires price_layout to be clickable, so the next header is pressed
            // only once it accepts clicks again.
            await(() -> cell(grid, 2, R.id.name_textView).equals(last) && screen.price_layout.isClickable());
            assertEquals(orders[i][0], cell(grid, 0, R.id.name_textView));
        }
        // After the last sort, row 1 is product 1. Its cart icon adds one of it without opening
        // the product.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.addShoppingCart).performClick();
        await(() -> "添加到购物车成功".equals(toast()));
        JSONObject line = server.store.find("carts", "user_id", user);
        assertEquals("1", line.getString("product_id"));
        assertEquals("1", line.getString("count"));
    }

    @Test
    public void searchFindsGoodsByNameAndRefusesAnEmptyKeyword() throws Exception {
        SearchGoods screen = Robolectric.buildActivity(SearchGoods.class).setup().get();
        screen.search_textView.performClick();
        assertEquals("请输入搜索内容", toast());
        ((EditText) screen.findViewById(R.id.search_editText)).setText("菜");
        screen.search_textView.performClick();
        AdapterView<?> grid = screen.search_gridView;
        await(() -> grid.getAdapter().getCount() == 3);
        assertEquals("菜籽油", cell(grid, 2, R.id.name_textView));
        assertEquals("5L", cell(grid, 2, R.id.specification));
    }
}
