/*
 * Collects string key/value pairs into a ContentValues, storing int values as decimal text, so 7
 * becomes "7"; build returns the same live object, so later appends change it.
 */
package com.pritevik.storylocker.analysis;

import android.content.ContentValues;

public class UmParams {
    private ContentValues values = null;

    public UmParams() {
        values = new ContentValues();
    }

    public UmParams append(String key, String value) {
        values.put(key, value);
        return this;
    }

    public UmParams append(String key, int value) {
        values.put(key, String.valueOf(value));
        return this;
    }

    public ContentValues build() {
        return values;
    }

}
