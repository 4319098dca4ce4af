/*
 * Backend replacement: the user's coupons (api/user_coupon) by status, "1" usable, "2" used, "3" expired.
 * Rows of user_coupons (user_id, coupon_id, status) joined with the catalogue (coupons); the row's own id
 * is the coupon id the app later sends with an order.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCouponApi {

    static void register(BackendServer server) {
        Store store = server.store;

        server.on("api/user_coupon", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject owned : store.where("user_coupons", "user_id", r.get("user_id"))) {
                JSONObject coupon = store.find("coupons", "id", owned.getString("coupon_id"));
                if (owned.getString("status").equals(r.get("status")) && coupon != null) {
                    data.put(new JSONObject(coupon.toString()).put("id", owned.get("id")));
                }
            }
            return BackendServer.ok(data);
        });
    }
}
