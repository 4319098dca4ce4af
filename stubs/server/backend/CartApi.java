/*
 * Backend replacement: the user's cart (add or take away, list by store, markets, totals, delete).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CartApi {

    static void register(BackendServer server) {
        Store store = server.store;

        server.on("api/addcar1", r -> {
            if (store.find("users", "id", r.get("user_id")) == null) {
                return BackendServer.fail("请登录");
            }
            JSONObject line = store.own("carts", r.get("user_id"), "product_id", r.get("product_id"));
            int count = (line == null ? 0 : line.getInt("count")) + Integer.parseInt(r.get("count"));
            if (line == null) {
                line = store.insert("carts", new JSONObject().put("user_id", r.get("user_id"))
                        .put("product_id", r.get("product_id")).put("store_id", r.get("store_id")));
            }
            if (count > 0) {
                line.put("count", String.valueOf(count));
            } else {
                store.rows("carts").remove(line);
            }
            return BackendServer.ok(new JSONArray());
        });

        server.on("api/mycar1", r -> {
            JSONArray shops = new JSONArray();
            for (Map.Entry<JSONObject, List<JSONObject>> shop : byStore(store, r.get("user_id"), r.get("markets_id")).entrySet()) {
                JSONArray sub = new JSONArray();
                for (JSONObject line : shop.getValue()) {
                    sub.put(ShopApi.copy(store.find("products", "id", line.getString("product_id")))
                            .put("pivot", new JSONObject().put("count", line.getString("count"))));
                }
                shops.put(new JSONObject().put("id", shop.getKey().get("id")).put("store_name", shop.getKey().get("store_name")).put("sub", sub));
            }
            return BackendServer.ok(shops);
        });

        server.on("api/car_markets", r -> {
            JSONArray markets = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (JSONObject shop : byStore(store, r.get("user_id"), "").keySet()) {
                JSONObject market = store.find("markets", "id", shop.getString("markets_id"));
                if (!seen.contains(market.getString("id"))) {
                    seen.add(market.getString("id"));
                    markets.put(new JSONObject().put("id", market.get("id")).put("name", market.get("name")));
                }
            }
            return BackendServer.ok(markets);
        });

        server.on("api/jiesuan3", r -> {
            double price = 0;
            int count = 0;
            for (List<JSONObject> lines : byStore(store, r.get("user_id"), r.get("markets_id")).values()) {
                price += total(store, lines);
                for (JSONObject line : lines) {
                    count += line.getInt("count");
                }
            }
            return BackendServer.ok(new JSONObject().put("totalprice", money(price)).put("totalcount", String.valueOf(count)));
        });

        server.on("api/deletepro", r -> {
            JSONObject line = store.own("carts", r.get("user_id"), "product_id", r.get("product_id"));
            if (line == null) {
                return BackendServer.fail("购物车中没有该商品");
            }
            store.rows("carts").remove(line);
            return BackendServer.ok(new JSONArray());
        });
    }

    /** The user's cart lines by store, only the stores of the given market when one is given. */
    static Map<JSONObject, List<JSONObject>> byStore(Store store, String userId, String marketId) throws JSONException {
        Map<JSONObject, List<JSONObject>> shops = new LinkedHashMap<>();
        for (JSONObject shop : store.rows("stores")) {
            if (marketId.isEmpty() || shop.getString("markets_id").equals(marketId)) {
                List<JSONObject> lines = new ArrayList<>();
                for (JSONObject line : store.where("carts", "user_id", userId)) {
                    if (line.getString("store_id").equals(shop.getString("id"))) {
                        lines.add(line);
                    }
                }
                if (!lines.isEmpty()) {
                    shops.put(shop, lines);
                }
            }
        }
        return shops;
    }

    /** The sum of price times count of the lines, at today's prices. */
    static double total(Store store, List<JSONObject> lines) throws JSONException {
        double price = 0;
        for (JSONObject line : lines) {
            price += Double.parseDouble(store.find("products", "id", line.getString("product_id")).getString("price")) * line.getInt("count");
        }
        return price;
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
