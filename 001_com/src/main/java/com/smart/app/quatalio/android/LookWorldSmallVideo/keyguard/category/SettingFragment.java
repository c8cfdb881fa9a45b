/*
 * Sets up the settings page on the lwsv_keyguard_settings_view layout. getSettingViews gives
 * SettingBaseFragment the page's views section by section: wallpaper update, wallpaper and
 * more-pictures rows, keyguard wallpaper, download settings, assistive functions with lock and
 * desktop-lock rows, smart update, area views, then software update and the two policy entries.
 * The notification ad rows and fingerprint rows are added only when their conditions hold.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import applog.Logger;

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.smart.system.keyguard.R;

import java.util.ArrayList;

public class SettingFragment extends SettingBaseFragment {

	private String tag2 = "SettingBaseFragment";
	
	@Override
	protected ArrayList<View> getSettingViews() {
		ArrayList<View> views = new ArrayList<View>();
		views.add(wallpaperUpdateTitle);
		views.add(wallpaperUpdateFirstLine);
		views.add(wallpaperUpdateSwitch);
		views.add(wallpaperUpdateSecondLine);
		
		collectWallpaperViews(views);

		// This layout passes false, while SettingFragment7_0 passes true.
		boolean is6_0 = false;
		collectMorePicViews(views, is6_0);
		views.add(rootView.findViewById(R.id.setting_area_divider_fir));
		views.add(rootView.findViewById(R.id.set_keyguard_wallpaper_title));
		views.add(rootView.findViewById(R.id.set_keyguard_wallpaper));
		views.add(rootView.findViewById(R.id.notify_click_wallpaper_image));
		views.add(rootView.findViewById(R.id.set_keyguard_wallpaper_text));

		views.add(rootView.findViewById(R.id.download_setting_divider_sec));
		views.add(downloadSettingTitle);
		views.add(downloadSettingFirstLine);
		views.add(downloadSettingSecondLine);

		views.add(rootView.findViewById(R.id.setting_area_divider_sec));
		
		views.add(assistiveFunctionTitle);
		collectLockViews(views);
		views.add(doubleDesktopLockFirstLine);
		views.add(doubleDesktopLockSwitch);
		views.add(doubleDesktopLockSecondLine);

		// The ad rows appear only when the server setting equals 1; any other value leaves all
		// three out.
		boolean isAdSwitchVisible = ServerSettingsPreference.getNotificaAdEnabled(getActivity()) == 1;
		Logger.d("DEBUG_NOTIFICA", "getViewGroup getNotificaAdEnabled " + isAdSwitchVisible);
		if(isAdSwitchVisible) {
			views.add(notificaAdSwitcherFirstLine);
			views.add(notificaAdSwitcherSecondLine);
			views.add(notificaAdSwitch);
		}

		views.add(smartUpdateFirstLine);
		views.add(smartUpdateSwitch);
		views.add(rootView.findViewById(R.id.smart_upgrade_red_dot_layout));
		views.add(smartUpdateSecondLine);

		// supportsFingerprintUnlock comes from the base class; without it, the four fingerprint
		// views are left out of the list.
		if(supportsFingerprintUnlock) {
			views.add(fpUnlockFirstLine);
			views.add(fpUnlockLayout);
			views.add(fpUnlockSwitch);
			views.add(fpUnlockSecondLine);
		}

		views.add(rootView.findViewById(R.id.setting_area_divider_thir));
		collectAreaViews(views);
		
		views.add(rootView.findViewById(R.id.screenlock_software_update_title));
		views.add(screenlockSoftwareUpdateLayout);

		views.add(userProtocolLayout);
		views.add(privacyPolicyLayout);
		return views;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.lwsv_keyguard_settings_view, container, false);
	}
}
