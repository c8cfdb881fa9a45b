package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The channel service's reply: the data sources of every position ("data"), the list version
 * ("ver") and a code. transformMultiChannel groups them into the tabs of each position.
 */
public class InfoStreamChannelResponse {

    @SerializedName("data")
    private List<ChannelBean> data;
    @SerializedName("ver")
    private long ver;
    @SerializedName("code")
    private int code;

    private transient HashMap<String, List<MultiChannel>> mChannels = new HashMap<>();

    public List<ChannelBean> getDataResp() {
        return data;
    }

    public long getVer() {
        return ver;
    }

    public int getCode() {
        return code;
    }

    /**
     * Beans of one position and id make one MultiChannel, with the sources in the server's order;
     * the tabs of a position follow the sort value of their first source.
     */
    public void transformMultiChannel(Context context) {
        HashMap<String, List<MultiChannel>> channels = new HashMap<>();
        if (data != null) {
            LinkedHashMap<String, MultiChannel> byKey = new LinkedHashMap<>();
            for (ChannelBean bean : data) {
                if (bean == null || bean.getId() == null) {
                    continue;
                }
                String key = bean.getPositionId() + "\n" + bean.getId();
                MultiChannel multiChannel = byKey.get(key);
                if (multiChannel == null) {
                    multiChannel = new MultiChannel();
                    multiChannel.setId(bean.getId());
                    multiChannel.setName(bean.getName());
                    multiChannel.setPositionId(bean.getPositionId());
                    multiChannel.setListADPlaceId(bean.getListADPlaceId());
                    multiChannel.setListADPositionIds(bean.getListADPositionIds());
                    multiChannel.setTopicEnable(bean.isTopicEnable());
                    multiChannel.setTopicAggEnable(bean.isTopicAggEnable());
                    byKey.put(key, multiChannel);
                    List<MultiChannel> list = channels.get(bean.getPositionId());
                    if (list == null) {
                        list = new ArrayList<>();
                        channels.put(bean.getPositionId(), list);
                    }
                    list.add(multiChannel);
                }
                multiChannel.addChannel(bean);
            }
            for (List<MultiChannel> list : channels.values()) {
                Collections.sort(list, (a, b) -> Integer.compare(a.getSort(), b.getSort()));
            }
        }
        mChannels = channels;
    }

    public HashMap<String, List<MultiChannel>> getAllChannels() {
        return mChannels != null ? mChannels : new HashMap<String, List<MultiChannel>>();
    }

    /**
     * The tabs of a position, in order; an empty list for an unknown one.
     */
    public List<MultiChannel> getChannelsByPosId(String posId) {
        List<MultiChannel> list = getAllChannels().get(posId);
        return list != null ? list : new ArrayList<MultiChannel>();
    }

    @Override
    public String toString() {
        return "InfoStreamChannelResponse{ver=" + ver + ", code=" + code + ", size=" + (data == null ? 0 : data.size()) + "}";
    }
}
