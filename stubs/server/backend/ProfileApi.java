/*
 * Backend replacement: the profile paths (user name, payment accounts, head image upload),
 * the messages, and the points (coupon catalogue, exchange, balance). The shop's back office
 * sets a user's points through admin/points (user_id, integral), a path the app never calls.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileApi {

    static void register(BackendServer server) {
        Store store = server.store;

        server.on("api/changeUsername", r -> {
            JSONObject user = store.find("users", "phone", r.get("phone"));
            if (user == null) {
                return BackendServer.fail("该手机号未注册");
            }
            for (String field : new String[]{"username", "alipay", "wx_user"}) {
                if (r.has(field)) {
                    user.put(field, r.get(field));
                }
            }
            byte[] image = r.files.get("head_image");
            if (image != null) {
                String path = "uploads/head/" + user.get("id") + "_" + System.currentTimeMillis() + ".jpg";
                store.putFile(path, image);
                user.put("head_image", path);
            }
            JSONObject answer = ShopApi.copy(user);
            answer.remove("password");
            return BackendServer.ok(new JSONArray().put(answer));
        });

        server.on("api/message", r -> BackendServer.ok(new JSONObject().put("data", new JSONArray(store.rows("messages")))));

        server.on("api/coupon", r -> BackendServer.ok(new JSONArray(store.rows("coupons"))));

        server.on("api/intergralCoupon", r -> {
            JSONObject user = store.find("users", "id", r.get("user_id"));
            JSONObject coupon = store.find("coupons", "id", r.get("coupon_id"));
            if (user == null || coupon == null) {
                return BackendServer.fail(user == null ? "请先登录" : "优惠券不存在");
            }
            int balance = user.getInt("integral");
            int price = coupon.optInt("integral", 0);
            if (balance < price) {
                return BackendServer.fail("积分不足");
            }
            user.put("integral", balance - price);
            store.insert("user_coupons", new JSONObject().put("user_id", r.get("user_id"))
                    .put("coupon_id", r.get("coupon_id")).put("status", "1"));
            return BackendServer.ok(new JSONArray());
        });

        server.on("api/getCouponIntergral", r -> {
            JSONObject user = store.find("users", "id", r.get("user_id"));
            if (user == null) {
                return BackendServer.fail("请先登录");
            }
            int usable = 0;
            for (JSONObject owned : store.where("user_coupons", "user_id", r.get("user_id"))) {
                usable += UserCouponApi.status(store, owned).equals("1") ? 1 : 0;
            }
            return BackendServer.ok(new JSONObject().put("coupon", usable).put("integral", user.get("integral")));
        });

        server.on("admin/points", r -> {
            JSONObject user = store.find("users", "id", r.get("user_id"));
            if (user == null || !r.get("integral").matches("\\d+")) {
                return BackendServer.fail("用户或积分不正确");
            }
            user.put("integral", Integer.parseInt(r.get("integral")));
            return BackendServer.ok(new JSONArray());
        });
    }
}
