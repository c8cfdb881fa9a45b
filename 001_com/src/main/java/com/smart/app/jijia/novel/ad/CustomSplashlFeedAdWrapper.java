package com.smart.app.jijia.novel.ad;

import android.app.Activity;

import com.smart.app.jijia.novel.utils.ScreenUtil;
import com.smart.system.advertisement.AdPosition;

/**
 * Size of the feed ad shown on the reading page's splash: the screen width, free height.
 */
public class CustomSplashlFeedAdWrapper {

    public static AdPosition getAdPosition(Activity activity) {
        return new AdPosition.Builder().setWidth(ScreenUtil.getScreenWidthDp(activity)).setHeight(0).build();
    }
}
