/*
 * Decides when to send three kinds of report to a server through UploadApi, and keeps a status for
 * each kind so each report is sent only when its rules allow. The public entry points first check
 * the recorded new-user version code. They then wait for DeviceIdUtils.fetchOaid to call back and
 * run check methods, which read statuses through a memory cache backed by preferences. A check
 * that decides to send marks the status in memory and starts a worker thread. That thread checks
 * the network and device identifiers, calls UploadApi, saves the outcome and date, and logs stats.
 * Status 1 means sent; custom keys use -1 for tried or abandoned, while the system key falls back
 * to 0 so it is retried.
 */
package com.smart.app.jijia.novel.analysis;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.ValueCallback;
import com.smart.app.jijia.novel.analysis.j.UploadApi;
import com.smart.app.jijia.novel.analysis.j.UploadApiImpl;
import com.smart.app.jijia.novel.analysis.j.UploadResult;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.task.UiExecutor;
import com.smart.app.jijia.novel.utils.DateFormats;
import com.smart.app.jijia.novel.utils.DeviceIdUtils;
import com.smart.app.jijia.novel.utils.NetworkUtil2;
import com.smart.system.commonlib.DeviceUtils;

import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActiveUtils {
    /**
     * Status per preference key, loaded lazily by getCachedStatus and always updated here first by
     * saveStatus, so in-memory values can differ from stored ones, e.g. the in-flight markers set
     * before a worker thread starts are never persisted. Hashtable synchronizes each access, which
     * matters because worker threads write it while the main thread reads it.
     */
    private final Hashtable<String, Long> statusCache = new Hashtable<>();
    /**
     * Null until first read from preferences by getNewUserVersionCode.
     */
    private Long newUserVersionCode = null;

    private final UploadApi uploadApi;

    @NonNull
    private static UploadApi createUploadApi() {
        // The one place the concrete UploadApi is chosen; the constructor stores it once for the
        // singleton's lifetime.
        return new UploadApiImpl();
    }

    public static UploadActiveUtils getInstance(){
        // Holder idiom: the JVM initializes InstanceHolder on the first call, so the single
        // instance is created lazily and only once.
        return InstanceHolder.INSTANCE;
    }

    private UploadActiveUtils(){
        this.uploadApi = createUploadApi();
    }

    private long getNewUserVersionCode() {
        // A key that was never written reads as -1, which fails the isVersionSupported threshold,
        // so such installs send no reports.
        if (newUserVersionCode == null) {
            newUserVersionCode = PreferenceUtil.getLong("new_user_version_code", -1);
        }
        return newUserVersionCode;
    }

    @NonNull
    private Long getCachedStatus(String status_key) {
        Long val = statusCache.get(status_key);
        // Missing keys read as 0 (never tried) and are cached, so later reads skip preferences
        // until saveStatus replaces the entry.
        if (val == null) {
            val = PreferenceUtil.getLong(status_key, 0);
            statusCache.put(status_key, val);
        }
        return val;
    }

    /**
     * 取唯一标记参数
     */
    @NonNull
    public static UniqueId getUniqueId() {
        String jsonVal = PreferenceUtil.getString("upload_active_unique_id", null);

        UniqueId uniqueId = new UniqueId();
        // A stored record that parses is returned as is, without querying the device again; absent
        // fields come back from optString as empty strings. A parse failure falls through to
        // fetching fresh values.
        if (jsonVal != null){
            try {
                JSONObject jsonObject = new JSONObject(jsonVal);
                uniqueId.imei = jsonObject.optString("imei");
                uniqueId.oaid = jsonObject.optString("oaid");
                return uniqueId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(uniqueId.imei) && TextUtils.isEmpty(uniqueId.oaid)) {
            // 全部为空，从各自方法取一次
            uniqueId.imei = DeviceUtils.getImei(MyApplication.getInstance());
            uniqueId.oaid = DeviceIdUtils.getOaid();
        }

        boolean imeiEmpty = TextUtils.isEmpty(uniqueId.imei);
        boolean oaidEmpty = TextUtils.isEmpty(uniqueId.oaid);
        // Only non-empty ids are persisted, so a device that reports neither is queried again next
        // time instead of caching an empty record. Example: imei empty and oaid present stores a
        // JSON object holding only oaid.
        if (!imeiEmpty || !oaidEmpty) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!imeiEmpty) {
                    jsonObject.put("imei", uniqueId.imei);
                }
                if (!oaidEmpty) {
                    jsonObject.put("oaid", uniqueId.oaid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PreferenceUtil.applyString("upload_active_unique_id", jsonObject.toString());
        }

        return uniqueId;
    }

    /**
     * 上报自定义激活当天
     */
    private void uploadCustomActiveCurDay() {
        // Runs on the worker thread started by checkCustomActiveCurDay. Every exit persists
        // upload_active as 1 or -1, and since that check only sends on 0, this report is never
        // attempted again after one run, even when it failed.
        if (!NetworkUtil2.isConnected(MyApplication.getInstance())) {
            Log.d("UploadActiveUtils", "uploadCustomActiveCurDay 无网络");
            saveStatus("upload_active", -1, true);

            reportBreakReason("customActive", "netNotConnected");
            showToast("[自定义激活]无网络不回传");

            return;
        }

        UniqueId uniqueId = getUniqueId();

        Log.d("UploadActiveUtils", "uploadCustomActiveCurDay " + uniqueId);
        if (uniqueId.isEmpty()) {
            saveStatus("upload_active", -1, true);
            reportBreakReason("customActive", "uniqueIdNotFound");
            showToast("[自定义激活]无uniqueId不回传");

            return;
        }

        // 请求接口
        UploadResult result = uploadApi.requestCustomActive(uniqueId);

        // Stored below even on failure; checkCustomActiveNextDay later reads it back to compute
        // the day difference.
        String activeDateStr = DateFormats.DATE_FORMAT.get().format(new Date());

        // 先保存请情况，再保存完成时间。
        saveStatus("upload_active", result.success?1:-1, true);
        // The blocking write is acceptable here because this method runs on a worker thread.
        PreferenceUtil.commitString("upload_active_date", activeDateStr);

        reportUploadEvent("upload_custom_active", result, activeDateStr);
        showToast("[自定义激活]回传" + (result.success?"成功":"失败"));

        Log.d("UploadActiveUtils", "uploadCustomActiveCurDay req result:" + result + ", activeDateStr:" + activeDateStr);
    }

    /**
     * 上报自定义激活次日
     *
     * @param activeDateStr 本次上报日期
     */
    private void uploadCustomActiveNextDay(String activeDateStr) {
        // Same flow as the same-day report but stores no date; activeDateStr is only the reqDate
        // of the stats event. Success persists 1 and anything else -1, and either value stops
        // checkCustomActiveNextDay from sending again.
        if (!NetworkUtil2.isConnected(MyApplication.getInstance())) {
            DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay 无网络");
            saveStatus("upload_active_next_day", -1, true);

            reportBreakReason("customActiveNextDay", "netNotConnected");
            showToast("[自定义次留]无网络不回传");

            return;
        }

        UniqueId uniqueId = getUniqueId();

        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay " + uniqueId);
        if (uniqueId.isEmpty()) {
            saveStatus("upload_active_next_day", -1, true);

            reportBreakReason("customActiveNextDay", "uniqueIdNotFound");
            showToast("[自定义次留]无uniqueId不回传");

            return;
        }

        // 请求接口
        UploadResult result = uploadApi.requestCustomActiveNextDay(uniqueId);

        // 保存请情况
        saveStatus("upload_active_next_day", result.success?1:-1, true);

        reportUploadEvent("upload_custom_active_next_day", result, activeDateStr);
        showToast("[自定义次留]回传" + (result.success?"成功":"失败"));

        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay req result:" + result);
    }

    /**
     * 上报系统激活当天
     */
    private void uploadSystemActiveCurDay() {
        // Unlike the custom reports, a missing network or identifier saves 0 in memory only, and a
        // failed request persists 0. Only success persists 1, so checkSystemActive retries on any
        // later call until a send succeeds.
        if (!NetworkUtil2.isConnected(MyApplication.getInstance())) {
            DebugLogUtil.debug("UploadActiveUtils", "uploadSystemActiveCurDay 无网络");
            saveStatus("upload_system_active", 0, false);
            reportBreakReason("systemActive", "netNotConnected");
            showToast("[系统激活]无网络不回传");

            return;
        }

        UniqueId uniqueId = getUniqueId();

        DebugLogUtil.debug("UploadActiveUtils", "uploadSystemActiveCurDay " + DeviceIdUtils.getOaid());
        if (uniqueId.isEmpty()) {
            saveStatus("upload_system_active", 0, false);

            reportBreakReason("systemActive", "uniqueIdNotFound");
            showToast("[系统激活]无uniqueId不回传");

            return;
        }

        // 请求接口
        UploadResult result = uploadApi.requestSystemActive(uniqueId);

        String activeDateStr = DateFormats.DATE_FORMAT.get().format(new Date());

        // 先保存请情况，再保存完成时间。
        saveStatus("upload_system_active", result.success?1:0, true);
        PreferenceUtil.commitString("upload_system_active_date", activeDateStr);

        reportUploadEvent("upload_system_active", result, activeDateStr);
        showToast("[系统激活]回传" + (result.success?"成功":"失败"));

        DebugLogUtil.debug("UploadActiveUtils", "uploadSystemActiveCurDay req result:" + result + ", activeDateStr:" + activeDateStr);
    }

    /**
     * Memory is updated first so other threads see the value at once; persist=false leaves
     * preferences unchanged, which keeps temporary in-flight markers out of storage.
     */
    private void saveStatus(String status_key, long value, boolean persist) {
        statusCache.put(status_key, value);

        if (persist) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 前面已经put了到内存里, 这里异步写到本地
                PreferenceUtil.applyLong(status_key, value);
            } else {
                // 前面已经put了到内存里, 这里同步写到本地
                PreferenceUtil.commitLong(status_key, value);
            }
        }
    }

    /**
     * Debug-only, and posted through UiExecutor instead of shown on the calling thread, which is
     * often a worker.
     */
    private static void showToast(String str) {
        if (DebugLogUtil.isDebugEnabled()) {
            UiExecutor.getInstance().post(() -> Toast.makeText(MyApplication.getInstance(), str, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * All early exits and the give-up case share one event name, told apart by eventType and
     * breakReason.
     */
    private static void reportBreakReason(String eventType, String reason) {
        StatsAgent.onEvent(MyApplication.getInstance(),
                "upload_active_break_reason",
                DataMap.create()
                        .putString("brand", Build.BRAND)
                        .putString("manufacturer", Build.MANUFACTURER)
                        .putString("appChannel", MyApplication.getChannel())
                        .putString("breakReason", reason)
                        .putString("eventType", eventType));
    }

    /**
     * The event name is the caller's eventType; reqDate is the date string the caller passes.
     */
    private static void reportUploadEvent(String eventType, UploadResult result, String activeDateStr) {
        StatsAgent.onEvent(MyApplication.getInstance(),
                eventType,
                DataMap.create()
                        .putString("brand", Build.BRAND)
                        .putString("manufacturer", Build.MANUFACTURER)
                        .putString("appChannel", MyApplication.getChannel())
                        .putBoolean("success", result.success)
                        .putInt("retCode", result.retCode)
                        .putInt("errorCode", result.errorCode)
                        .putString("reqDate", activeDateStr));
    }

    private void checkCustomActiveCurDay() {
        long uploadActiveStatus = getCachedStatus("upload_active");
        Log.d("UploadActiveUtils", "uploadCustomActiveCurDay uploadActiveStatus:" + uploadActiveStatus);

        // Only status 0 (never tried) triggers a send. Marking -1 in memory before the thread
        // starts stops repeat calls from starting a second thread, and makes
        // checkCustomActiveNextDay in the same callback see -1 instead of 1.
        if (uploadActiveStatus == 0) {
            saveStatus("upload_active", -1, false);

            new Thread(() -> uploadCustomActiveCurDay()).start();
        }
    }

    private void checkCustomActiveNextDay(){
        long uploadActiveStatus = getCachedStatus("upload_active");
        long activeNextDayStatus = getCachedStatus("upload_active_next_day");

        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay uploadActiveStatus:" +uploadActiveStatus
                + ", activeNextDayStatus:" + activeNextDayStatus);

        // Sends only after a successful same-day report and before any next-day attempt.
        if (uploadActiveStatus == 1 && activeNextDayStatus == 0) {
            Date today = new Date();
            String activeDate = PreferenceUtil.getString("upload_active_date", null);

            String todayStr = DateFormats.DATE_FORMAT.get().format(today);
            Date activeDay = DateFormats.parseDate(activeDate);

            // If parseDate returns null, diffDay is 0 and nothing is done this time.
            int diffDay = activeDay != null? DateFormats.diffDays(activeDay, today) : 0;
            DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay diffDay:" + diffDay + ", activeDateStr:" + activeDate);

            // diffDay 1 sends; 0 or less waits for a later call; greater than 1, e.g. 3, persists
            // -1 so the next-day report is abandoned for good.
            if (diffDay == 1) {
                // 次日上报
                saveStatus("upload_active_next_day", -1, false);

                new Thread(() -> uploadCustomActiveNextDay(todayStr)).start();
            } else {
                if (diffDay > 1) {
                    // 隔了超过1天, 不再回传
                    saveStatus("upload_active_next_day", -1, true);

                    reportBreakReason("customActiveNextDay", "moreThanOneDay");
                }
            }
        }
    }

    private void checkSystemActive() {
        long uploadActiveStatus = getCachedStatus("upload_system_active");

        DebugLogUtil.debug("UploadActiveUtils", "uploadSystemActiveCurDay uploadActiveStatus:" +uploadActiveStatus);
        // Any status other than 1 triggers, so failures stored as 0 are retried on later calls.
        if (uploadActiveStatus != 1) {
            // Setting 1 in memory before the thread starts blocks a concurrent second send; on
            // failure the worker overwrites it with 0, which re-enables this check.
            saveStatus("upload_system_active", 1, false);

            new Thread(() -> uploadSystemActiveCurDay()).start();
        }
    }

    /**
     * 尝试回传自定义激活(当天 或 次留)
     *
     */
    @MainThread
    public void uploadCustomActive(){
        // Installs whose recorded new-user version code is below the UploadApi threshold, or
        // missing (-1), send no custom reports.
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActive newUserVerCode:" + getNewUserVersionCode() + ", vc:10705001");

        if (uploadApi.isVersionSupported(getNewUserVersionCode())) {
            ValueCallback<String> callback = new ValueCallback<String>() {
                @Override
                protected void call(@Nullable String value) {
                    // Order matters: once the same-day check starts a send, upload_active is -1 in
                    // memory, so the next-day check does nothing in that same callback.
                    checkCustomActiveCurDay();
                    checkCustomActiveNextDay();
                }
            };

            // Checks run only after fetchOaid calls back; the callback ignores its value, and
            // getUniqueId reads the OAID through DeviceIdUtils.getOaid.
            DeviceIdUtils.fetchOaid(callback);
        }
        else {
            showToast("[自定义激活]旧版本升级上来，不回传自定义激活");
        }
    }

    /**
     * 尝试回传系统激活(当天)
     *
     */
    @MainThread
    public void uploadSystemActive(){
        DebugLogUtil.debug("UploadActiveUtils", "uploadSystemActive newUserVerCode:" + getNewUserVersionCode() + ", vc:10705001");

        // Same version gate and fetchOaid callback as uploadCustomActive, but only the system
        // check runs.
        if (uploadApi.isVersionSupported(getNewUserVersionCode())) {
            ValueCallback<String> callback = new ValueCallback<String>() {
                @Override
                protected void call(@Nullable String value) {
                    checkSystemActive();
                }
            };

            DeviceIdUtils.fetchOaid(callback);
        }
        else {
            showToast("[系统激活]旧版本升级上来，不回传系统激活");
        }
    }

    /**
     * Holds the singleton so it is built on first access to INSTANCE, not when the outer class
     * loads.
     */
    private static class InstanceHolder{
        private static final UploadActiveUtils INSTANCE = new UploadActiveUtils();
    }
}
