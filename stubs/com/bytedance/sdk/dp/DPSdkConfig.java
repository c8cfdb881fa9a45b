/* Stand-in for the content (DP) SDK, which no registry serves: it loads no content. */
package com.bytedance.sdk.dp;

public class DPSdkConfig {

    private InitListener mInitListener;

    public InitListener getInitListener() {
        return mInitListener;
    }

    public interface InitListener {
        void onInitComplete(boolean success);
    }

    public static class Builder {
        private final DPSdkConfig mConfig = new DPSdkConfig();

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder needInitAppLog(boolean need) {
            return this;
        }

        public Builder initListener(InitListener listener) {
            mConfig.mInitListener = listener;
            return this;
        }

        public DPSdkConfig build() {
            return mConfig;
        }
    }
}
