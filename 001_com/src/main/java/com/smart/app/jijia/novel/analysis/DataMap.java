/*
 * A String-valued HashMap whose put helpers convert values to text and return the map itself, so
 * event attributes can be built in one chained expression.
 */
package com.smart.app.jijia.novel.analysis;

import java.util.HashMap;

/**
 * 数据统计
 * 方便数据添加，使统计代码更简洁
 */
public class DataMap extends HashMap<String, String> {

    public static DataMap create() {
        return new DataMap();
    }

    public DataMap putInt(String key, int i) {
        put(key, String.valueOf(i));
        return this;
    }

    public DataMap putString(String key, String str) {
        // A null value is stored as the text "null".
        put(key, str != null ? str : "null");
        return this;
    }

    public DataMap putBoolean(String key, boolean b) {
        put(key, String.valueOf(b));
        return this;
    }

}
