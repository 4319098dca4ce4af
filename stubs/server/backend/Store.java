/*
 * The backend replacement's data: the seed tables (markets, stores, products, ...) and what users
 * create at run time (users, carts, orders, ...), all kept in memory as JSON rows.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** The SMS codes that api/sendsms issued, by phone. */
    public final Map<String, String> smsCodes = new HashMap<>();

    Store(String seed) throws JSONException {
        JSONObject json = new JSONObject(seed);
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray array = json.getJSONArray(name);
            for (int i = 0; i < array.length(); i++) {
                rows(name).add(array.getJSONObject(i));
            }
        }
    }

    public synchronized List<JSONObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    public synchronized List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (row.optString(key).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized JSONObject find(String table, String key, String value) {
        List<JSONObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user's row of the table whose key holds the value, or null. */
    public synchronized JSONObject own(String table, String userId, String key, String value) {
        for (JSONObject row : where(table, "user_id", userId)) {
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Adds the row with the next free id and answers it. */
    public synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
        int id = 0;
        for (JSONObject other : rows(table)) {
            id = Math.max(id, other.getInt("id"));
        }
        row.put("id", id + 1);
        rows(table).add(row);
        return row;
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }
}
