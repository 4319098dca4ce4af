/*
 * Backend replacement: products and stores (details, collections, comments, store menus,
 * category lists sorted by price or sales, search).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ShopApi {

    static void register(BackendServer server) {
        Store store = server.store;

        server.on("api/prodetail", r -> {
            JSONObject product = store.find("products", "id", r.get("id"));
            if (product == null) {
                return BackendServer.fail("商品不存在");
            }
            JSONObject detail = copy(product).put("store_name", store.find("stores", "id", product.getString("store_id")).getString("store_name"));
            return BackendServer.ok(detail.put("is_collect", collected(store, "product_collects", r.get("user_id"), "product_id", r.get("id"))));
        });

        server.on("api/colpro", r -> toggle(store, "product_collects", new JSONObject().put("user_id", r.get("id"))
                .put("product_id", r.get("product_id")).put("store_id", r.get("store_id"))));

        server.on("api/product_comment", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject item : store.where("order_items", "product_id", r.get("product_id"))) {
                JSONObject order = store.find("orders", "id", item.getString("order_id"));
                JSONObject comment = store.find("comments", "order_id", item.getString("order_id"));
                Object got = JSONObject.NULL;
                if (comment != null) {
                    JSONObject user = store.find("users", "id", comment.getString("user_id"));
                    got = copy(comment).put("get_user", new JSONObject().put("username", user.get("username")));
                }
                rows.put(copy(item).put("created_at", comment != null ? comment.getString("created_at") : order.getString("created_at"))
                        .put("get_comment", got));
            }
            return BackendServer.ok(rows);
        });

        server.on("api/storedetail", r -> {
            JSONObject shop = store.find("stores", "id", r.get("store_id"));
            if (shop == null) {
                return BackendServer.fail("店铺不存在");
            }
            return BackendServer.ok(copy(shop).put("is_collect", collected(store, "store_collects", r.get("user_id"), "store_id", r.get("store_id"))));
        });

        server.on("api/store_collects", r -> toggle(store, "store_collects", new JSONObject().put("user_id", r.get("user_id"))
                .put("store_id", r.get("store_id"))));

        server.on("api/recommend", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject product : store.where("products", "store_id", r.get("store_id"))) {
                if (product.getString("recommend").equals("1") && product.getString("is_delete").equals("0")) {
                    rows.put(product);
                }
            }
            return BackendServer.ok(rows);
        });

        server.on("api/shop/cate", r -> BackendServer.ok(new JSONArray(store.where("store_menus", "store_id", r.get("store_id")))));

        server.on("api/shop/product", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject product : onSale(store.where("products", "store_id", r.get("store_id")))) {
                if (product.getString("store_cate_id").equals(r.get("store_cate_id"))) {
                    rows.put(new JSONObject().put("get_douct_info", product));
                }
            }
            return BackendServer.ok(new JSONObject().put("data", rows));
        });

        // down: "2" as listed, "1" dearest first, "0" cheapest first
        server.on("api/orderprice", r -> sorted(store, r.get("category_id"), "price", r.get("down").equals("2") ? null : r.get("down").equals("1")));
        // order: "0" fewest sold first, "1" most sold first
        server.on("api/salesVolume", r -> sorted(store, r.get("category_id"), "sales_volume", r.get("order").equals("1")));

        server.on("api/search", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject product : onSale(store.rows("products"))) {
                if (r.has("name") && product.getString("name").contains(r.get("name"))) {
                    rows.put(product);
                }
            }
            return BackendServer.ok(rows);
        });
    }

    static JSONObject copy(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }

    /** The products that are neither deleted nor off the shelf. */
    static List<JSONObject> onSale(List<JSONObject> products) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : products) {
            if (product.getString("is_delete").equals("0") && product.getString("is_shelves").equals("1")) {
                found.add(product);
            }
        }
        return found;
    }

    private static JSONObject sorted(Store store, String category, String field, Boolean descending) throws JSONException {
        List<JSONObject> products = onSale(store.where("products", "category_id", category));
        if (descending != null) {
            Comparator<JSONObject> byField = Comparator.comparingDouble(p -> Double.parseDouble(p.optString(field)));
            products.sort(descending ? byField.reversed() : byField);
        }
        return BackendServer.ok(new JSONArray(products));
    }

    private static int collected(Store store, String table, String userId, String key, String value) {
        return store.own(table, userId, key, value) == null ? 0 : 1;
    }

    /** Adds the collection row, or takes it away when the user holds it already. */
    private static JSONObject toggle(Store store, String table, JSONObject wanted) throws JSONException {
        if (wanted.getString("user_id").isEmpty()) {
            return BackendServer.fail("请登录");
        }
        String key = table.equals("store_collects") ? "store_id" : "product_id";
        JSONObject held = store.own(table, wanted.getString("user_id"), key, wanted.getString(key));
        if (held != null) {
            store.rows(table).remove(held);
            return BackendServer.ok(new JSONArray()).put("message", "已取消");
        }
        store.insert(table, wanted);
        return BackendServer.ok(new JSONArray()).put("message", "已收藏");
    }
}
