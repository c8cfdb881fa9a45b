package com.smart.app.jijia.novel.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.smart.app.jijia.novel.DebugLogUtil;

import java.util.Locale;

/**
 * The app's display language. No language is chosen inside the app, so the saved locale is the
 * system's default.
 */
public class LocaleUtil {

    public static Locale getSavedLocale() {
        return Locale.getDefault();
    }

    public static Locale getLocale(Context context) {
        return getSavedLocale();
    }

    public static Context wrapContext(String caller, Context base, Locale locale) {
        DebugLogUtil.debug("LocaleUtil", caller + " locale:" + locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    @SuppressWarnings("deprecation")
    public static void updateResources(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
