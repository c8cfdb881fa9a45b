package com.quatalio.android.LookWorldShortVideo.infostream.common.data;

/**
 * Server domains, set from the host's resources when the info stream starts.
 */
public class AppConstants {

    public static String DOMAIN_URL = "";
    public static String TEST_DOMAIN_URL = "";
}
