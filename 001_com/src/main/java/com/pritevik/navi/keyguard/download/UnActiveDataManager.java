/*
 * Fetches data used to re-engage inactive users on a deferred worker, stores the response's image,
 * text, timing and interval settings, and then makes sure the referenced image is on disk.
 * requestUnActive queues a task that checks network access and the guide rule for tomorrow, and
 * the request itself also needs a non-empty user id. Every failure is logged and swallowed, so
 * callers get no result.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.alarm.AlarmControlManager;
import com.pritevik.navi.keyguard.guide.WallpaperStoreHelper;
import com.pritevik.navi.keyguard.reactive.ReactivePreferences;
import com.pritevik.navi.keyguard.reactive.ReactiveUserManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.network.entity.UnActiveData;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.MD5Util;

import java.io.File;

public class UnActiveDataManager {

    /**
     * Saving happens before the download, so the stored settings reflect the new response even if
     * the image fails. Any exception, including one from a null response, ends the attempt after
     * logging.
     */
    private void requestUnActiveData(Context context) {
        try {
            RequestWallpaper r = RequestWallpaper.getInstance(context);
            if(TextUtils.isEmpty(r.getUserId())){
                DebugLogUtil.e("RequestUnActiveData", "requestUnActiveData userId is empty.");
                return;
            }

            InternetManager internetManager = InternetManager.getInstance(context);
            UnActiveData data = internetManager.getUnActiveData();
            if (data.isSuccess()) {
                DebugLogUtil.d("RequestUnActiveData", "requestUnActiveData success.");
                saveUnActiveData(context, data);
                downloadUnActiveImage(context, data);
            }
        } catch (Exception e) {
            DebugLogUtil.d("RequestUnActiveData", "" + e);
        }
    }

    private static class InstanceHolder {
        /**
         * Initialised on the first getInstance call, which gives one lazily created instance
         * without explicit locking.
         */
        private static final UnActiveDataManager INSTANCE = new UnActiveDataManager();

    }

    public static UnActiveDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean isRequestConditionMet(Context context){
        // Uses access argument 43, where the ad and version requests in this package use 17.
        return NetAccessUtils.checkAccess(context, 43);
    }

    private boolean isRequestRuleMet(Context context){
        // Request only proceeds when ReactiveUserManager reports that tomorrow matches its guide
        // rule.
        return ReactiveUserManager.getInstance(context).isMatchGuideRuleTomorrow();
    }

    private void saveUnActiveData(Context context, UnActiveData data) {
        // Overwrites each stored field with the response value.
        ReactivePreferences.setImageUrl(context, data.getImageUrl());
        ReactivePreferences.setImageContent(context, data.getImageContent());
        ReactivePreferences.setDateTime(context, data.getDateTime());
        ReactivePreferences.setRelateImageId(context, data.getRelateImageId());
        ReactivePreferences.setRequestTime(context, data.getRequestTime());
        // The request time string is also handed to AlarmControlManager as its time range.
        AlarmControlManager.getInstance(context).setTimeRangeStr(data.getRequestTime());
        ReactivePreferences.setRequestIntervalDay(context, data.getRequestIntervalDay());
        ReactivePreferences.setIntervalDayIncrement(context, data.getIntervalDayIncrement());
        ReactivePreferences.setIntervalDayMax(context, data.getIntervalDayMax());
        ReactivePreferences.setShowTimeStr(context, data.getShowTimeStr());
    }

    public void requestUnActive(final Context context){
        // Runs on the shared NotImmediateWorkerPool. Both checks run inside the task, so they
        // reflect conditions when it runs rather than when it was queued.
        NotImmediateWorkerPool.getInstance().execute(new Worker("request_unactivedata_key") {

            @Override
            protected void runTask() {
                if(!isRequestConditionMet(context)){
                    DebugLogUtil.d("RequestUnActiveData", "requestUnActiveData abort, because of requestContidition.");
                    return;
                }

                if(!isRequestRuleMet(context)){
                    DebugLogUtil.d("RequestUnActiveData", "requestUnActiveData abort, because of requestRule.");
                    return;
                }

                requestUnActiveData(context);
            }
        });
    }

    private void downloadUnActiveImage(Context context, UnActiveData data) {
        String url = data.getImageUrl();
        String md5 = data.getImageMd5();
        // Every response uses the same fixed path, so only one image is kept there at a time.
        String localPath = WallpaperStoreHelper.getUnactivePath(context);
        DebugLogUtil.d("RequestUnActiveData", "downloadUnActiveDataImage url : " + url);

        try {
            File oldFile = new File(localPath);
            // An existing file at localPath is kept only when its md5 matches the new md5. Otherwise
            // deleteUnactive is called and the image downloaded.
            if(oldFile.exists() && md5 != null && md5.equalsIgnoreCase(MD5Util.getFileMD5String(oldFile))){
                DebugLogUtil.d("RequestUnActiveData", "downloadUnActiveDataImage exsit already.");
                return;
            }

            // Reached whenever the stored file is missing or its MD5 differs. A null md5 always
            // reaches it, so each run then deletes and downloads again.
            WallpaperStoreHelper.deleteUnactive(context);

            // The download result is only logged; the saved settings stay in place whatever it
            // returns.
            boolean dl = DownloadManager.getInstance(context).downloadFileForce(localPath, url, md5);
            DebugLogUtil.d("RequestUnActiveData", "downloadUnActiveDataImage success : " + dl);
        } catch (Exception e) {
            DebugLogUtil.d("RequestUnActiveData", "" + e);
        }
    }
}
