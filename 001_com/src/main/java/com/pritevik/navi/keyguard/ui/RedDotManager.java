package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.settings2.KeyguardPrefs;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The red dot of the settings entry: it shows while a new category is unseen or a found new
 * version waits, and tells its listeners whenever it is worked out again.
 */
public class RedDotManager {
    private static RedDotManager instance;

    private final Context context;
    private final List<RedDotListener> listeners = new ArrayList<>();

    public interface RedDotListener {
        void onRedDotChanged(boolean isRemind);
    }

    private RedDotManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized RedDotManager getInstance(Context context) {
        if (instance == null) {
            instance = new RedDotManager(context);
        }
        return instance;
    }

    /** A new listener hears the current state at once. */
    public void registerListener(RedDotListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        listener.onRedDotChanged(isRemind());
    }

    public void unregisterListener(RedDotListener listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        boolean remind = isRemind();
        for (RedDotListener listener : new ArrayList<>(listeners)) {
            listener.onRedDotChanged(remind);
        }
    }

    public void refreshCategoryRedDot() {
        refresh();
    }

    private boolean isRemind() {
        return !TextUtils.isEmpty(MultiProcessPrefs.getNewCategoryTypeIds(context))
                || !TextUtils.isEmpty(KeyguardPrefs.getAutoUpdateNewVersionNotApk(context));
    }
}
