package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.settings2.KeyguardPrefs;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The red dots of the settings: the status dot shows while a found new version waits, the flag
 * dot while a new category is unseen, and the settings entry's dot while either does. Each
 * listener is told whenever they are worked out again.
 */
public class RedDotManager {
    private static RedDotManager instance;

    private final Context context;
    private final List<RedDotListener> listeners = new ArrayList<>();
    private final List<NewStatusListener> statusListeners = new ArrayList<>();
    private final List<NewFlagListener> flagListeners = new ArrayList<>();

    public interface RedDotListener {
        void onRedDotChanged(boolean isRemind);
    }

    public interface NewStatusListener {
        void onNewStatusChanged(boolean status);
    }

    public interface NewFlagListener {
        void onNewFlagChanged(boolean flag);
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

    public void addStatusListener(NewStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(NewStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addFlagListener(NewFlagListener listener) {
        if (!flagListeners.contains(listener)) {
            flagListeners.add(listener);
        }
    }

    public void removeFlagListener(NewFlagListener listener) {
        flagListeners.remove(listener);
    }

    /** A found new version waits to be downloaded or installed. */
    public boolean hasNewStatus() {
        return !TextUtils.isEmpty(KeyguardPrefs.getAutoUpdateNewVersionNotApk(context));
    }

    /** A new category is still unseen. */
    public boolean hasNewFlag() {
        return !TextUtils.isEmpty(MultiProcessPrefs.getNewCategoryTypeIds(context));
    }

    /** The new categories have been seen. */
    public void clearNewFlag() {
        MultiProcessPrefs.setNewCategoryTypeIds(context, "");
        refresh();
    }

    public void refresh() {
        boolean remind = isRemind();
        for (RedDotListener listener : new ArrayList<>(listeners)) {
            listener.onRedDotChanged(remind);
        }
        boolean status = hasNewStatus();
        for (NewStatusListener listener : new ArrayList<>(statusListeners)) {
            listener.onNewStatusChanged(status);
        }
        boolean flag = hasNewFlag();
        for (NewFlagListener listener : new ArrayList<>(flagListeners)) {
            listener.onNewFlagChanged(flag);
        }
    }

    public void refreshCategoryRedDot() {
        refresh();
    }

    private boolean isRemind() {
        return hasNewFlag() || hasNewStatus();
    }
}
