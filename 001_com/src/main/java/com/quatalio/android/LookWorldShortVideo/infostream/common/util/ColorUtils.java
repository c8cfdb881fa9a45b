package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * The colour of "#rrggbb" or "#aarrggbb", else defColor.
     */
    public static int parseColor(String color, int defColor) {
        try {
            return color == null || color.isEmpty() ? defColor : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defColor;
        }
    }
}
