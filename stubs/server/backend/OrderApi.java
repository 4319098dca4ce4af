/*
 * Backend replacement: checkout. Delivery slots from tomorrow, an unpaid order built from the
 * user's cart lines of one market, and the payment answer that marks it paid. The payment services
 * themselves are not rebuilt: the pay fields answered here are the order's own data, unsigned.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderApi {
    static final int DELIVERY_FEE = 5;
    private static final String[] SLOTS = {"08:00-10:00", "10:00-12:00", "14:00-16:00", "16:00-18:00"};
    private static int trades = 0;

    static void register(BackendServer server) {
        Store store = server.store;

        server.on("api/getTime", r -> {
            JSONArray days = new JSONArray();
            Calendar day = Calendar.getInstance();
            for (int i = 0; i < 3; i++) {
                day.add(Calendar.DATE, 1);
                days.put(new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())).put("time", new JSONArray(SLOTS)));
            }
            return BackendServer.ok(days);
        });

        server.on("api/new_order", r -> {
            JSONObject user = store.find("users", "id", r.get("user_id"));
            JSONObject address = store.find("addresses", "id", r.get("address_id"));
            if (user == null || address == null || !address.getString("user_id").equals(r.get("user_id"))) {
                return BackendServer.fail("请选择收货地址");
            }
            Map<JSONObject, List<JSONObject>> shops = CartApi.byStore(store, r.get("user_id"), r.get("markets_id"));
            if (shops.isEmpty()) {
                return BackendServer.fail("购物车为空");
            }
            double reduce = 0;
            if (r.has("coupon_id")) {
                JSONObject coupon = store.find("user_coupons", "id", r.get("coupon_id"));
                if (coupon == null || !coupon.getString("user_id").equals(r.get("user_id")) || !UserCouponApi.status(store, coupon).equals("1")) {
                    return BackendServer.fail("优惠券不可用");
                }
                reduce = Double.parseDouble(store.find("coupons", "id", coupon.getString("coupon_id")).getString("reduce"));
            }
            String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++trades);
            JSONObject big = store.insert("big_orders", new JSONObject().put("user_id", r.get("user_id")).put("out_trade_no", tradeNo)
                    .put("address_id", r.get("address_id")).put("deliveryDate", r.get("deliveryDate")).put("deliveryTime", r.get("deliveryTime"))
                    .put("leaving_message", r.has("message") ? r.get("message") : JSONObject.NULL).put("coupon_id", r.get("coupon_id"))
                    .put("payment", r.get("payment")).put("markets_id", r.get("markets_id")).put("rider_id", JSONObject.NULL));
            double total = user.getString("free_freigh").equals("0") ? 0 : DELIVERY_FEE;
            for (Map.Entry<JSONObject, List<JSONObject>> shop : shops.entrySet()) {
                double price = CartApi.total(store, shop.getValue());
                total += price;
                JSONObject order = store.insert("orders", new JSONObject().put("big_id", big.getString("id")).put("user_id", r.get("user_id"))
                        .put("store_id", shop.getKey().getString("id")).put("order_number", tradeNo + shop.getKey().getString("id"))
                        .put("totalprice", CartApi.money(price)).put("created_at", BackendServer.now()).put("issend", "0"));
                for (JSONObject line : shop.getValue()) {
                    store.insert("order_items", new JSONObject().put("order_id", order.getString("id")).put("product_id", line.getString("product_id"))
                            .put("price", store.find("products", "id", line.getString("product_id")).getString("price")).put("count", line.getString("count")));
                }
            }
            big.put("totalprice", CartApi.money(Math.max(0, total - reduce)));
            JSONObject pay = new JSONObject().put("out_trade_no", tradeNo);
            if (r.get("payment").equals("2")) {
                pay.put("appid", "").put("partnerid", "").put("prepayid", tradeNo).put("package", "Sign=WXPay")
                        .put("noncestr", tradeNo).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "");
            } else {
                pay.put("alipay", "out_trade_no=" + tradeNo + "&total_amount=" + big.getString("totalprice") + "&subject=fresh");
            }
            return BackendServer.ok(new JSONObject().put("original", new JSONObject().put("data", pay)));
        });

        server.on("api/payStatus1", r -> {
            JSONObject big = store.find("big_orders", "out_trade_no", r.get("order_number"));
            if (big == null || !big.getString("user_id").equals(r.get("user_id"))) {
                return BackendServer.fail("订单不存在");
            }
            if (!r.get("status").equals("true")) {
                return BackendServer.ok(new JSONArray()).put("message", "未支付");
            }
            for (JSONObject order : store.where("orders", "big_id", big.getString("id"))) {
                if (order.getString("issend").equals("0")) {
                    order.put("issend", "1");
                    for (JSONObject item : store.where("order_items", "order_id", order.getString("id"))) {
                        store.rows("carts").remove(store.own("carts", r.get("user_id"), "product_id", item.getString("product_id")));
                    }
                }
            }
            JSONObject coupon = store.find("user_coupons", "id", big.getString("coupon_id"));
            if (coupon != null) {
                coupon.put("status", "2");
            }
            store.find("users", "id", r.get("user_id")).put("free_freigh", "1");
            return BackendServer.ok(new JSONArray());
        });
    }
}
