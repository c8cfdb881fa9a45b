package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;

/**
 * Applies the info stream's own font scale to a context or to resources.
 */
public class FontScaleUtils {

    public static Context createConfigurationContext(String tag, Context context, float fontScale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = fontScale;
        DebugLogUtil.d("FontScaleUtils", tag + " fontScale:" + fontScale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    public static void updateConfigFontScale(Resources resources, float fontScale) {
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != fontScale) {
            configuration.fontScale = fontScale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
