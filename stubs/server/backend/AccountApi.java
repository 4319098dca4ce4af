/*
 * Backend replacement: the account paths (SMS code, register, login, password, feedback).
 * The SMS gateway is a stand-in: api/sendsms prints the code on the server's console.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class AccountApi {
    private static final Random RANDOM = new Random();

    static void register(BackendServer server) {
        Store store = server.store;

        server.on("api/sendsms", r -> {
            if (!r.get("phone").matches("[1][34578]\\d{9}")) {
                return BackendServer.fail("手机号码格式不正确");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.smsCodes.put(r.get("phone"), code);
            System.out.println("SMS to " + r.get("phone") + ": verification code " + code);
            return BackendServer.ok(new JSONArray());
        });

        server.on("api/register", r -> {
            String refused = checkCode(store, r);
            if (refused != null) {
                return BackendServer.fail(refused);
            }
            if (store.find("users", "phone", r.get("phone")) != null) {
                return BackendServer.fail("该手机号已注册");
            }
            store.smsCodes.remove(r.get("phone"));
            addUser(store, r.get("phone"), r.get("password"));
            return BackendServer.ok(new JSONArray()).put("message", "注册成功");
        });

        server.on("api/login", r -> {
            JSONObject user = store.find("users", "phone", r.get("phone"));
            if (user == null || !user.getString("password").equals(r.get("password"))) {
                return BackendServer.fail("手机号或密码错误");
            }
            return BackendServer.ok(new JSONObject().put("id", user.get("id")).put("username", user.get("username"))
                    .put("free_freigh", user.get("free_freigh")).put("head_image", user.get("head_image")));
        });

        server.on("api/changePassword", r -> {
            String refused = checkCode(store, r);
            JSONObject user = store.find("users", "phone", r.get("phone"));
            if (refused == null && user == null) {
                refused = "该手机号未注册";
            }
            if (refused != null) {
                return BackendServer.fail(refused);
            }
            store.smsCodes.remove(r.get("phone"));
            user.put("password", r.get("password"));
            return BackendServer.ok(new JSONArray());
        });

        server.on("api/feedback", r -> {
            if (!r.has("content")) {
                return BackendServer.fail("意见不能为空");
            }
            store.insert("feedback", new JSONObject().put("title", r.get("title")).put("content", r.get("content")));
            return BackendServer.ok(new JSONArray());
        });
    }

    /** A new user: no name yet, no head image, points 0, the first order still free of delivery fee. */
    public static JSONObject addUser(Store store, String phone, String password) throws JSONException {
        return store.insert("users", new JSONObject().put("phone", phone).put("password", password)
                .put("username", JSONObject.NULL).put("head_image", "").put("free_freigh", "0")
                .put("alipay", "").put("wx_user", "").put("integral", 0));
    }

    /** The refusal for a wrong SMS code or password pair, or null when they are right. */
    private static String checkCode(Store store, BackendServer.Request r) {
        if (!r.get("verifycode").equals(store.smsCodes.get(r.get("phone")))) {
            return "验证码错误";
        }
        if (r.get("password").length() < 6 || r.get("password").length() > 16) {
            return "密码长度应为6-16位";
        }
        if (!r.get("password").equals(r.get("confirm"))) {
            return "两次输入的密码不一致";
        }
        return null;
    }
}
