/*
 * Reacts to one setup-wizard broadcast that carries an '&'-separated list of package names. When
 * this app's package is in the list and the wallpaper update setting is still off, it hides the
 * statement and marks it agreed. It also turns wallpaper updates on and notifies InstallLauncher
 * of allowed permission and of a picture update. Any other action, an empty list or an absent
 * package leaves all state unchanged.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.AppOperateUtils;

import java.util.Arrays;
import java.util.List;

import launcher.InstallLauncher;

import statement.StatementStore;

public class KeyguardSettingsSetupwizardReceiver extends BroadcastReceiver {
	private static final String TAG = "KeyguardSettingsSetupwizardReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLogUtil.d(TAG, "receiver:" + intent.getAction());
		if ("com.obtatec.setupwizard.SECURE_SERVICE".equals(intent.getAction())) {
			String packageList = intent.getStringExtra("key_contract_package_list");
			DebugLogUtil.d(TAG, "packageList = " + packageList);
			if (TextUtils.isEmpty(packageList)) {
				return;
			}
			// Example: "a.b&c.d" splits to [a.b, c.d]. contains needs an exact match, so a name
			// with surrounding spaces would not match.
			String[] packages = packageList.split("&");
			List<String> packagNames = Arrays.asList(packages);
			String currentPackageName = AppOperateUtils.getCurrentApkPackageName(context);
			if(packagNames.contains(currentPackageName)){
				boolean isOpen = UserSettingsPreference.getWallpaperUpdateState(context);
				DebugLogUtil.d(TAG, String.format("contains package name : %s, isOpen : %b", currentPackageName,isOpen));
				// The stored state is checked first, so once updates are on, repeated broadcasts
				// change nothing.
				if(!isOpen){
				    StatementStore.setStatementShowing(context, false);
				    InstallLauncher.getInstance().notifyPermissionAllowed(context);
				    UserSettingsPreference.setWallpaperUpdateState(context, true);
                    StatementStore.setStatementAgreed(context, true);
                    InstallLauncher.getInstance().notifyUpdatePic(context);
				}
			}
		}
	}
}
