/*
 * Wraps org.json's opt getters so that reading a server reply never throws on a missing or
 * mistyped field; each getter falls back instead. Callers read the status code first, then the
 * data object or array, and hand the object to getMap or to the user getters.
 */
package com.mellevia.sdk.utils;

import com.mellevia.sdk.http.HttpConsts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the server's reply {"code":..,"msg":..,"data":..} and the fields of its data.
 */
public class JsonUtil {

    /**
     * The reply's code, or -4 when it has none.
     */
    public static int getStatusCode(JSONObject json) {
        // optInt also accepts a numeric string, so "code":"200" gives 200. A value that is not a
        // number also gives -4.
        return json.optInt(HttpConsts.RESULT_PARAMS_CODE, -4);
    }

    public static String getServerMsg(JSONObject json) {
        return json.optString(HttpConsts.RESULT_PARAMS_MSG, "");
    }

    public static JSONObject getJsonData(JSONObject json) {
        // Null when data is absent or is not an object, for example when it is an array, which
        // getJsonArray reads.
        return json.optJSONObject(HttpConsts.RESULT_PARAMS_DATA);
    }

    public static JSONArray getJsonArray(JSONObject json) {
        return json.optJSONArray(HttpConsts.RESULT_PARAMS_DATA);
    }

    /**
     * Every field of the object as a string; a null object gives an empty map.
     */
    public static Map<String, String> getMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values that are not strings become their text, so a nested object turns into its
            // JSON text and 5 into "5".
            map.put(key, json.optString(key));
        }
        return map;
    }

    public static String getUserName(JSONObject json) {
        // The null fallback, unlike getServerMsg's empty one, lets callers tell a missing field
        // from an empty one.
        return json.optString(HttpConsts.RESULT_PARAMS_USER_NAME, null);
    }

    public static String getUserid(JSONObject json) {
        return json.optString(HttpConsts.RESULT_PARAMS_USER_ID, null);
    }

    public static String getAutoToken(JSONObject json) {
        return json.optString(HttpConsts.RESULT_PARAMS_AUTO_TOKEN, null);
    }
}
