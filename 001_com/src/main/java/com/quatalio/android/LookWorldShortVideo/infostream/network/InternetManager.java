/*
 * Process-wide entry point for the info-stream requests. A single instance keeps the application
 * context, and each method builds a fresh service with it and runs its blocking getData, passing
 * any NetException up to the caller.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.network;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamChannelResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamConfigResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamListResponse;

/**
 * 网络请求类
 */

public final class InternetManager {
    private static final String TAG = "InternetManager";
    private static InternetManager sInternetManager;
    private Context mContext;

    private InternetManager(Context context) {
        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // does not hold an Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     * The method is synchronized so two threads cannot create two instances.
     */
    public static synchronized InternetManager getInstance(Context context) {
        if (sInternetManager == null) {
            sInternetManager = new InternetManager(context);
        }
        return sInternetManager;
    }

    public InfoStreamChannelResponse getInfoStreamChannel() throws NetException {
        return new InfoStreamChannelGetService(mContext).getData();
    }

    public InfoStreamListResponse getInfoStreamListData(String positionId, String cid,
                                                        int cpId, String sdkChannelId, int page, int dayPage, int pageSize, int scene) throws NetException {
        return new InfoStreamListGetService(mContext, positionId, cid, cpId, sdkChannelId, page, dayPage, pageSize, scene).getData();
    }

    public InfoStreamConfigResponse getInfoStreamConfig() throws NetException {
        return new InfoStreamConfigGetService(mContext).getData();
    }

}
