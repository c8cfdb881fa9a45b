package com.smart.system.commonlib;

/**
 * The app id and channel under which the host app runs the maker's libraries.
 */
public final class SmartLibsUtils {
    private static volatile String sAppId;
    private static volatile String sChannel;

    private SmartLibsUtils() {
    }

    public static void setSmartLibsAppId(String appId) {
        sAppId = appId;
    }

    public static void setSmartLibsChannel(String channel) {
        sChannel = channel;
    }
}
