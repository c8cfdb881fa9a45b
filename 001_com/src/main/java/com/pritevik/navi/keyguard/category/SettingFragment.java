package com.pritevik.navi.keyguard.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

import java.util.ArrayList;

/**
 * Keyguard settings page.
 */
public class SettingFragment extends SettingBaseFragment {
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.keyguard_settings_view, container, false);
    }

    @Override
    protected ArrayList<View> getViewGroup() {
        // Views are added area by area, with each area after its divider. Insertion order is the
        // list order the base class receives.
        ArrayList<View> viewGroup = new ArrayList<>();
        viewGroup.add(topTitleView);
        viewGroup.add(topItemView);
        viewGroup.add(topSummaryView);
        viewGroup.add(topExtraView);
        addTopAreaViews(viewGroup);
        // false is passed through to the base class's optional views.
        addOptionalViews(viewGroup, false);
        viewGroup.add(rootView.findViewById(R.id.setting_area_divider_fir));
        viewGroup.add(rootView.findViewById(R.id.set_keyguard_wallpaper_title));
        viewGroup.add(rootView.findViewById(R.id.set_keyguard_wallpaper));
        viewGroup.add(rootView.findViewById(R.id.notify_click_wallpaper_image));
        viewGroup.add(rootView.findViewById(R.id.set_keyguard_wallpaper_text));
        viewGroup.add(rootView.findViewById(R.id.download_setting_divider_sec));
        viewGroup.add(downloadTitleView);
        viewGroup.add(downloadItemView);
        viewGroup.add(downloadSummaryView);
        viewGroup.add(rootView.findViewById(R.id.setting_area_divider_sec));
        viewGroup.add(secondAreaTitleView);
        addSecondAreaViews(viewGroup);
        viewGroup.add(secondAreaItemView);
        viewGroup.add(secondAreaSwitchView);
        viewGroup.add(secondAreaSummaryView);
        // Notification-ad rows and extra rows are listed only when the server value is exactly 1.
        // Any other value, including 0, omits both groups.
        int isNotificaEnabled = ServerSettingsPreference.getNotificaAdEnabled(getActivity());
        boolean isEnabled = isNotificaEnabled == 1;
        DebugLogUtil.d("DEBUG_NOTIFICA", "getViewGroup getNotificaAdEnabled " + isEnabled);
        if (isEnabled) {
            viewGroup.add(notificationAdTitleView);
            viewGroup.add(notificationAdItemView);
            viewGroup.add(notificationAdSummaryView);
        }
        viewGroup.add(smartUpgradeTitleView);
        viewGroup.add(smartUpgradeItemView);
        viewGroup.add(rootView.findViewById(R.id.smart_upgrade_red_dot_layout));
        viewGroup.add(smartUpgradeSummaryView);
        // Same flag as above, so the extra group always appears or disappears together with the
        // notification-ad group.
        if (isEnabled) {
            viewGroup.add(extraTitleView);
            viewGroup.add(extraItemView);
            viewGroup.add(extraSummaryView);
            viewGroup.add(extraDividerView);
        }
        viewGroup.add(rootView.findViewById(R.id.setting_area_divider_thir));
        addThirdAreaViews(viewGroup);
        viewGroup.add(rootView.findViewById(R.id.screenlock_software_update_title));
        viewGroup.add(softwareUpdateItemView);
        viewGroup.add(softwareUpdateVersionView);
        viewGroup.add(softwareUpdateSummaryView);
        return viewGroup;
    }
}
