/* Stand-in for the content (DP) SDK, which no registry serves: it loads no content. */
package com.bytedance.sdk.dp;

public class DPWidgetGridParams {

    public static DPWidgetGridParams obtain() {
        return new DPWidgetGridParams();
    }

    public DPWidgetGridParams listener(IDPGridListener listener) {
        return this;
    }

    public DPWidgetGridParams adListener(IDPAdListener listener) {
        return this;
    }
}
