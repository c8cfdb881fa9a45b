package com.quatalio.android.LookWorldShortVideo.infostream.tt;

import android.app.Activity;

import androidx.annotation.IdRes;

import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;

/**
 * The grid of small videos of a content-SDK channel. Its page goes into containerId, placed as
 * {@link TTNews} places its own.
 */
public class TTGridVideo extends TTNews {

    public TTGridVideo(Activity activity, @IdRes int containerId, ChannelBean channel) {
        super(activity, containerId, channel, DPHolder.getInstance().buildGridWidget(DPWidgetGridParams.obtain()));
    }
}
