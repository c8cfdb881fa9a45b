package com.smart.system.advertisement;

/**
 * Stand-in for the ad service's start-up settings; the stand-in service only keeps them.
 */
public class AdSdkConfig {
    private final String mSmartLibsAppID;
    private final String mSmartLibsChannel;
    private final boolean mShowWhenLocked;
    private final boolean mNeedReqServerConfig;

    private AdSdkConfig(Builder builder) {
        mSmartLibsAppID = builder.smartLibsAppID;
        mSmartLibsChannel = builder.smartLibsChannel;
        mShowWhenLocked = builder.showWhenLocked;
        mNeedReqServerConfig = builder.needReqServerConfig;
    }

    public static class Builder {
        private String smartLibsAppID;
        private String smartLibsChannel;
        private boolean showWhenLocked;
        private boolean needReqServerConfig;

        public Builder setSmartLibsAppID(String appId) {
            this.smartLibsAppID = appId;
            return this;
        }

        public Builder setSmartLibsChannel(String channel) {
            this.smartLibsChannel = channel;
            return this;
        }

        public Builder setShowWhenLocked(boolean showWhenLocked) {
            this.showWhenLocked = showWhenLocked;
            return this;
        }

        public Builder setNeedReqServerConfig(boolean need) {
            this.needReqServerConfig = need;
            return this;
        }

        public AdSdkConfig build() {
            return new AdSdkConfig(this);
        }
    }
}
