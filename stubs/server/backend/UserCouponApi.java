/*
 * Backend replacement: the user's coupons (api/user_coupon) by status, "1" usable, "2" used, "3" expired.
 * Rows of user_coupons (user_id, coupon_id, status) joined with the catalogue (coupons); the row's own id
 * is the coupon id the app later sends with an order. A held usable coupon whose end time has passed is expired.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCouponApi {

    /** The user's coupon's status: "1" turns "3" (expired) once the catalogue's end time has passed. */
    static String status(Store store, JSONObject owned) {
        JSONObject coupon = store.find("coupons", "id", owned.optString("coupon_id"));
        boolean over = coupon != null && coupon.optString("end_time").compareTo(BackendServer.now()) < 0;
        return owned.optString("status").equals("1") && over ? "3" : owned.optString("status");
    }

    static void register(BackendServer server) {
        Store store = server.store;

        server.on("api/user_coupon", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject owned : store.where("user_coupons", "user_id", r.get("user_id"))) {
                JSONObject coupon = store.find("coupons", "id", owned.getString("coupon_id"));
                if (status(store, owned).equals(r.get("status")) && coupon != null) {
                    data.put(ShopApi.copy(coupon).put("id", owned.get("id")));
                }
            }
            return BackendServer.ok(data);
        });
    }
}
