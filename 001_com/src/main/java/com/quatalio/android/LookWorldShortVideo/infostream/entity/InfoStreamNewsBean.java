package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.quatalio.android.LookWorldShortVideo.infostream.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A news, video or ad item as the list service returns it (keys of the server's list reply).
 */
public class InfoStreamNewsBean extends NewsCardItem {

    public static final String CLASS_NAME = InfoStreamNewsBean.class.getSimpleName();

    @SerializedName("i")
    private String id;
    @SerializedName("t")
    private String title;
    @SerializedName("cu")
    private String clickUrl;
    @SerializedName("img")
    private List<String> images;
    @SerializedName("v")
    private String video;
    @SerializedName("vd")
    private long videoDuration;
    @SerializedName("dp")
    private int directPlay;
    @SerializedName("d")
    private int display;
    /**
     * 13: an item of the feed (the server's items leave it out).
     */
    @SerializedName("dt")
    private int dataType = 13;
    @SerializedName("it")
    private String customIntent;
    @SerializedName("o")
    private String origin;
    @SerializedName("ou")
    private String iconUrl;
    @SerializedName("al")
    private String label;
    @SerializedName("ut")
    private long newsUpdateTime;
    @SerializedName("pc")
    private int playCounts;
    @SerializedName("flag")
    private int flag;
    @SerializedName("ac")
    private int accessCp;
    @SerializedName("cpsrc")
    private String cpSrc;
    @SerializedName("ck")
    private String cpKey;
    @SerializedName("cci")
    private String cpChannelId;
    @SerializedName("cp")
    private int cpDownloadHint;
    @SerializedName("dl")
    private String deepLink = "";
    @SerializedName("du")
    private String appDownloadUrl;
    @SerializedName("an")
    private String appName;
    @SerializedName("pn")
    private String packageName;
    @SerializedName("as")
    private long appSize;
    @SerializedName("pm")
    private List<String> exposureMonitorList;
    @SerializedName("cm")
    private List<String> clickMonitorList;
    @SerializedName("vm")
    private List<String> reportUrlsVEnd;
    @SerializedName("ds")
    private List<String> appDownloadStart;
    @SerializedName("dc")
    private List<String> appDownloadSuccess;
    @SerializedName("is")
    private List<String> appInstallStart;
    @SerializedName("ic")
    private List<String> appInstallSuccess;
    @SerializedName("us")
    private int useScene;

    private boolean favStatus;
    private boolean read;
    private transient long recordTime;
    private transient boolean lastFavOfDay;
    private transient boolean playingVideo;
    private transient boolean hasReportExposure;
    private transient boolean hasReportClick;
    private transient boolean hasReportVEnd;
    private transient ChannelBean channelBean;
    private transient AppDownStatus appDownStatus = AppDownStatus.Normal;
    private transient int appDownProgress;
    private transient OnNewsStatusListener newsStatusListener;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getImageUrlList() {
        return images;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoUrl() {
        return video;
    }

    public String getVideoThumbUrl() {
        return images == null || images.isEmpty() ? null : images.get(0);
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public int getDirectPlay() {
        return directPlay;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    public String getCustomIntent() {
        return customIntent;
    }

    public String getOrigin() {
        return origin;
    }

    public String getNewsAuthor() {
        return origin;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLabel() {
        return label;
    }

    public long getNewsUpdateTime() {
        return newsUpdateTime;
    }

    public int getPlayCounts() {
        return playCounts;
    }

    /**
     * 1 for an ad the server places in the list.
     */
    public int getFlag() {
        return flag;
    }

    @Override
    public boolean isAd() {
        return flag == 1;
    }

    /**
     * An empty place an ad of the ad SDK fills (NewsCardItemAd).
     */
    public boolean isAdPlace() {
        return false;
    }

    /**
     * An item with neither title nor link cannot be shown.
     */
    public boolean isInvalid() {
        return (title == null || title.isEmpty()) && (clickUrl == null || clickUrl.isEmpty());
    }

    public String getJjType() {
        return video != null && !video.isEmpty() ? "video" : "news";
    }

    public int getAdDrawableResId() {
        return R.drawable.smart_info_ic_adlogo_fe;
    }

    public int getAccessCp() {
        return accessCp;
    }

    public void setAccessCp(int accessCp) {
        this.accessCp = accessCp;
    }

    public String getCpSrc() {
        return cpSrc;
    }

    public void setCpSrc(String cpSrc) {
        this.cpSrc = cpSrc;
    }

    public String getCpKey() {
        return cpKey;
    }

    public void setCpKey(String cpKey) {
        this.cpKey = cpKey;
    }

    public String getCpChannelId() {
        return cpChannelId;
    }

    public void setCpChannelId(String cpChannelId) {
        this.cpChannelId = cpChannelId;
    }

    public int getCpDownloadHint() {
        return cpDownloadHint;
    }

    public String getDeepLink() {
        return deepLink == null ? "" : deepLink;
    }

    public boolean isAppDownload() {
        return isAd() && appDownloadUrl != null && !appDownloadUrl.isEmpty();
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppNameOrBrandName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getAppSize() {
        return appSize;
    }

    public List<String> getExposureMonitorList() {
        return exposureMonitorList;
    }

    public List<String> getClickMonitorList() {
        return clickMonitorList;
    }

    public List<String> getReportUrlsVEnd() {
        return reportUrlsVEnd;
    }

    public List<String> getAppDownloadStart() {
        return appDownloadStart;
    }

    public List<String> getAppDownloadSuccess() {
        return appDownloadSuccess;
    }

    public List<String> getAppInstallStart() {
        return appInstallStart;
    }

    public List<String> getAppInstallSuccess() {
        return appInstallSuccess;
    }

    public int getUseScene() {
        return useScene;
    }

    public void setUseScene(int useScene) {
        this.useScene = useScene;
    }

    public boolean isFavStatus() {
        return favStatus;
    }

    public void setFavStatus(boolean favStatus) {
        this.favStatus = favStatus;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * When the item was added to favourites or history (set when it is read from there).
     */
    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public boolean isLastFavOfDay() {
        return lastFavOfDay;
    }

    public void setLastFavOfDay(boolean lastFavOfDay) {
        this.lastFavOfDay = lastFavOfDay;
    }

    public boolean isPlayingVideo() {
        return playingVideo;
    }

    public void setPlayingVideo(boolean playingVideo) {
        this.playingVideo = playingVideo;
    }

    public boolean hasReportExposure() {
        return hasReportExposure;
    }

    public void setHasReportExposure(boolean hasReportExposure) {
        this.hasReportExposure = hasReportExposure;
    }

    public boolean hasReportClick() {
        return hasReportClick;
    }

    public void setHasReportClick(boolean hasReportClick) {
        this.hasReportClick = hasReportClick;
    }

    public boolean hasReportVEnd() {
        return hasReportVEnd;
    }

    public void setHasReportVEnd(boolean hasReportVEnd) {
        this.hasReportVEnd = hasReportVEnd;
    }

    public ChannelBean getChannelBean() {
        return channelBean;
    }

    public void setChannelBean(ChannelBean channelBean) {
        this.channelBean = channelBean;
    }

    public AppDownStatus getAppDownStatus() {
        return appDownStatus;
    }

    public int getAppDownProgress() {
        return appDownProgress;
    }

    /**
     * Records a download state change of the offered app and tells the card showing it.
     */
    public void setAppDownStatus(AppDownStatus status, int progress, String msg) {
        appDownStatus = status;
        appDownProgress = progress;
        if (newsStatusListener != null) {
            newsStatusListener.onAppDownloadStatusChanged(this, msg, status, progress);
        }
    }

    public void setNewsStatusListener(OnNewsStatusListener listener) {
        newsStatusListener = listener;
    }

    public OnNewsStatusListener getNewsStatusListener() {
        return newsStatusListener;
    }

    /**
     * Server items are clicked through the card's own listeners; the ad SDK's items
     * (CpuNativeDataWrapper) hand the views to their SDK here.
     */
    public void registerViewForInteraction(View view, ArrayList<View> clickViews, ArrayList<View> creativeViews) {
    }

    /**
     * The ad SDK's items override these; a server ad's download is run by AppDownloadController.
     */
    public void pauseAppDownload() {
    }

    public void resumeAppDownload() {
    }

    public void handleNewsImpression(View view) {
    }

    @Override
    public String toString() {
        return className + "{id=" + id + ", title=" + title + ", display=" + display + ", flag=" + flag + "}";
    }
}
