/*
 * Fetches one detail-page ad on a background worker and hands its decoded image to a listener.
 * requestAd queues a task that asks DetailAdSdkManager for a DetailInfo, reports an analytics
 * event, and downloads the image at the info's path. It checks the bytes against the MD5 held in
 * the info's icon field, decodes them and calls AdMaterialListener.onAdMaterialLoaded on the
 * worker thread. release nulls the listener and calls removeAll on the pool, so a load still
 * running afterwards ends without a callback.
 */
package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.details.model.DetailInfo;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

public class DetailAdHelper {
    private static final String TAG = "DetailAdHelper";
    private WorkerPool workerPool;
    /**
     * Cleared by release; delivery checks it for null, so a released helper does not call back.
     */
    private AdMaterialListener listener;

    public DetailAdHelper(AdMaterialListener listener) {
        this.listener = listener;
        this.workerPool = new WorkerPool(1);
    }

    /**
     * Returns at once and does the work on the pool. A null DetailInfo (ads switched off, no ad,
     * no image) ends the task with no event and no callback.
     */
    public void requestAd(final Context context, final String adType) {
        Worker worker = new Worker() {
            protected void runTask() {
                DetailInfo info = fetchAdInfo(context, adType, true);
                if (info != null) {
                    reportAdObtained(context, adType, info);
                    obtainAdMaterial(context, info, adType, true);
                }
            }
        };
        this.workerPool.execute(worker);
    }

    /**
     * The ad id, title and click URL arrive here through name, url and description. Types "3" and
     * "2" send different event IDs, and any other type sends nothing.
     */
    private void reportAdObtained(Context context, String adType, DetailInfo info) {
        List<String> params = new ArrayList<>();
        params.add(info.getName());
        params.add(info.getUrl());
        params.add(info.getDescription());
        DebugLogUtil.d(TAG, "statisticForDataObtain adType = " + adType);
        if ("3".equals(adType)) {
            HKAgent.onCommonEvent(context, 2080001, params);
        } else if ("2".equals(adType)) {
            HKAgent.onCommonEvent(context, 2080002, params);
        }
    }

    /**
     * Any failure (empty download, MD5 mismatch, decode exception or no listener) reaches the end
     * and runs once more with retry false, so a request downloads at most twice.
     */
    private void obtainAdMaterial(Context context, DetailInfo info, String adType, boolean retry) {
        String url = info.getPath();
        DebugLogUtil.d(TAG, "obtainAdMaterial url: " + url);
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        byte[] data = downloadManager.downloadBitmap(url, false);
        if (data != null && data.length > 0) {
            boolean isFileOk = true;
            // An empty MD5 skips the check and accepts the bytes as they are.
            if(!TextUtils.isEmpty(info.getIcon())) {
             	isFileOk = MD5Util.compareMD5Bytes(info.getIcon(), data);
            }
            DebugLogUtil.d(TAG, "isFileOk: " + isFileOk);
            if (isFileOk) {
                // 2.获取链接图片后直接展示
                Bitmap bitmap = null;
                try {
                	// decodeByteArray returns null for bytes it cannot decode, so the listener can
                	// receive a null bitmap; only a thrown exception leads to the retry.
                	bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);				
					if(listener != null) {
						listener.onAdMaterialLoaded(info, adType, bitmap);
						// Returning here is the only way to skip the retry below.
						return;
					}
				
                } catch (Exception e) {
                	DebugLogUtil.d(TAG, "obtainAdMaterial mAdType: " + adType + " e: " + e.getMessage());
                }
            }
        }
        // 未能交给监听者时再试一次
        if (retry) {
          obtainAdMaterial(context, info, adType, false);
        }
    }

    private DetailInfo fetchAdInfo(final Context context, String adType, boolean retry) {
        DetailInfo info = DetailAdSdkManager.getInstance(context).buildDetailAdInfo(context, adType);
        int imageWidth = DeviceUtils.getScreenWidth(context) / 3;
        return info;
    }
    
    public void release() {
    	listener = null;
    	workerPool.removeAll();
    }

    public interface AdMaterialListener {
        void onAdMaterialLoaded(DetailInfo info, String adType, Bitmap bitmap);
    }
}
