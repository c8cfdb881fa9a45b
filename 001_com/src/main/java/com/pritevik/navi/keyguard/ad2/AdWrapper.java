package com.pritevik.navi.keyguard.ad2;

import android.content.Context;

import com.pritevik.storylocker.entity.RtbAdInfo;

import java.util.List;

/**
 * 广告处理器的统一界面
 */
public interface AdWrapper {
    /**
     * 请求广告
     * @param context
     * @param adType 广告类型
     * @return
     */
    List<RtbAdInfo> requestAds(Context context, String adType);

    /**
     * 广告展现的监测
     * @param context
     * @param info
     */
    void reportShow(Context context, Object info);

    /**
     * 广告隐藏的处理
     * @param context
     * @param info
     */
    void reportHide(Context context, Object info);

    /**
     * 广告的点击监测
     * @param context
     * @param info
     */
    void reportClick(Context context, Object info);
}
