/* Stand-in for the content (DP) SDK, which no registry serves: it loads no content. */
package com.bytedance.sdk.dp;

public class DPWidgetBubbleParams {

    public static DPWidgetBubbleParams obtain() {
        return new DPWidgetBubbleParams();
    }
}
