/*
 * Backend replacement: the user's address book (api/addresslist, addaddress, deladdress), the areas and
 * houses an address is chosen from (api/getArea, api/gethouse; each house tied to a market) and the
 * farmers' markets (api/shop/markets). A user's first address is the default; deleting the default
 * makes the next one the default.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AddressApi {
    /** The fields of an address that the app posts and reads back. */
    private static final String[] FIELDS = {"accepter", "telphone", "address", "address_detail", "house_id", "residential", "market_id"};

    static void register(BackendServer server) {
        Store store = server.store;

        server.on("api/addresslist", r -> BackendServer.ok(new JSONArray(store.where("addresses", "user_id", r.get("user_id")))));

        server.on("api/addaddress", r -> {
            JSONObject address = store.own("addresses", r.get("user_id"), "id", r.get("id"));
            if (r.has("id") && address == null) {
                return BackendServer.fail("地址不存在");
            }
            if (address == null) {
                for (String field : FIELDS) {
                    if (!r.has(field)) {
                        return BackendServer.fail("请填写完整的地址信息");
                    }
                }
                address = store.insert("addresses", new JSONObject().put("user_id", r.get("user_id")).put("default_address", "0"));
            }
            for (String field : FIELDS) {
                if (r.has(field)) {
                    address.put(field, r.get(field));
                }
            }
            if (r.get("default_address").equals("1") || store.own("addresses", r.get("user_id"), "default_address", "1") == null) {
                makeDefault(store, address);
            }
            return BackendServer.ok(new JSONArray());
        });

        server.on("api/deladdress", r -> {
            JSONObject address = store.own("addresses", r.get("user_id"), "id", r.get("id"));
            if (address == null) {
                return BackendServer.fail("地址不存在");
            }
            store.rows("addresses").remove(address);
            List<JSONObject> rest = store.where("addresses", "user_id", r.get("user_id"));
            if (address.getString("default_address").equals("1") && !rest.isEmpty()) {
                makeDefault(store, rest.get(0));
            }
            return BackendServer.ok(new JSONArray());
        });

        server.on("api/getArea", r -> BackendServer.ok(new JSONArray(store.rows("areas"))));

        server.on("api/gethouse", r -> BackendServer.ok(new JSONArray(store.where("houses", "area_id", r.get("area_id")))));

        server.on("api/shop/markets", r -> BackendServer.ok(new JSONArray(store.rows("markets"))));
    }

    private static void makeDefault(Store store, JSONObject address) throws JSONException {
        for (JSONObject other : store.where("addresses", "user_id", address.getString("user_id"))) {
            other.put("default_address", "0");
        }
        address.put("default_address", "1");
    }
}
