/*
 * Holds only a log tag and has no behavior.
 */
package com.quatalio.app.android.timelyInfo.config;

public class JsonUtil {

	private final static String TAG = "FileManager_config_JsonUtil";

}
