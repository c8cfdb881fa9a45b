/* Stand-in for the Baidu content (CPU) SDK, which no registry serves: it loads no content. */
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class CPUAdRequest {

    private final Map<String, String> mExtras;

    private CPUAdRequest(Map<String, String> extras) {
        mExtras = extras;
    }

    public Map<String, String> getExtras() {
        return mExtras;
    }

    public static class Builder {
        private final Map<String, String> mExtras = new HashMap<>();

        public Builder setDownloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder setCustomUserId(String userId) {
            mExtras.put("userId", userId);
            return this;
        }

        public Builder addExtra(String key, String value) {
            mExtras.put(key, value);
            return this;
        }

        public Builder setListScene(int scene) {
            return this;
        }

        public Builder setKeyWords(String keyWords) {
            return this;
        }

        public Builder setSubChannelId(String subChannelId) {
            return this;
        }

        public Builder setCityIfLocalChannel(String city) {
            return this;
        }

        public CPUAdRequest build() {
            return new CPUAdRequest(mExtras);
        }
    }
}
