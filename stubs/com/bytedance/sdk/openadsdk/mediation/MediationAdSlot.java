package com.bytedance.sdk.openadsdk.mediation;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; the mediation part of an ad request (reward and sound settings; none are set).
 */
public class MediationAdSlot {
    public float getRewardAmount() {
        return 0;
    }

    public String getRewardName() {
        return "";
    }

    public boolean isMuted() {
        return true;
    }
}
