package com.smart.app.jijia.novel.utils;

import android.os.Build;

import com.smart.app.jijia.JJFreeNovel.DeviceBrands;

/**
 * Brand checks behind the first-day permission request: the vendor channels ask only on their
 * own brands.
 */
public class BrandChecker {

    public static boolean isBrandAllowed() {
        for (String brand : DeviceBrands.BRANDS) {
            if (brand.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBrandRestricted() {
        return Build.BRAND == null || Build.BRAND.isEmpty();
    }
}
