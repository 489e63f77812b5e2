/*
 * Process-wide string map behind static methods; the map is created on the first putItem and set
 * back to null by clear, so getItem returns null before any put and after a clear.
 */
package com.mellevia.sdk.moduel.h5;

import java.util.HashMap;

public class H5Storage {
    private static HashMap<String, String> Storage;


    public static String getItem(String key) {
        if (null == Storage) return null;

        return Storage.get(key);
    }

    public static void clear() {
        if (null != Storage) {
            Storage.clear();
            Storage = null;
        }
    }

    public static void putItem(String key, String item) {
        if (null == Storage)
            Storage = new HashMap<>();

        Storage.put(key, item);
    }
}
