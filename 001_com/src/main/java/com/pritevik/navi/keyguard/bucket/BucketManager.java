package com.pritevik.navi.keyguard.bucket;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritevik.navi.keyguard.callback.SimpleCallback;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.NetException;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's bucket: how long the lock screen has been in use and the server configuration that
 * the wallpaper, app and download managers read. Each change of it is told to the listeners,
 * which then read their configuration again.
 */
public class BucketManager {
    private static final String TAG = "BucketManager";
    private static final String PREFS = "bucket";
    private static final String KEY_FIRST_USE = "first_use_time";
    private static final String KEY_SILENT_APP_PREFIX = "silent_install_";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static BucketManager instance;

    private final Context context;
    private final CopyOnWriteArrayList<SimpleCallback> listeners = new CopyOnWriteArrayList<>();

    private BucketManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = prefs();
        if (!prefs.contains(KEY_FIRST_USE)) {
            prefs.edit().putLong(KEY_FIRST_USE, System.currentTimeMillis()).apply();
        }
    }

    public static synchronized BucketManager getInstance(Context context) {
        if (instance == null) {
            instance = new BucketManager(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addListener(SimpleCallback listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(SimpleCallback listener) {
        listeners.remove(listener);
    }

    /** Whole days since the first start; 0 on the first day. */
    public long getDaysSinceFirstUse() {
        long first = prefs().getLong(KEY_FIRST_USE, System.currentTimeMillis());
        return Math.max(0, (System.currentTimeMillis() - first) / DAY_MS);
    }

    /** Keeps an app to be installed silently, by package, with its download link. */
    public void insertLocalSilentInstallAppInfo(String packageName, String link) {
        prefs().edit().putString(KEY_SILENT_APP_PREFIX + packageName, link).apply();
        notifyChanged();
    }

    public void onDateChange() {
        notifyChanged();
    }

    /**
     * Requests the server's configuration when the version it announced is not the one requested
     * last, keeps it, and tells the listeners, which read theirs anew.
     */
    public void retryRequestConfigInfo(boolean fromPush) {
        long version = ServerSettingsPreference.getKeyguardWallpaperConfigVersion(context);
        DebugLogUtil.d(TAG, "retryRequestConfigInfo fromPush: " + fromPush + ", version: " + version);
        if (version == ServerSettingsPreference.getKeyguardWallpaperConfigVersionRequest(context)) {
            return;
        }
        try {
            ServerSettingsPreference.setServerConfig(context, InternetManager.getInstance(context).getConfig());
        } catch (NetException e) {
            DebugLogUtil.w(TAG, e);
            return;
        }
        ServerSettingsPreference.setKeyguardWallpaperConfigVersionRequest(context, version);
        notifyChanged();
    }

    public void onStorylockerInstalled(int returnCode) {
        DebugLogUtil.d(TAG, "onStorylockerInstalled returnCode: " + returnCode);
        notifyChanged();
    }

    private void notifyChanged() {
        for (SimpleCallback listener : listeners) {
            listener.onChanged();
        }
    }
}
