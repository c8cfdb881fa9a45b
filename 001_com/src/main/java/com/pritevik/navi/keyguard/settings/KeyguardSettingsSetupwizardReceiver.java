/*
 * Reacts to a setup-wizard broadcast carrying an ampersand-separated package list: when this app's
 * package is listed and wallpaper updating is off, it turns updating on and starts a picture
 * update. Nothing happens for other actions, for an empty list, or when updating is already on.
 */
package com.pritevik.navi.keyguard.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.AppOperateUtils;

import java.util.Arrays;
import java.util.List;

public class KeyguardSettingsSetupwizardReceiver extends BroadcastReceiver
{
    private static final String TAG = "KeyguardSettingsSetupwizardReceiver";
    @Override
    public void onReceive(Context context, Intent intent)
    {
        DebugLogUtil.d(TAG, "receiver:" + intent.getAction());
        if ("com.evbeto.setupwizard.SECURE_SERVICE".equals(intent.getAction()))
        {
            String packageList = intent.getStringExtra("key_contract_package_list");
            DebugLogUtil.d(TAG, "packageList = " + packageList);
            if (TextUtils.isEmpty(packageList))
            {
                return;
            }

            // Example: "a.b&c.d" gives [a.b, c.d]; the match below is exact, so stray spaces
            // around a name prevent a match.
            String[] packages = packageList.split("&");
            List<String> list = Arrays.asList(packages);
            String pkgName = AppOperateUtils.getCurrentApkPackageName(context);

            if (list.contains(pkgName))
            {
                boolean isOpen = UserSettingsPreference.getWallpaperUpdateState(context);
                DebugLogUtil.d(TAG, String.format("contains package name : %s, isOpen : %b", pkgName, isOpen));
                if (!isOpen)
                {
                    // The network alert is cleared and the permission is reported first, and
                    // notifyUpdatePic runs last, after every preference that marks updating as on
                    // has been written.
                    MultiProcessPrefs.setNetworkAlert(context, false);
                    RomCrossActivityManager.getInstance().notifyPermissionAllowed(context);
                    UserSettingsPreference.setWallpaperUpdateState(context, true);
                    MultiProcessPrefs.setWallpaperUpdateOpenedOnce(context, true);
                    RomCrossActivityManager.getInstance().notifyUpdatePic(context);
                }
            }
        }
    }
}
