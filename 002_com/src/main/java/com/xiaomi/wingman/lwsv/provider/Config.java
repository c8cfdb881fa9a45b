/*
 * Holds a file-provider authority string and an API level constant of 24.
 */
package com.xiaomi.wingman.lwsv.provider;

public class Config {

    public static final String AUTHORITIES_FILE_PROVIDER = "com.vivo.wingman.lwsv.filemanager.fileprovider";

    public static final int SDK_VERSION_24 = 24;


}
