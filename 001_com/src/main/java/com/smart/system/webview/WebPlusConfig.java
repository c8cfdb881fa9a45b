package com.smart.system.webview;

/**
 * Settings of the web view library given by the host app.
 */
public class WebPlusConfig {
    private final String mSmartLibsAppID;
    private final String mSmartLibsChannel;
    private final boolean mShowWhenLocked;

    private WebPlusConfig(Builder builder) {
        mSmartLibsAppID = builder.smartLibsAppID;
        mSmartLibsChannel = builder.smartLibsChannel;
        mShowWhenLocked = builder.showWhenLocked;
    }

    public static class Builder {
        private String smartLibsAppID;
        private String smartLibsChannel;
        private boolean showWhenLocked;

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

        public WebPlusConfig build() {
            return new WebPlusConfig(this);
        }
    }
}
