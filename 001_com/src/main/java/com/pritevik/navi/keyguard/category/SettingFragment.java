/*
 * A settings screen that inflates keyguard_settings_view and returns the ordered list of views
 * used by SettingBaseFragment. The list combines fields bound by the base class, views looked up
 * by id in rootView, and groups added by the base class's collect helpers. Notification-ad rows
 * and fingerprint rows are added only when their conditions hold.
 */
package com.pritevik.navi.keyguard.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

import java.util.ArrayList;

public class SettingFragment extends SettingBaseFragment {
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.keyguard_settings_view, container, false);
    }

    /**
     * Builds a new list on each call. rootView must already hold this content, because
     * findViewById returns null for ids it does not contain.
     */
    @Override
    protected ArrayList<View> getSettingViews() {
        ArrayList<View> viewGroup = new ArrayList<>();
        viewGroup.add(wallpaperUpdateTitle);
        viewGroup.add(wallpaperUpdateFirstLine);
        viewGroup.add(wallpaperUpdateSwitch);
        viewGroup.add(wallpaperUpdateSecondLine);
        collectWallpaperViews(viewGroup);
        collectMorePicViews(viewGroup, false);
        viewGroup.add(rootView.findViewById(R.id.setting_area_divider_fir));
        viewGroup.add(rootView.findViewById(R.id.set_keyguard_wallpaper_title));
        viewGroup.add(rootView.findViewById(R.id.set_keyguard_wallpaper));
        viewGroup.add(rootView.findViewById(R.id.notify_click_wallpaper_image));
        viewGroup.add(rootView.findViewById(R.id.set_keyguard_wallpaper_text));
        viewGroup.add(rootView.findViewById(R.id.download_setting_divider_sec));
        viewGroup.add(downloadSettingTitle);
        viewGroup.add(downloadSettingFirstLine);
        viewGroup.add(downloadSettingSecondLine);
        viewGroup.add(rootView.findViewById(R.id.setting_area_divider_sec));
        viewGroup.add(assistiveFunctionTitle);
        collectLockViews(viewGroup);
        viewGroup.add(doubleDesktopLockFirstLine);
        viewGroup.add(doubleDesktopLockSwitch);
        viewGroup.add(doubleDesktopLockSecondLine);
        // Notification-ad rows are listed only when the server value is exactly 1. Any other value,
        // including 0, omits them.
        int isNotificaEnabled = ServerSettingsPreference.getNotificaAdEnabled(getActivity());
        boolean isEnabled = isNotificaEnabled == 1;
        DebugLogUtil.d("DEBUG_NOTIFICA", "getViewGroup getNotificaAdEnabled " + isEnabled);
        if (isEnabled) {
            viewGroup.add(notificaAdSwitcherFirstLine);
            viewGroup.add(notificaAdSwitcherSecondLine);
            viewGroup.add(notificaAdSwitch);
        }
        // The smart-update rows and the section after them are always listed, whatever the two
        // conditional blocks decide.
        viewGroup.add(smartUpdateFirstLine);
        viewGroup.add(smartUpdateSwitch);
        viewGroup.add(rootView.findViewById(R.id.smart_upgrade_red_dot_layout));
        viewGroup.add(smartUpdateSecondLine);
        // Fingerprint-unlock rows are listed only where the device supports it.
        if (supportsFingerprintUnlock) {
            viewGroup.add(fpUnlockFirstLine);
            viewGroup.add(fpUnlockLayout);
            viewGroup.add(fpUnlockSwitch);
            viewGroup.add(fpUnlockSecondLine);
        }
        viewGroup.add(rootView.findViewById(R.id.setting_area_divider_thir));
        collectAreaViews(viewGroup);
        // The software update, user protocol and privacy policy entries come last in the list.
        viewGroup.add(rootView.findViewById(R.id.screenlock_software_update_title));
        viewGroup.add(screenlockSoftwareUpdateLayout);
        viewGroup.add(userProtocolLayout);
        viewGroup.add(privacyPolicyLayout);
        return viewGroup;
    }
}
