package com.quatalio.android.LookWorldShortVideo.infostream.common.debug;

import android.os.Environment;

import java.io.File;

/**
 * A marker file on external storage switches the requests to the test domain.
 */
public class EnvironmentConfig {

    private static final String TEST_ENVIRONMENT_FILE = "smart_info_test_environment";

    public static boolean testEnvironmentFileOnSDisExist() {
        File dir = Environment.getExternalStorageDirectory();
        return dir != null && new File(dir, TEST_ENVIRONMENT_FILE).exists();
    }
}
