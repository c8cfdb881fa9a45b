/*
 * Asks the launcher to pin a home-screen shortcut that opens a link in BrowserActivity.
 * showShortcut refuses when one specific package is installed. Otherwise it builds the browser
 * intent, falls back to the app icon and app name for a missing bitmap or label, and passes them
 * to addShortcut. addShortcut requests the pin with a broadcast to ShortcutReceiver as the success
 * callback. Failures show only as the failed_launcher toast.
 */
package com.pritevik.navi.keyguard.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.pritevik.navi.keyguard.details.BrowserActivity;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

import java.util.List;

public class ShortcutUtils {

    /**
     * When the com.evbeto.navil package is installed, no shortcut is attempted and the failure toast
     * is shown instead.
     */
    public static void showShortcut(Context context, String linkName, Bitmap bitmap,
                                    String shortcutUrl) {
        if (isSsuiLauncherInstalled(context)) {
            KeyguardToast.show(context, R.string.failed_launcher);
            return;
        }
        // Any exception from building the intent, decoding the icon or requesting the pin ends in
        // the failure toast. addShortcut's own toast for an unsupported launcher leaves result
        // true, so only one toast shows in that case.
        boolean result = true;
        String text = linkName;
        try {
            Intent intent = createBrowserIntent(context, shortcutUrl);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            }
            String title = TextUtils.isEmpty(text)
                    ? context.getResources().getString(R.string.app_name) : text;
            // The URL doubles as the shortcut id, so pinning the same URL again reuses that id.
            addShortcut(context, shortcutUrl, title, bitmap, intent);
        } catch (Exception e) {
            result = false;
        }
        if (!result) {
            KeyguardToast.show(context, R.string.failed_launcher);
        }
    }

    public static boolean isSsuiLauncherInstalled(Context context) {
        boolean isInstalled = false;
        // Lists every installed package and looks for an exact package-name match, stopping at the
        // first hit.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(
                8192
        );
        for (PackageInfo packageInfo : packages) {
            if ("com.evbeto.navil".equals(packageInfo.packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    public static Intent createBrowserIntent(Context context, String shortcutUrl) {
        ComponentName compontName = new ComponentName(context, BrowserActivity.class);
        Intent intent = new Intent("");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(compontName);
        // The URL goes under both link extras, and the notify-lock flag is false for shortcut
        // launches.
        intent.putExtra("detail_link", shortcutUrl);
        intent.putExtra("load_link", shortcutUrl);
        intent.putExtra("is_notifylock_keyguard", false);
        intent.putExtra("pos_id", BrowserActivity.getPositionId(0));
        return intent;
    }

    public static void addShortcut(Context context, String uniqueId, String label, Bitmap icon, Intent intent) {
        // When the launcher cannot pin shortcuts, the toast is shown here and no request is made.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            KeyguardToast.show(context, R.string.failed_launcher);
            return;
        }
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, uniqueId);
        ShortcutInfoCompat shortcutInfo = builder
                .setIcon(IconCompat.createWithAdaptiveBitmap(icon))
                .setShortLabel(label)
                .setIntent(intent)
                .build();
        Intent pinnedShortcutCallbackIntent = new Intent(context, ShortcutReceiver.class);
        pinnedShortcutCallbackIntent.putExtra("SHORTCUT_LABEL", label);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent, whose
        // SHORTCUT_LABEL extra is replaced by the latest label.
        PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The launcher sends successCallback only after the shortcut is actually pinned.
        ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, successCallback.getIntentSender());
    }

    public static class ShortcutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the callback intent as a URI string.
            DebugLogUtil.d("ShortcutUtils", intent.toUri(0));
        }
    }

}
