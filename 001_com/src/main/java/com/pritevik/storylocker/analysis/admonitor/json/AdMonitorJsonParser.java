package com.pritevik.storylocker.analysis.admonitor.json;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Reads ad monitor URLs: a JSON array of URLs, or an object of seconds to URL arrays. */
public class AdMonitorJsonParser {
    /** ["url", ...] to the URLs; anything else gives an empty list. */
    public static List<String> parseClickPvMonitor(String json) {
        List<String> urls = new ArrayList<String>();
        if (json == null || json.trim().isEmpty()) {
            return urls;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i);
                if (!url.isEmpty()) {
                    urls.add(url);
                }
            }
        } catch (JSONException e) {
            urls.clear();
        }
        return urls;
    }

    /** {"15": ["url", ...], ...} to the URLs by seconds seen; unreadable entries are left out. */
    public static SparseArray<List<String>> parsePvMonitorFromJson(String json) {
        SparseArray<List<String>> result = new SparseArray<List<String>>();
        if (json == null || json.trim().isEmpty()) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    result.put(Integer.parseInt(key), parseClickPvMonitor(object.optString(key)));
                } catch (NumberFormatException ignored) {
                    // Not a number of seconds.
                }
            }
        } catch (JSONException e) {
            result.clear();
        }
        return result;
    }
}
