package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.view.View;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A Baidu content item as a card of the list. Its values are copied from the SDK's item when it
 * is made, so that a card saved to the cache (toJson) reads back (fromJson) without the SDK's
 * object; impressions and clicks go to the SDK's item while there is one.
 */
public class CpuNativeDataWrapper extends InfoStreamNewsBean {

    private transient IBasicCPUData mData;

    private String cpuTitle;
    private String type;
    private String author;
    private String brandName;
    private String updateTime;
    private String contentClickUrl;
    private List<String> imageUrls;
    private List<String> smallImageUrls;
    private String thumbUrl;
    private String vUrl;
    private int duration;
    private boolean needDownloadApp;
    private String hotWord;
    private String image;
    private double score;
    private long timeStamp;
    private transient int downloadStatus = -1;

    public CpuNativeDataWrapper(IBasicCPUData data) {
        mData = data;
        if (data != null) {
            cpuTitle = data.getTitle();
            type = data.getType();
            author = data.getAuthor();
            brandName = data.getBrandName();
            updateTime = data.getUpdateTime();
            contentClickUrl = data.getContentClickUrl();
            imageUrls = data.getImageUrls();
            smallImageUrls = data.getSmallImageUrls();
            thumbUrl = data.getThumbUrl();
            vUrl = data.getVUrl();
            duration = data.getDuration();
            needDownloadApp = data.isNeedDownloadApp();
            hotWord = data.getHotWord();
            image = data.getImage();
            score = data.getScore();
        }
    }

    /**
     * A card saved with toJson; null where the text is none.
     */
    public static CpuNativeCardItem fromJson(String json) {
        try {
            return SmartInfoStream.GSON.fromJson(json, CpuNativeCardItem.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String getTitle() {
        return cpuTitle;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getAuthor() {
        return author;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getContentClickUrl() {
        return contentClickUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls != null ? imageUrls : new ArrayList<String>();
    }

    public List<String> getSmallImageUrls() {
        return smallImageUrls != null ? smallImageUrls : new ArrayList<String>();
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getVUrl() {
        return vUrl;
    }

    /**
     * In seconds.
     */
    public int getDuration() {
        return duration;
    }

    public boolean isNeedDownloadApp() {
        return needDownloadApp;
    }

    /**
     * -1 none, 0..100 progress, 101 downloaded, 102 paused, 103 installed, 104 failed.
     */
    public int getDownloadStatus() {
        return mData != null ? mData.getDownloadStatus() : downloadStatus;
    }

    public String getHotWord() {
        return hotWord;
    }

    public String getImage() {
        return image;
    }

    public double getScore() {
        return score;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String getClickUrl() {
        return contentClickUrl;
    }

    /**
     * Tells the SDK its item was shown.
     */
    public void onImpression(View view) {
        if (mData != null) {
            mData.onImpression(view);
        }
    }

    @Override
    public void registerViewForInteraction(View view, ArrayList<View> clickViews, ArrayList<View> creativeViews) {
        if (mData == null) {
            return;
        }
        for (View v : clickViews) {
            v.setOnClickListener(clicked -> {
                mData.handleClick(clicked);
                if (getNewsStatusListener() != null) {
                    getNewsStatusListener().onAdClick(this);
                }
            });
        }
    }
}
