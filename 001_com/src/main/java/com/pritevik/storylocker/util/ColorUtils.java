package com.pritevik.storylocker.util;

import android.graphics.Color;

/** Colours from text; an unreadable colour is transparent. */
public class ColorUtils {
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Color.TRANSPARENT;
        }
    }
}
