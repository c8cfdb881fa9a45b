package com.pritevik.storylocker.date;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Tells the registered listeners when a new day begins. */
public class DateChangeManager {
    private static DateChangeManager sInstance;
    private final List<DateChangeListener> mListeners = new ArrayList<DateChangeListener>();

    public static synchronized DateChangeManager getInstance() {
        if (sInstance == null) {
            sInstance = new DateChangeManager();
        }
        return sInstance;
    }

    public synchronized void addDateChangeListener(DateChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeDateChangeListener(DateChangeListener listener) {
        mListeners.remove(listener);
    }

    public void onOneDayChange(Context context) {
        List<DateChangeListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<DateChangeListener>(mListeners);
        }
        for (DateChangeListener listener : listeners) {
            listener.onOneDayChange(context);
        }
    }
}
