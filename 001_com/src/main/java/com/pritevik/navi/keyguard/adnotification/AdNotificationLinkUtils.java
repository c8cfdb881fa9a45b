/*
 * Decides which link state an ad notification entry shows: none, a URL link, or an app state
 * worked out from its open-app details.
 */
package com.pritevik.navi.keyguard.adnotification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.storylocker.appdownload.assist.AppRecommendUtils;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.entity.Caption;

public class AdNotificationLinkUtils {

	private static final String TAG = "AdNotificationLinkUtils";

    /**
     * Returns NONE for a null entry, for detail types other than 1 or 2, for type 1 with an empty
     * notice URL, and for type 2 without open-app details.
     */
    public static Caption.LinkState getLinkState(Context context, AdNotificationEntry item) {
        Caption.LinkState state = Caption.LinkState.NONE;
        if (item == null) {
            return state;
        }

        // 获取描述卡片类型
        int detailType = item.getDetailType();

        if (detailType == 1) {
            if (!TextUtils.isEmpty(item.getNoticeUrl())) {
                state = Caption.LinkState.URL;
                Log.d(TAG, "modifyNotificationLinkState----LinkState.URL");
            }
        } else if (detailType == 2) {
            // 处理应用打开类型的下载安装状态
            DetailOpenApp openApp = item.getOpenApp();
            if (openApp != null) {
                // Passes both the package name and the whole open-app object, so the result can
                // depend on more than the package alone.
                state = AppRecommendUtils.getAppLinkState(context, openApp.getPackageName(), openApp);
            }
        }

        return state;
    }
}
