/* Stand-in for the Baidu content (CPU) SDK, which no registry serves: it loads no content. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Loads Baidu aggregations; the stand-in answers every load with an error.
 */
public class CPUAggregationManager {

    private final CPUAggregationListener mListener;

    public CPUAggregationManager(Context context, String appSid, CPUAggregationListener listener) {
        mListener = listener;
    }

    public void setRequestParameter(CPUAggregationRequest request) {
    }

    public void setRequestTimeoutMillis(int timeout) {
    }

    public void loadAd(int pageIndex) {
        if (mListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> mListener.onHotContentError("no content", 0));
        }
    }

    public interface CPUAggregationListener {
        void onHotContentLoaded(List<IBasicCPUAggregation> list);

        void onHotContentError(String msg, int errorCode);

        void onExitLp();
    }
}
