/* Stand-in for the Baidu content (CPU) SDK, which no registry serves: it loads no content. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

/**
 * Loads Baidu content pages; the stand-in answers every load with an error.
 */
public class NativeCPUManager {

    private final CPUAdListener mListener;

    public NativeCPUManager(Context context, String appSid, CPUAdListener listener) {
        mListener = listener;
    }

    public void setRequestParameter(CPUAdRequest request) {
    }

    public void setRequestTimeoutMillis(int timeout) {
    }

    public void setPageSize(int pageSize) {
    }

    public void loadAd(int pageIndex, int channelId, boolean withAd) {
        if (mListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> mListener.onAdError("no content", 0));
        }
    }

    public interface CPUAdListener {
        void onAdLoaded(List<IBasicCPUData> list);

        void onAdError(String msg, int errorCode);

        void onDisLikeAdClick(int position, String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onExitLp();

        void onLpCustomEventCallBack(HashMap<String, Object> data, DataPostBackListener listener);
    }

    public interface DataPostBackListener {
    }
}
