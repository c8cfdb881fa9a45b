/*
 * Holds the app's minors-mode state as one lazily loaded MmParams object, stored as JSON in
 * preferences under a single key. Starting and quitting rewrite the password, mode flag and
 * forgot-password date together, then relaunch MainActivity. The forgot-password path updates only
 * the date and elapsed-realtime fields. All reads and writes go through loadParams, so they share
 * one cached instance.
 */
package com.smart.app.jijia.novel.minors;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.utils.DateFormats;
import com.smart.app.jijia.novel.utils.TimeProvider;
import com.smart.system.commonlib.GsonUtils;

/**
 * 青少年模式 - 状态管理
 */
public class MinorsModeManager {
    private static final String TAG = "MinorsModeManager";
    private static final String KEY_PARAMS = "minors_mode";

    /**
     * Created eagerly, so every caller shares the same cached params.
     */
    private static MinorsModeManager instance = new MinorsModeManager();

    private MmParams params;
    private boolean dirty = false;

    private MinorsModeManager() {
    }

    public static MinorsModeManager getInstance() {
        return instance;
    }

    private String currentDateString() {
        return DateFormats.dateFormat.get().format(Long.valueOf(TimeProvider.now()));
    }

    @NonNull
    private MmParams loadParams() {
        // Loaded once per process and not re-read afterwards; a null result from GsonUtils falls
        // back to a fresh MmParams.
        if (this.params == null) {
            String s = PreferenceUtil.getString(KEY_PARAMS, null);
            MmParams stored = GsonUtils.fromJson(s, MmParams.class);
            this.params = stored != null ? stored : new MmParams();
        }
        return this.params;
    }

    private void goToMain(Activity activity) {
        Intent intent = new Intent();

        intent.setClass(activity, MainActivity.class);
        // The clear flags restart navigation at MainActivity, and the extra sets showSplashAd to
        // false.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showSplashAd", false);
        activity.startActivity(intent);

    }

    /**
     * Sets three fields on the cached object and writes the whole object, so other fields, such as
     * forgotPasswordElapsedRealtime, keep their values.
     */
    private void saveParams(String password, Boolean minorsMode, String forgotPasswordEndDate) {
        MmParams params = loadParams();
        params.password = password;
        params.minorsMode = minorsMode;
        params.forgotPasswordEndDate = forgotPasswordEndDate;
        final String json = GsonUtils.toJson(params);
        PreferenceUtil.applyString(KEY_PARAMS, json);
    }

    public void markForgotPassword() {
        MmParams params = loadParams();
        params.forgotPasswordEndDate = currentDateString();
        // Elapsed realtime counts from device boot and is stored alongside the wall-clock date
        // string.
        params.forgotPasswordElapsedRealtime = SystemClock.elapsedRealtime();
        final String json = GsonUtils.toJson(params);
        PreferenceUtil.applyString(KEY_PARAMS, json);
        DebugLogUtil.debug(TAG, "applyQuitWhenForgotPassword " + params);
    }

    public boolean checkPassword(String code) {
        MmParams params = loadParams();
        // A null or empty code never matches, and when no password is stored every code fails.
        return !TextUtils.isEmpty(code) && code.equals(params.password);
    }

    public boolean isMinorsMode() {
        // A null flag, as in fresh params, counts as off.
        return Boolean.TRUE.equals(loadParams().minorsMode);
    }

    public boolean quitMinorsMode(Activity activity, String password) {
        MmParams params = loadParams();
        DebugLogUtil.debug(TAG, "quitMinorsMode " + params);

        // Repeats the checkPassword test. On success it clears the password and end date and turns
        // the mode off, then restarts MainActivity.
        if (!TextUtils.isEmpty(password) && password.equals(params.password)) {
            saveParams(null, false, null);
            goToMain(activity);
            EventReporter.reportMinorsModeToggle("manual_quit");
            return true;
        }
        return false;
    }

    public void startMinorsMode(Activity activity, String password) {
        saveParams(password, true, null);
        goToMain(activity);
        EventReporter.reportMinorsModeToggle("manual_start");
        DebugLogUtil.debug(TAG, "startMinorsMode " + loadParams());
    }
}
