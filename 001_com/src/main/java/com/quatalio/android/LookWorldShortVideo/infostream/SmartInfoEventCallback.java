/*
 * Callback base class that hosts subclass to receive events from the SDK. Every method has an
 * empty or null default, so a subclass overrides only the events it needs.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Manager推送给调用者的业务事件
 */
public abstract class SmartInfoEventCallback {
    /**
     * 视频播放完成的接口
     */
    public void onVideoPlayComplete(String videoId, long totalDuration, long watchDuration){

    }

    /**
     * 返回需要透传的信息
     */
    @Nullable
    public Bundle getExtra() {
        // The default null means no extra data is passed on.
        return null;
    }

    /**
     * 点击设置回调
     */
    public void onClickSetting(){

    }

    public void onLpContentStatus(final Map<String, Object> map) {

    }
}
