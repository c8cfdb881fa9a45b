package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu content-union request parameters: user id, sub-channel and extras.
 */
public class CPUWebAdRequestParam {
    private final String customUserId;
    private final String subChannelId;
    private final Map<String, String> extras;

    private CPUWebAdRequestParam(Builder builder) {
        customUserId = builder.customUserId;
        subChannelId = builder.subChannelId;
        extras = builder.extras;
    }

    public static class Builder {
        private String customUserId;
        private String subChannelId;
        private final Map<String, String> extras = new HashMap<>();

        public Builder setCustomUserId(String id) {
            customUserId = id;
            return this;
        }

        public Builder setSubChannelId(String id) {
            subChannelId = id;
            return this;
        }

        public Builder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public CPUWebAdRequestParam build() {
            return new CPUWebAdRequestParam(this);
        }
    }
}
