/*
 * Holds shared constants: API level 24 and the file provider authority.
 */
package com.quatalio.app.android.timelyInfo.provider;

public class Config {
    public static final int SDK_VERSION_24 = 24;

    public static final String AUTHORITIES_FILE_PROVIDER ="com.quatalio.app.android.timelyInfo.filemanager.fileprovider";

}
