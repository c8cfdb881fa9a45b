package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One item of the feed as the host's native list sees it: news or ad.
 */
public interface IBaseNews {

    /**
     * 3: an ad drawn by the ad SDK itself.
     */
    int getNativeAdType();

    boolean isAd();

    interface OnNewsStatusListener {

        void onAdClick(@NonNull IBaseNews news);

        void onAppDownloadStatusChanged(@NonNull IBaseNews news, @Nullable String msg, AppDownStatus downStatus, int progress);
    }
}
