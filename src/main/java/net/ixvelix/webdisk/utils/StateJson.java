package net.ixvelix.webdisk.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.ixvelix.webdisk.models.FSItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Codec for the sync state maps (key to FSItem) stored as JSON: one object whose members are
 * the items' FSItem.toJson() objects. Errors are logged and give an empty result.
 */
public class StateJson {

    private static final String TAG = "StateJson";

    public static HashMap fromJson(String json) {
        HashMap<String, FSItem> map = new HashMap<String, FSItem>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, new FSItem(obj.getJSONObject(key)));
            }
        } catch (JSONException e) {
            Log2.error(TAG, "fromJson " + e.toString());
            map.clear();
        }
        return map;
    }

    public static JSONObject toJson(HashMap map) {
        JSONObject obj = new JSONObject();
        try {
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                obj.put(String.valueOf(entry.getKey()), ((FSItem) entry.getValue()).toJson());
            }
        } catch (JSONException e) {
            Log2.error(TAG, "toJson " + e.toString());
            obj = new JSONObject();
        }
        return obj;
    }
}
