package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets, loaded once each. Where the asset is missing the text keeps its font.
 */
public class FontCacheUtil {

    private static final Map<String, Typeface> sCache = new HashMap<>();

    public static void setTextAppearance(TextView textView, String assetPath, Context context) {
        if (textView == null) {
            return;
        }
        Typeface typeface;
        synchronized (sCache) {
            if (!sCache.containsKey(assetPath)) {
                Typeface loaded = null;
                try {
                    loaded = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    // asset missing
                }
                sCache.put(assetPath, loaded);
            }
            typeface = sCache.get(assetPath);
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
