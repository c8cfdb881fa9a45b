/*
 * Stores callbacks of any type under string keys in a HashMap, one callback per key, and removes
 * them either by key or by the callback object.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CallBackManager {

    private Map<String, Object> mCallbacks = new HashMap<String, Object>();

    public CallBackManager () {

    }

    public void addCallback(String key, Object callback) {
        if (mCallbacks.containsKey(key)) {
            mCallbacks.remove(key);
        }
        mCallbacks.put(key, callback);
    }

    public Object getCallback(String key) {
        return mCallbacks.get(key);
    }

    public boolean removeCallback(String key) {
        return mCallbacks.remove(key) != null;
    }

    public boolean removeCallback(Object callback) {
        // Removes every key whose callback equals the given one, so an object registered under
        // several keys goes in one call; returns true if any entry was removed.
        return mCallbacks.values().removeAll(Collections.singleton(callback));
    }

}
