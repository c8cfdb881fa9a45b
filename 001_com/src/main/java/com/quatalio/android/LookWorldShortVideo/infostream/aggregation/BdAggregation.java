/*
 * Wraps one SDK aggregation item and forwards its content id, titles, images and interaction
 * registration to it. It adds an in-process used flag, which the manager sets when the item is
 * handed out so the same wrapper is not given out twice.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.aggregation;

import android.view.View;

import com.baidu.mobads.sdk.api.IBasicCPUAggregation;

import java.util.List;

public class BdAggregation {

    public BdAggregation(IBasicCPUAggregation data) {
        this.data = data;
    }

    private final IBasicCPUAggregation data;

    public String getContentId() {
        return data.getContentId();
    }

    public List<String> getImagesList() {
        return data.getImagesList();
    }

    public String getLongTitle() {
        return data.getLongTitle();
    }

    public String getShortTitle() {
        return data.getShortTitle();
    }

    public String getTitle() {
        return data.getTitle();
    }

    /**
     * Lives only as long as this wrapper and is never persisted, unlike the exposed-id list the
     * manager saves; a newly loaded copy of the same content starts unused.
     */
    private boolean isUsed;

    public boolean isUsed() {
        return isUsed;
    }

    public void registerViewForInteraction(View view, List<View> clickViews, IBasicCPUAggregation.ICpuHotNativeStatus status) {
        data.registerViewForInteraction(view, clickViews, status);
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }

    /**
     * Null-safe summary used for logging; a missing item prints as the literal text null, and the
     * image list is left out.
     */
    public static String toString(IBasicCPUAggregation data) {

        if (data != null) {
            return "IBasicCPUAggregation{" +
                    "contentId=" + data.getContentId() +
                    ", title=" + data.getTitle() +
                    ", longTitle=" + data.getLongTitle() +
                    ", shortTitle=" + data.getShortTitle() +
                    '}';
        } else {
            return "null";
        }
    }

    @Override
    public String toString() {
        return "BdAggregation{" +
                "data=" + toString(data) +
                ", isUsed=" + isUsed +
                '}';
    }
}
