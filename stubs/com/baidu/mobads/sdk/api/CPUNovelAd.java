package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Baidu content-union novel channel (an ad service): it brings no content, so
 * there is no view to show.
 */
public class CPUNovelAd {

    public interface CpuNovelListener {
        void onAdImpression();

        void onAdClick();

        void onReadTime(long millis);
    }

    public CPUNovelAd(Context context, String appSid, CPUWebAdRequestParam param, CpuNovelListener listener) {
    }

    public View getNovelView() {
        return null;
    }

    public void destory() {
    }
}
