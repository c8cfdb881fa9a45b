package com.smart.system.provider;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * The system-wide settings store of the maker's libraries, beside Settings.Global and
 * Settings.Secure; it keeps its values in the system settings table.
 */
public final class SmartSettings {
    private SmartSettings() {
    }

    public static int getInt(ContentResolver resolver, String name, int def) {
        return Settings.System.getInt(resolver, name, def);
    }
}
