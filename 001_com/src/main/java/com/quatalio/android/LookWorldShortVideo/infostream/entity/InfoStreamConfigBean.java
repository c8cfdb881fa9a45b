package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The info stream's settings from the config service; each field keeps its default where the
 * reply leaves it out. Intervals and delays are in milliseconds.
 */
public class InfoStreamConfigBean {

    @SerializedName("rci")
    private long requestConfigInterval = 4 * 60 * 60 * 1000L;
    @SerializedName("lui")
    private long logUpLoadInterval = 60 * 60 * 1000L;
    @SerializedName("rn")
    private int refreshNumber = 10;
    @SerializedName("ri")
    private long refreshInterval = 30 * 60 * 1000L;
    @SerializedName("ric")
    private long refreshIntervalChange = 60 * 60 * 1000L;
    @SerializedName("rnl")
    private int remainNumberLoad = 3;
    @SerializedName("bap")
    private int bdAdPercentage = 100;
    @SerializedName("svcb")
    private String smallVideoCrystalBall;
    @SerializedName("amam")
    private int appMarketAuditMode;
    @SerializedName("age")
    private int aggregationEnable;
    @SerializedName("ape")
    private int autoPlayEnable = 1;
    @SerializedName("dacp")
    private int downAPPConfirmPolicy = 1;
    @SerializedName("vbac")
    private VBottomAdCfg vBottomAdCfg = new VBottomAdCfg();
    @SerializedName("fla")
    private ListAdCfg favoriteListAd = new ListAdCfg();
    @SerializedName("hla")
    private ListAdCfg historyListAd = new ListAdCfg();
    @SerializedName("fsc")
    private FullscreenCfg fullscreenCfg;

    public long getRequestConfigInterval() {
        return requestConfigInterval;
    }

    public long getLogUpLoadInterval() {
        return logUpLoadInterval;
    }

    public int getRefreshNumber() {
        return refreshNumber;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public long getRefreshIntervalChange() {
        return refreshIntervalChange;
    }

    public int getRemainNumberLoad() {
        return remainNumberLoad;
    }

    public int getBdAdPercentage() {
        return bdAdPercentage;
    }

    public String getSmallVideoCrystalBall() {
        return smallVideoCrystalBall;
    }

    /**
     * While an app store reviews the host, the info stream shows no ads and no mixed content.
     */
    public boolean isAppMarketAuditMode() {
        return appMarketAuditMode == 1;
    }

    public boolean isAggregationEnable() {
        return aggregationEnable == 1;
    }

    public boolean isAutoPlayEnable() {
        return autoPlayEnable == 1;
    }

    /**
     * Ask before an ad's app download starts.
     */
    public boolean isDownAPPConfirmPolicy() {
        return downAPPConfirmPolicy == 1;
    }

    public VBottomAdCfg getVBottomAdCfg() {
        return vBottomAdCfg != null ? vBottomAdCfg : new VBottomAdCfg();
    }

    public ListAdCfg getFavoriteListAd() {
        return favoriteListAd != null ? favoriteListAd : new ListAdCfg();
    }

    public ListAdCfg getHistoryListAd() {
        return historyListAd != null ? historyListAd : new ListAdCfg();
    }

    public FullscreenCfg getFullscreenCfg() {
        return fullscreenCfg;
    }

    /**
     * The ad under a video card: after which video it first shows, its delays and its shake.
     */
    public static class VBottomAdCfg {
        @SerializedName("ir")
        private int adInsertRule;
        @SerializedName("fsd")
        private long adFirstShowDelay;
        @SerializedName("rd")
        private long adRepeatDelay;
        @SerializedName("si")
        private long adShakeInterval;

        public int getAdInsertRule() {
            return adInsertRule;
        }

        public long getAdFirstShowDelay() {
            return adFirstShowDelay;
        }

        public long getAdRepeatDelay() {
            return adRepeatDelay;
        }

        public long getAdShakeInterval() {
            return adShakeInterval;
        }
    }

    /**
     * The ads of a list page (favourites, history): the ad id and the positions they take.
     */
    public static class ListAdCfg {
        @SerializedName("id")
        private String adId;
        @SerializedName("ir")
        private List<Integer> adInsertRule;

        public String getAdId() {
            return adId;
        }

        public List<Integer> getAdInsertRule() {
            return adInsertRule;
        }
    }
}
