package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritevik.storylocker.Global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Safe mode opens the links of wallpapers and crystal balls in the pictorial app instead of the
 * lock screen's own pages; fast mode opens them in place. The choice is kept in preferences and
 * heard by the menu items.
 */
public class SafeModeManager {
    public static final String PICTORIAL_PACKAGE = "com.smart.app.quatalio.pictorial";
    private static final String PICTORIAL_DETAIL_URI = "pictorial://" + PICTORIAL_PACKAGE + "/detail";
    private static final String PREFS = "safe_mode";
    private static final String KEY_SAFE_MODE = "safe_mode_on";
    private static final String KEY_BUBBLE_SHOWN = "safe_mode_bubble_shown";
    private static final SafeModeManager INSTANCE = new SafeModeManager();

    private final Map<String, OnModeChangeListener> listeners = new LinkedHashMap<>();

    public interface OnModeChangeListener {
        void onModeChanged(boolean safeMode);
    }

    /** Called with the mode in force when a link is clicked: true opens it the safe way. */
    public abstract static class SafeModeCallback {
        public abstract void call(boolean safeMode);
    }

    public static SafeModeManager getInstance() {
        return INSTANCE;
    }

    /** The target (a crystal ball, its publish or null for a wallpaper link) opens in the current mode. */
    public static void checkSafeMode(Object target, SafeModeCallback callback) {
        callback.call(getInstance().isSafeMode());
    }

    private SharedPreferences prefs() {
        return Global.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Safe mode needs the pictorial app. */
    public boolean hasSafeModeParams() {
        return pictorialInfo() != null;
    }

    public boolean isSafeMode() {
        return hasSafeModeParams() && prefs().getBoolean(KEY_SAFE_MODE, false);
    }

    /** The guide bubble shows once, while safe mode can be had and is off. */
    public boolean isBubbleEnabled() {
        if (!hasSafeModeParams() || isSafeMode() || prefs().getBoolean(KEY_BUBBLE_SHOWN, false)) {
            return false;
        }
        prefs().edit().putBoolean(KEY_BUBBLE_SHOWN, true).apply();
        return true;
    }

    public boolean shouldShowFloat() {
        return isSafeMode();
    }

    public String getPictorialDetailUri() {
        return PICTORIAL_DETAIL_URI;
    }

    /** Versions from 2.3 on take the detail page in a task of their own. */
    public boolean isPictorialV23() {
        PackageInfo info = pictorialInfo();
        if (info == null || info.versionName == null) {
            return false;
        }
        String[] parts = info.versionName.split("\\.");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1].replaceAll("\\D.*", "")) : 0;
            return major > 2 || (major == 2 && minor >= 3);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void switchToSafeMode() {
        setSafeMode(true);
    }

    public void switchToFastMode() {
        setSafeMode(false);
    }

    public void toggleSafeMode() {
        setSafeMode(!isSafeMode());
    }

    /** Removing the pictorial app leaves safe mode. */
    public void onPackageChanged(String action, String packageName) {
        if (PICTORIAL_PACKAGE.equals(packageName) && Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            setSafeMode(false);
        }
    }

    public void addListener(String key, OnModeChangeListener listener) {
        listeners.put(key, listener);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    private void setSafeMode(boolean safeMode) {
        boolean on = safeMode && hasSafeModeParams();
        prefs().edit().putBoolean(KEY_SAFE_MODE, on).apply();
        for (OnModeChangeListener listener : listeners.values()) {
            listener.onModeChanged(on);
        }
    }

    private PackageInfo pictorialInfo() {
        try {
            return Global.getContext().getPackageManager().getPackageInfo(PICTORIAL_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
