package com.pritevik.storylocker.crystalsball;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritevik.storylocker.entity.CrystalBallPublish;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The red dot on a crystal ball: shown for a publish whose ball enables it until the screen has
 * been turned on with it showing once. New publishes from the server ({@link #reset}) show it
 * again.
 */
public class CrystalRedDotManager {
    private static final String PREFS = "CrystalRedDot";
    private static final String KEY_SEEN = "seen";
    private static CrystalRedDotManager sInstance;
    private final Map<CrystalRedDotListener, CrystalBallPublish> mListeners = new HashMap<CrystalRedDotListener, CrystalBallPublish>();
    private final Set<String> mSeen = new HashSet<String>();
    private boolean mLoaded;

    public static synchronized CrystalRedDotManager getInstance() {
        if (sInstance == null) {
            sInstance = new CrystalRedDotManager();
        }
        return sInstance;
    }

    private static boolean enabled(CrystalBallPublish publish) {
        return publish != null && publish.getmCrystalBall() != null && publish.getmCrystalBall().isRedDotEnable();
    }

    public synchronized void addRedDotListener(CrystalRedDotListener listener, CrystalBallPublish publish) {
        mListeners.put(listener, publish);
        listener.setRedDotVisibility(enabled(publish) && !mSeen.contains(String.valueOf(publish.getmPublishId())));
    }

    public synchronized void removeRedDotListener(CrystalRedDotListener listener) {
        mListeners.remove(listener);
    }

    /** The dots showing now count as seen. */
    public synchronized void onScreenTurnedOn(Context context) {
        load(context);
        for (CrystalBallPublish publish : mListeners.values()) {
            if (enabled(publish)) {
                mSeen.add(String.valueOf(publish.getmPublishId()));
            }
        }
        save(context);
    }

    /** New publishes arrived: only those still listed keep their seen mark. */
    public synchronized void reset(Context context, List<CrystalBallPublish> publishes) {
        load(context);
        Set<String> still = new HashSet<String>();
        if (publishes != null) {
            for (CrystalBallPublish publish : publishes) {
                still.add(String.valueOf(publish.getmPublishId()));
            }
        }
        mSeen.retainAll(still);
        save(context);
        for (Map.Entry<CrystalRedDotListener, CrystalBallPublish> entry : mListeners.entrySet()) {
            CrystalBallPublish publish = entry.getValue();
            entry.getKey().setRedDotVisibility(enabled(publish) && !mSeen.contains(String.valueOf(publish.getmPublishId())));
        }
    }

    private void load(Context context) {
        if (!mLoaded) {
            mSeen.addAll(prefs(context).getStringSet(KEY_SEEN, new HashSet<String>()));
            mLoaded = true;
        }
    }

    private void save(Context context) {
        prefs(context).edit().putStringSet(KEY_SEEN, new HashSet<String>(mSeen)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
