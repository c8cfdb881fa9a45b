package com.smart.app.jijia.novel.utils;

import com.smart.app.jijia.novel.DebugLogUtil;

/**
 * The debug environment is on when the debug marker file that turns on logging exists.
 */
public class EnvUtil {

    public static boolean isDebugEnv() {
        return DebugLogUtil.isDebugEnabled();
    }
}
