package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuChannel;

import java.io.Serializable;
import java.util.List;

/**
 * One data source of a channel tab, as the channel service returns it (keys of the server's
 * channel list). Several beans with the same id make one MultiChannel, chosen between by weight.
 */
public class ChannelBean implements Serializable {

    /**
     * accessType: the server's own list API, or a content SDK on the device.
     */
    public static final int ACCESS_TYPE_API = 0;
    public static final int ACCESS_TYPE_SDK = 1;

    /**
     * accessCp: where the content comes from (the "sdks" the channel request says it supports).
     */
    public static final int CP_HOT_WORD = 14;
    public static final int CP_BD_CPU_VIDEO = 33;
    public static final int CP_BD_CPU_NATIVE = 34;
    public static final int CP_TT_NEWS_CONTENT = 41;
    public static final int CP_TT_SMALL_VIDEO = 42;
    public static final int CP_TT_NOVEL = 43;
    public static final int CP_BD_CPU_NOVEL = 44;
    public static final int CP_BD_VIDEO = 45;
    public static final int CP_YILAN = 50;

    @SerializedName("i")
    private String id;
    @SerializedName("n")
    private String name;
    @SerializedName("pid")
    private String positionId;
    @SerializedName("s")
    private int sort;
    @SerializedName("at")
    private int accessType;
    @SerializedName("ac")
    private int accessCp;
    @SerializedName("cp")
    private String cpKey;
    @SerializedName("sci")
    private String sdkChannelId;
    @SerializedName("w")
    private int weight;
    @SerializedName("la")
    private String listADPlaceId;
    @SerializedName("lar")
    private List<Integer> listADPositionIds;
    @SerializedName("ia")
    private String interstitialADPlaceId;
    @SerializedName("vba")
    private String videoBottomAdId;
    @SerializedName("vs")
    private int videoLayoutStyle;
    @SerializedName("dp")
    private int directPlay;
    @SerializedName("apv")
    private int autoPlayVideo;
    @SerializedName("ov")
    private int onlyVideo;
    @SerializedName("acr")
    private List<Integer> jjApiNewsIndex;
    @SerializedName("is")
    private int entryFirstIndex;
    @SerializedName("ii")
    private int entryIndexInterval;
    @SerializedName("ic")
    private EntryContent entryContent;
    @SerializedName("pms")
    private SDKBean sdkBean;
    @SerializedName("hw")
    private String hotWord;
    @SerializedName("te")
    private boolean topicEnable;
    @SerializedName("tae")
    private boolean topicAggEnable;
    private int page = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public int getSort() {
        return sort;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public boolean isAccessTypeApi() {
        return accessType == ACCESS_TYPE_API;
    }

    public int getAccessCp() {
        return accessCp;
    }

    public void setAccessCp(int accessCp) {
        this.accessCp = accessCp;
    }

    public String getCpKey() {
        return cpKey;
    }

    public String getSdkChannelId() {
        return sdkChannelId;
    }

    public void setSdkChannelId(String sdkChannelId) {
        this.sdkChannelId = sdkChannelId;
    }

    public int getWeight() {
        return weight;
    }

    public String getListADPlaceId() {
        return listADPlaceId;
    }

    public void setListADPlaceId(String listADPlaceId) {
        this.listADPlaceId = listADPlaceId;
    }

    public List<Integer> getListADPositionIds() {
        return listADPositionIds;
    }

    public void setListADPositionIds(List<Integer> listADPositionIds) {
        this.listADPositionIds = listADPositionIds;
    }

    public String getInterstitialADPlaceId() {
        return interstitialADPlaceId;
    }

    public String getVideoBottomAdId() {
        return videoBottomAdId;
    }

    public int getVideoLayoutStyle() {
        return videoLayoutStyle;
    }

    public int getDirectPlay() {
        return directPlay;
    }

    public boolean isAutoPlayVideo() {
        return autoPlayVideo == 1;
    }

    public boolean isOnlyVideo() {
        return onlyVideo == 1;
    }

    public List<Integer> getJjApiNewsIndex() {
        return jjApiNewsIndex;
    }

    public int getEntryFirstIndex() {
        return entryFirstIndex;
    }

    public int getEntryIndexInterval() {
        return entryIndexInterval;
    }

    public EntryContent getEntryContent() {
        return entryContent;
    }

    /**
     * The channel shows entry cards (small-video entries) where it names their content and a gap.
     */
    public boolean supportEntry() {
        return entryContent != null && entryContent.getIds() != null && !entryContent.getIds().isEmpty()
                && entryIndexInterval > 0;
    }

    public SDKBean getSDKBean() {
        return sdkBean != null ? sdkBean : new SDKBean();
    }

    public String getHotWord() {
        return hotWord;
    }

    public void setHotWord(String hotWord) {
        this.hotWord = hotWord;
    }

    public boolean isTopicEnable() {
        return topicEnable;
    }

    public void setTopicEnable(boolean topicEnable) {
        this.topicEnable = topicEnable;
    }

    public boolean isTopicAggEnable() {
        return topicAggEnable;
    }

    public void setTopicAggEnable(boolean topicAggEnable) {
        this.topicAggEnable = topicAggEnable;
    }

    public int getPage() {
        return page;
    }

    public boolean isBdCpuNativeChannel() {
        return accessCp == CP_BD_CPU_NATIVE;
    }

    public boolean isBdCpuVideoChannel() {
        return accessCp == CP_BD_CPU_VIDEO;
    }

    public boolean isBdCpuNovelChannel() {
        return accessCp == CP_BD_CPU_NOVEL;
    }

    public boolean isTTNewsContentChannel() {
        return accessCp == CP_TT_NEWS_CONTENT;
    }

    public boolean isTTSmallVideoChannel() {
        return accessCp == CP_TT_SMALL_VIDEO;
    }

    public boolean isTTNovelChannel() {
        return accessCp == CP_TT_NOVEL;
    }

    public boolean isBDChannel() {
        return accessCp == CP_BD_VIDEO;
    }

    public boolean isYilanChannel() {
        return accessCp == CP_YILAN;
    }

    public boolean isHotWordChannel() {
        return accessCp == CP_HOT_WORD;
    }

    /**
     * Local news: the Baidu content channel of the user's city.
     */
    public boolean isLocalChannel() {
        return isBdCpuNativeChannel()
                && String.valueOf(CpuChannel.CHANNEL_LOCAL.getValue()).equals(sdkChannelId);
    }

    /**
     * Content the info stream lists itself (server API or Baidu native), not a whole SDK page.
     */
    public boolean isNativeContent() {
        return isAccessTypeApi() || isBdCpuNativeChannel();
    }

    @Override
    public String toString() {
        return "ChannelBean{id=" + id + ", name=" + name + ", pid=" + positionId + ", at=" + accessType
                + ", ac=" + accessCp + ", cp=" + cpKey + ", w=" + weight + "}";
    }

    /**
     * Parameters of the content SDK a channel uses.
     */
    public static class SDKBean implements Serializable {
        @SerializedName("appSid")
        private String appSid;
        @SerializedName("appName")
        private String appName;
        @SerializedName("ccn")
        private String bdSubChannelId;
        @SerializedName("ttAppId")
        private String ttAppId;
        @SerializedName("appid")
        private String appid;
        @SerializedName("ak")
        private String ak;
        @SerializedName("sk")
        private String sk;

        public String getAppSid() {
            return appSid;
        }

        public String getAppName() {
            return appName;
        }

        public String getBdSubChannelId() {
            return bdSubChannelId;
        }

        public String getTTAppId() {
            return ttAppId;
        }

        public String getAppid() {
            return appid;
        }

        public String getAk() {
            return ak;
        }

        public String getSk() {
            return sk;
        }
    }

    /**
     * What the entry cards of a channel open: the SDK's app id, its cp and the content ids.
     */
    public static class EntryContent implements Serializable {
        @SerializedName("appId")
        private String appId;
        @SerializedName("cp")
        private String cp;
        @SerializedName("ids")
        private List<Long> ids;

        public String getAppId() {
            return appId;
        }

        public String getCp() {
            return cp;
        }

        public List<Long> getIds() {
            return ids;
        }

        public boolean isEmpty() {
            return TextUtils.isEmpty(appId);
        }
    }
}
