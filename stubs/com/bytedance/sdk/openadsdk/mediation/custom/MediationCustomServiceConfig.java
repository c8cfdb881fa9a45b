package com.bytedance.sdk.openadsdk.mediation.custom;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; the settings the mediation hands a custom ad source.
 */
public class MediationCustomServiceConfig {
    private final String mSlotId;

    public MediationCustomServiceConfig(String slotId) {
        mSlotId = slotId;
    }

    /** The ad slot id at the custom ad source. */
    public String getADNNetworkSlotId() {
        return mSlotId;
    }
}
