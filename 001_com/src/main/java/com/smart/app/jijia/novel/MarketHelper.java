package com.smart.app.jijia.novel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The app store of each channel, where the user can rate the app.
 */
public class MarketHelper {

    public static class MarketHandler {
        private final String marketPackage;

        MarketHandler(String marketPackage) {
            this.marketPackage = marketPackage;
        }

        /**
         * True when the channel's store app is installed.
         */
        public boolean isRatingSupported(Context context) {
            try {
                context.getPackageManager().getPackageInfo(marketPackage, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public void openRating(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.setPackage(marketPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
            } catch (RuntimeException e) {
                DebugLogUtil.debug("MarketHelper", "openRating err " + e);
            }
        }
    }

    /**
     * Null for a channel without a known store.
     */
    public static MarketHandler getMarketHandler(String channel) {
        if ("oppo".equals(channel)) {
            return new MarketHandler("com.heytap.market");
        } else if ("vivo".equals(channel)) {
            return new MarketHandler("com.bbk.appstore");
        } else if ("huawei".equals(channel)) {
            return new MarketHandler("com.huawei.appmarket");
        } else if ("xiaomi".equals(channel)) {
            return new MarketHandler("com.xiaomi.market");
        }
        return null;
    }
}
