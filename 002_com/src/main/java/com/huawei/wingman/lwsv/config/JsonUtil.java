/*
 * Holds only a log tag constant, with no conversion methods defined.
 */
package com.huawei.wingman.lwsv.config;

public class JsonUtil {

    /** 日志tag */
    private static final String TAG = "FileManager_config_JsonUtil";

}
