package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamPreferences;
import com.quatalio.android.LookWorldShortVideo.infostream.LocationManager;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One channel tab: the data sources (ChannelBean) of one id under one position. Its own values
 * come from the first source unless set; getNextDataSourceByWeight orders the sources by how far
 * each is behind its weight's share of the requests made so far.
 */
public class MultiChannel implements Serializable {

    private String id;
    private String name;
    private String positionId;
    private String listADPlaceId;
    private List<Integer> listADPositionIds;
    private Integer directPlay;
    private boolean topicEnable;
    private boolean topicAggEnable;
    private final List<ChannelBean> channels = new ArrayList<>();
    private transient int ttContentIndex;

    public void addChannel(ChannelBean channelBean) {
        if (channelBean != null) {
            channels.add(channelBean);
        }
    }

    public List<ChannelBean> getChannels() {
        return channels;
    }

    public ChannelBean getFirstChannel() {
        return channels.isEmpty() ? new ChannelBean() : channels.get(0);
    }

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

    /**
     * The tab's title: the user's city for the local channel where it is known.
     */
    public String getPageTitle() {
        String city = getCity();
        return isLocalChannel() && !TextUtils.isEmpty(city) ? city : name;
    }

    public String getCity() {
        return isLocalChannel() ? LocationManager.getInstance().getCity() : null;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public int getSort() {
        return getFirstChannel().getSort();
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
        return getFirstChannel().getInterstitialADPlaceId();
    }

    public String getVideoBottomAdId() {
        return getFirstChannel().getVideoBottomAdId();
    }

    public int getVideoLayoutStyle() {
        return getFirstChannel().getVideoLayoutStyle();
    }

    public void setDirectPlay(int directPlay) {
        this.directPlay = directPlay;
    }

    /**
     * Videos of this channel play in the list where they are shown.
     */
    public boolean isDirPlayChannel() {
        return (directPlay != null ? directPlay : getFirstChannel().getDirectPlay()) == 1;
    }

    public boolean isAutoPlayVideo() {
        return getFirstChannel().isAutoPlayVideo();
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

    public List<Integer> getJjApiNewsIndex() {
        for (ChannelBean bean : channels) {
            if (bean.isAccessTypeApi() && bean.getJjApiNewsIndex() != null && !bean.getJjApiNewsIndex().isEmpty()) {
                return bean.getJjApiNewsIndex();
            }
        }
        return null;
    }

    /**
     * Whether one of the sources is the server's own list API.
     */
    public boolean hasJiApiChannel() {
        for (ChannelBean bean : channels) {
            if (bean.isAccessTypeApi()) {
                return true;
            }
        }
        return false;
    }

    public List<Long> getTTContentIds() {
        ChannelBean.EntryContent content = getFirstChannel().getEntryContent();
        return content != null ? content.getIds() : null;
    }

    /**
     * The entry content ids in turn, starting again after the last; 0 where there are none.
     */
    public long getNextTTContentId() {
        List<Long> ids = getTTContentIds();
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        long id = ids.get(ttContentIndex % ids.size());
        ttContentIndex++;
        return id;
    }

    public boolean isSameChannel(MultiChannel other) {
        return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(positionId, other.positionId);
    }

    public boolean isBDChannel() {
        return getFirstChannel().isBDChannel();
    }

    public boolean isBdCpuNovelChannel() {
        return getFirstChannel().isBdCpuNovelChannel();
    }

    public boolean isBdCpuVideoChannel() {
        return getFirstChannel().isBdCpuVideoChannel();
    }

    public boolean isHotWordChannel() {
        return getFirstChannel().isHotWordChannel();
    }

    public boolean isLocalChannel() {
        return getFirstChannel().isLocalChannel();
    }

    public boolean isNativeContent() {
        return getFirstChannel().isNativeContent();
    }

    public boolean isTTNewsContentChannel() {
        return getFirstChannel().isTTNewsContentChannel();
    }

    public boolean isTTNovelChannel() {
        return getFirstChannel().isTTNovelChannel();
    }

    public boolean isTTSmallVideoChannel() {
        return getFirstChannel().isTTSmallVideoChannel();
    }

    private String recordKey() {
        return positionId + "_" + id;
    }

    private static String childKey(ChannelBean bean) {
        return bean.getAccessType() + "_" + bean.getAccessCp() + "_" + bean.getCpKey();
    }

    private static Map<String, Map<String, Integer>> readRecords(Context context) {
        String json = InfoStreamPreferences.getInstance(context)
                .getStringPreferences(InfoStreamPreferences.PREF_KEY_MULTI_CHANNEL_WEIGHT_RECORD, null);
        Map<String, Map<String, Integer>> records = null;
        if (json != null) {
            try {
                records = SmartInfoStream.GSON.fromJson(json, new TypeToken<Map<String, Map<String, Integer>>>() {
                }.getType());
            } catch (RuntimeException e) {
                records = null;
            }
        }
        return records != null ? records : new HashMap<String, Map<String, Integer>>();
    }

    /**
     * Counts one request made to the given source of this channel.
     */
    public void recordChildChannelCount(Context context, ChannelBean bean) {
        synchronized (MultiChannel.class) {
            Map<String, Map<String, Integer>> records = readRecords(context);
            Map<String, Integer> counts = records.get(recordKey());
            if (counts == null) {
                counts = new HashMap<>();
                records.put(recordKey(), counts);
            }
            Integer count = counts.get(childKey(bean));
            counts.put(childKey(bean), count == null ? 1 : count + 1);
            InfoStreamPreferences.getInstance(context).setStringPreferences(
                    InfoStreamPreferences.PREF_KEY_MULTI_CHANNEL_WEIGHT_RECORD, SmartInfoStream.GSON.toJson(records));
        }
    }

    /**
     * All sources, the one furthest behind its weight's share of the counted requests first; the
     * others follow as fallbacks in the same order. Ties keep the server's order.
     */
    public List<ChannelBean> getNextDataSourceByWeight() {
        List<ChannelBean> result = new ArrayList<>(channels);
        if (result.size() < 2) {
            return result;
        }
        Map<String, Integer> counts;
        synchronized (MultiChannel.class) {
            counts = readRecords(SmartInfoStream.getAppCtx()).get(recordKey());
        }
        int totalWeight = 0;
        int totalCount = 0;
        for (ChannelBean bean : channels) {
            totalWeight += Math.max(0, bean.getWeight());
            Integer c = counts != null ? counts.get(childKey(bean)) : null;
            totalCount += c == null ? 0 : c;
        }
        final Map<ChannelBean, Double> deficit = new HashMap<>();
        for (ChannelBean bean : channels) {
            Integer c = counts != null ? counts.get(childKey(bean)) : null;
            double share = totalWeight == 0 ? 0 : Math.max(0, bean.getWeight()) / (double) totalWeight;
            double served = totalCount == 0 ? 0 : (c == null ? 0 : c) / (double) totalCount;
            deficit.put(bean, share - served);
        }
        Collections.sort(result, (a, b) -> Double.compare(deficit.get(b), deficit.get(a)));
        return result;
    }

    @Override
    public String toString() {
        return "MultiChannel{id=" + id + ", name=" + name + ", pid=" + positionId + ", channels=" + channels + "}";
    }
}
