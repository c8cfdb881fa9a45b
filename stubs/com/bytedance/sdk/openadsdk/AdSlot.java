package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.MediationAdSlot;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; an ad request's settings.
 */
public class AdSlot {
    private final String mCodeId;
    private final MediationAdSlot mMediationAdSlot = new MediationAdSlot();

    private AdSlot(Builder builder) {
        mCodeId = builder.codeId;
    }

    public MediationAdSlot getMediationAdSlot() {
        return mMediationAdSlot;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
