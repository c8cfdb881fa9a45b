/* Stand-in for the Baidu content (CPU) SDK, which no registry serves: it loads no content. */
package com.baidu.mobads.sdk.api;

public class CPUAggregationRequest {

    public static class Builder {
        public Builder setCustomUserId(String userId) {
            return this;
        }

        public Builder setSubChannelId(String subChannelId) {
            return this;
        }

        public Builder setLpFontSize(int fontSize) {
            return this;
        }

        public CPUAggregationRequest build() {
            return new CPUAggregationRequest();
        }
    }
}
