package com.bytedance.sdk.openadsdk.mediation;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; constants of its mediation of other ad sources.
 */
public final class MediationConstant {
    private MediationConstant() {
    }

    public enum AdIsReadyStatus {
        AD_IS_READY,
        AD_IS_NOT_READY
    }
}
