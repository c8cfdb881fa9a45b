/* Stand-in for the Baidu video SDK, which no registry serves: it shows no videos. */
package com.xiaodutv;

import android.app.Activity;

import com.xiaodutv.libnetmodule.model.ChannelLabelListData;

import java.util.List;

public final class BDVSDK {

    private static OnVideoChannelLoadListener sListener;

    public static boolean isSDKInited() {
        return false;
    }

    public static void setEnv(Activity activity) {
    }

    public static void unsetEnv(Activity activity) {
    }

    public static void setOnVideoChannelLoadListener(OnVideoChannelLoadListener listener) {
        sListener = listener;
    }

    public static void loadVideoChannel(String tag) {
        if (sListener != null) {
            sListener.onLoadFailed();
        }
    }

    public interface OnVideoChannelLoadListener {
        void onLoadSuccess(List<ChannelLabelListData.ChannelLabel> list);

        void onLoadFailed();
    }
}
