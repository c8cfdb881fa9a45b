/*
 * A String-to-String HashMap whose chainable append overloads turn int, Integer and long values
 * into text and store VALUE_NULL for a null String or Integer, so event parameters can be built in
 * one expression.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.stats;

import java.util.HashMap;

/**
 * 用于方便传递埋点参数
 */
public class DataMap extends HashMap<String, String> {
    private static String VALUE_NULL = "value_null";

    public static DataMap get() {
        return new DataMap();
    }

    public DataMap append(String key, String value) {
        put(key, value == null ? VALUE_NULL : value);
        return this;
    }

    public DataMap append(String key, int value) {
        put(key, String.valueOf(value));
        return this;
    }

    public DataMap append(String key, Integer value) {
        put(key, value != null ? String.valueOf(value) : VALUE_NULL);
        return this;
    }

    public DataMap append(String key, long value) {
        put(key, String.valueOf(value));
        return this;
    }

}
