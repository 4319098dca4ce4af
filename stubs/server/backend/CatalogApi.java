/*
 * Backend replacement: the home page (banners, hot news, a market's recommended products), the
 * products of a category, the store list, and the user's collected stores and products.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogApi {

    static void register(BackendServer server) {
        Store store = server.store;

        server.on("api/banner", r -> BackendServer.ok(new JSONArray(store.rows("banners"))));

        server.on("api/hotInformation", r -> {
            JSONArray news = new JSONArray();
            for (JSONObject row : store.rows("hot_information")) {
                news.put(row.getString("mall_hot_information"));
            }
            return BackendServer.ok(news);
        });

        server.on("api/recommend_goods", r -> {
            JSONArray products = new JSONArray();
            for (JSONObject shop : store.where("stores", "markets_id", r.get("market_id"))) {
                for (JSONObject product : ShopApi.onSale(store.where("products", "store_id", shop.getString("id")))) {
                    if (product.getString("recommend").equals("1")) {
                        products.put(product);
                    }
                }
            }
            return BackendServer.ok(new JSONObject().put("data", products));
        });

        server.on("api/procate", r -> BackendServer.ok(new JSONArray(ShopApi.onSale(store.where("products", "category_id", r.get("category_id"))))));

        server.on("api/storelist", r -> BackendServer.ok(new JSONArray(store.rows("stores"))));

        server.on("api/user_store_list", r -> {
            JSONArray shops = new JSONArray();
            for (JSONObject row : store.where("store_collects", "user_id", r.get("user_id"))) {
                shops.put(new JSONObject().put("get_collects", store.find("stores", "id", row.getString("store_id"))));
            }
            return BackendServer.ok(shops);
        });

        server.on("api/memcolpro", r -> {
            JSONArray products = new JSONArray();
            for (JSONObject row : store.where("product_collects", "user_id", r.get("id"))) {
                products.put(store.find("products", "id", row.getString("product_id")));
            }
            return BackendServer.ok(products);
        });
    }
}
