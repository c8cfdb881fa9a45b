/* Stand-in for the content (DP) SDK, which no registry serves: it loads no content. */
package com.bytedance.sdk.dp;

public class DPWidgetTextChainParams {

    public static DPWidgetTextChainParams obtain() {
        return new DPWidgetTextChainParams();
    }
}
