/* Stand-in for the Baidu content (CPU) SDK, which no registry serves: it loads no content. */
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;

/**
 * One aggregation (topic) of Baidu content.
 */
public interface IBasicCPUAggregation {
    String getContentId();

    List<String> getImagesList();

    String getTitle();

    String getLongTitle();

    String getShortTitle();

    void registerViewForInteraction(View view, List<View> clickViews, ICpuHotNativeStatus status);

    interface ICpuHotNativeStatus {
        void onNotifyPerformance(String eventType);
    }
}
