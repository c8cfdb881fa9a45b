/*
 * Holds the shared request-source code sent as the f parameter and picks the API domain, using the
 * test domain whenever EnvironmentConfig.testEnvironmentFileOnSDisExist returns true.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.network;

import com.quatalio.android.LookWorldShortVideo.infostream.common.data.AppConstants;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.EnvironmentConfig;

/**
 * 拼装接口时的，SDK统一使用的辅助类
 */

public class MakeUrlHelper {

    /**
     * 请求来源，该数值SDK统一传8010000
     */
    public static final int FROM = 8010000;

    /**
     * get域名
     */
    public static String getDomainUrl() {
        return EnvironmentConfig.testEnvironmentFileOnSDisExist() ? AppConstants.TEST_DOMAIN_URL: AppConstants.DOMAIN_URL;
    }
}
