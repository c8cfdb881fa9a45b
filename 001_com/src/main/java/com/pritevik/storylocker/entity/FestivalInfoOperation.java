package com.pritevik.storylocker.entity;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Today's festival text, handed to the observers registered under a tag. */
public class FestivalInfoOperation {
    private static FestivalInfoOperation sInstance;
    private final Map<String, FestivalObserver> mObservers = new LinkedHashMap<String, FestivalObserver>();
    private String mFestival;

    public interface FestivalObserver {
        void onFestivalChanged(String festival);
    }

    public static synchronized FestivalInfoOperation getInstance() {
        if (sInstance == null) {
            sInstance = new FestivalInfoOperation();
        }
        return sInstance;
    }

    public synchronized void registerFestivalObserver(String tag, FestivalObserver observer) {
        mObservers.put(tag, observer);
        if (mFestival != null) {
            observer.onFestivalChanged(mFestival);
        }
    }

    public synchronized void unRegisterFestivalObserver(String tag) {
        mObservers.remove(tag);
    }

    /** Hands the festival again to the observers, as when the day changed. */
    public void notifyFestivalChanged(Context context) {
        String festival;
        synchronized (this) {
            festival = mFestival;
        }
        if (festival != null) {
            setFestival(festival);
        }
    }

    public synchronized void setFestival(String festival) {
        mFestival = festival;
        for (FestivalObserver observer : mObservers.values()) {
            observer.onFestivalChanged(festival);
        }
    }
}
