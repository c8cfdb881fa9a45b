/*
 * Computes the keyguard page height once per process and caches it in a static field, using -1 to
 * mean not yet computed.
 */
package com.pritevik.navi.keyguard.settings2;

import android.content.Context;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

/**
 * 应用数据缓存类
 * <P> PageHeightCache.java
 */
public class PageHeightCache extends DataCacheBase {
    private static int cachedPageHeight = -1;
    public static int getPageHeight(Context context) {
        // When the info zone is kept, its dimension is subtracted: a 2340 px screen with a 200 px
        // zone caches 2140. Later changes to the flag or the screen are not picked up once a value
        // is cached.
        if (cachedPageHeight == -1) {
	    if (KeyguardViewHostManager.isRemoveInfoZoneHeight())
	        cachedPageHeight = getScreenHeightContainsVirtualKeyHeight(context);
	    else
                cachedPageHeight = getScreenHeightContainsVirtualKeyHeight(context) - context.getResources().getDimensionPixelSize(R.dimen.ketguard_infozone_height);
        }
        DebugLogUtil.d("DataCacheBase", "getXPageHeight=" + cachedPageHeight);
        return cachedPageHeight;
    }

    public static boolean isGN9006Device() {
        return "GN9006".equals(android.os.Build.MODEL);
    }
}
