/*
 * Holds only a log tag constant and declares no methods.
 */
package com.obtatec.filemanager.config;

public class JsonUtil {

    private static final String TAG = "FileManager_config_JsonUtil";

}
