/*
 * Pins a home-screen shortcut that opens a link inside the app's BrowserActivity. createShortcut
 * first refuses when a particular package is installed. It then fills in a default icon and label,
 * builds the launch intent with createBrowserIntent and hands everything to requestPinShortcut.
 * That method asks the launcher through ShortcutManagerCompat and points the success callback at
 * ShortcutReceiver. The same failed_launcher toast covers the installed-package check, any
 * exception and launchers without pin support.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.BrowserActivity;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.KeyguardToast;
import com.smart.system.keyguard.R;

import java.util.List;

/**
 * 桌面快捷方式工具
 */
public class ShortcutUtils
{
    protected final static String TAG = "ShortcutUtils";

    /**
     * 创建打开链接的桌面快捷方式
     */
    public static void createShortcut(final Context context, final String item, final Bitmap icon, final String link) {
        // When hasNavilInstalled returns true, no shortcut is attempted; the user only sees the
        // failure toast.
        if (hasNavilInstalled(context)) {
            KeyguardToast.show(context, R.string.failed_launcher);
            return;
        }
        try {
            final Intent shortcutIntent = createBrowserIntent(context, link);
            // A null icon falls back to R.drawable.icon, and a null or empty item falls back to
            // the app_name string.
            final Bitmap iconBitmap = icon == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.icon) : icon;
            final String label = TextUtils.isEmpty(item) ? context.getResources().getString(R.string.app_name) : item;

            requestPinShortcut(context, link, label, iconBitmap, shortcutIntent);

        } catch (Exception e) {
            KeyguardToast.show(context, R.string.failed_launcher);
        }
    }

    public static void requestPinShortcut(Context context, String link, String label, Bitmap iconBitmap, Intent shortcutIntent) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // The link doubles as the shortcut id, so two requests for the same link share one id.
            ShortcutInfoCompat pinShortcutInfo =
                    new ShortcutInfoCompat.Builder(context, link)
                            .setIcon(IconCompat.createWithAdaptiveBitmap(iconBitmap))
                            .setShortLabel(label)
                            .setIntent(shortcutIntent)
                            .build();

            Intent pinnedShortcutCallbackIntent =
                    new Intent(context, ShortcutReceiver.class);
            pinnedShortcutCallbackIntent.putExtra("SHORTCUT_LABEL", label);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
            // and its SHORTCUT_LABEL extra is overwritten with the latest label.
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                    pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo,
                    successCallback.getIntentSender());
        } else {
            KeyguardToast.show(context, R.string.failed_launcher);
        }
    }

    public static Intent createBrowserIntent(Context context, String link) {

        final ComponentName clsName = new ComponentName(context, BrowserActivity.class);
        final Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.setComponent(clsName);
        // The same link is stored under both detail_link and load_link, and pos_id comes from
        // BrowserActivity.getAdPositionId(0).
        shortcutIntent.putExtra("detail_link", link);
        shortcutIntent.putExtra("load_link", link);
        shortcutIntent.putExtra("is_notifylock_keyguard", false);
        shortcutIntent.putExtra("pos_id", BrowserActivity.getAdPositionId(0));

        return shortcutIntent;
    }

    /**
     * 是否安装了 com.obtatec.navil
     */
    public static boolean hasNavilInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists packages removed but with data kept, so those count
        // as installed; the scan stops at the first match.
        List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        boolean result = false;
        for (PackageInfo info : list) {
            if ("com.obtatec.navil".equals(info.packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Receives the pin success callback and only logs the incoming intent as a URI.
     */
    public static class ShortcutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogUtil.d(TAG, intent.toUri(0));
        }
    }
}
