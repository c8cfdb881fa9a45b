package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.smart.system.advertisement.AdBaseData;

/**
 * An ad item of the ad SDK shown as a card of the list; the SDK's data draws it.
 */
public class AdSdkNativeAd extends InfoStreamNewsBean {

    private final transient AdBaseData mAdData;

    public AdSdkNativeAd(ChannelBean channel, AdBaseData adData) {
        mAdData = adData;
        if (channel != null) {
            setPositionId(channel.getPositionId());
            setJjChannelId(channel.getId());
        }
    }

    public AdBaseData getAdData() {
        return mAdData;
    }

    public void setShowedOnScreen(boolean showed) {
        mAdData.setShowedOnScreen(showed);
    }

    @Override
    public int getNativeAdType() {
        return 3;
    }

    @Override
    public boolean isAd() {
        return true;
    }

    @Override
    public boolean isInvalid() {
        return false;
    }
}
