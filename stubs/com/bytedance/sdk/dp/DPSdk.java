/* Stand-in for the content (DP) SDK, which no registry serves: it loads no content. */
package com.bytedance.sdk.dp;

import android.content.Context;

public final class DPSdk {

    private static final IDPWidgetFactory FACTORY = new IDPWidgetFactory();

    public static void init(Context context, String settingJson, DPSdkConfig config) {
        if (config != null && config.getInitListener() != null) {
            config.getInitListener().onInitComplete(false);
        }
    }

    public static IDPWidgetFactory factory() {
        return FACTORY;
    }
}
