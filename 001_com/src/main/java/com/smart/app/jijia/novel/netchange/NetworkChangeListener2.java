package com.smart.app.jijia.novel.netchange;

import android.content.Context;

/**
 * 网络状态变化监听器
 */
public interface NetworkChangeListener2 {
    /**
     * 网络状态变化回调
     */
    void onNetworkStateChange(Context context, boolean available);
}
