/*
 * Backend replacement: the user's orders by status, one order's details, review, cancel and refund,
 * the rider's position, and the shop's back office (admin/order), which the app never calls: it moves
 * an order to a given status and can assign a rider, as the shop and its riders do.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListApi {

    static void register(BackendServer server) {
        Store store = server.store;

        server.on("api/order/user_order_status", r -> {
            JSONArray orders = new JSONArray();
            for (JSONObject order : store.where("orders", "user_id", r.get("user_id"))) {
                if (order.getString("issend").equals(r.get("issend"))) {
                    orders.put(detail(store, order));
                }
            }
            return BackendServer.ok(orders);
        });

        server.on("api/order/user_orderInfo", r -> {
            JSONObject order = store.find("orders", "id", r.get("order_id"));
            if (order == null) {
                return BackendServer.fail("订单不存在");
            }
            JSONObject big = store.find("big_orders", "id", order.getString("big_id"));
            JSONObject detail = detail(store, order).put("get_adder", store.find("addresses", "id", big.getString("address_id")));
            return BackendServer.ok(new JSONArray().put(detail));
        });

        server.on("api/order/evaluate", r -> {
            JSONObject order = move(store, r, "4", "5");
            if (order == null) {
                return BackendServer.fail("该订单不能评价");
            }
            store.insert("comments", new JSONObject().put("order_id", r.get("order_id")).put("user_id", r.get("user_id"))
                    .put("evaluate", r.get("evaluate")).put("star", r.get("star"))
                    .put("created_at", BackendServer.now()));
            return BackendServer.ok(new JSONArray());
        });

        server.on("api/order/cancel_order", r -> move(store, r, "1", "8") == null
                ? BackendServer.fail("该订单不能取消") : BackendServer.ok(new JSONArray()));

        server.on("api/order/member_refund", r -> {
            if (move(store, r, "2", "6") == null) {
                return BackendServer.fail("该订单不能退款");
            }
            store.insert("refunds", new JSONObject().put("order_id", r.get("order_id")).put("user_id", r.get("user_id"))
                    .put("explain", r.get("explain")));
            return BackendServer.ok(new JSONArray());
        });

        server.on("api/see_rider", r -> {
            JSONObject rider = store.find("riders", "id", r.get("rider_id"));
            return rider == null ? BackendServer.fail("骑手不存在") : BackendServer.ok(rider);
        });

        server.on("admin/order", r -> {
            JSONObject order = store.find("orders", "id", r.get("order_id"));
            if (order == null || !r.get("issend").matches("[0-8]")) {
                return BackendServer.fail("no such order or status");
            }
            if (r.has("rider_id")) {
                store.find("big_orders", "id", order.getString("big_id")).put("rider_id", r.get("rider_id"));
            }
            return BackendServer.ok(order.put("issend", r.get("issend")));
        });
    }

    /** Moves the user's order from one status to the next; null when it isn't the user's or not in that status. */
    private static JSONObject move(Store store, BackendServer.Request r, String from, String to) throws JSONException {
        JSONObject order = store.find("orders", "id", r.get("order_id"));
        if (order == null || !order.getString("user_id").equals(r.get("user_id")) || !order.getString("issend").equals(from)) {
            return null;
        }
        return order.put("issend", to);
    }

    /** The order with its store, its items and their products, and its parent order with the rider. */
    private static JSONObject detail(Store store, JSONObject order) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject item : store.where("order_items", "order_id", order.getString("id"))) {
            items.put(ShopApi.copy(item).put("get_order_product", store.find("products", "id", item.getString("product_id"))));
        }
        JSONObject big = ShopApi.copy(store.find("big_orders", "id", order.getString("big_id")));
        Object rider = big.isNull("rider_id") ? null : store.find("riders", "id", big.getString("rider_id"));
        big.put("get_rider", rider == null ? JSONObject.NULL : rider);
        return ShopApi.copy(order).put("get_store", store.find("stores", "id", order.getString("store_id")))
                .put("get_order_info", items).put("get_big", big);
    }
}
