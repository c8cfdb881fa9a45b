/*
 * Sets up the settings page on the lwsv_keyguard_settings_view7_0 layout, which adds divider views
 * between rows. It overrides SettingBaseFragment hooks so that each extra divider is found,
 * listed, shown or hidden together with the rows it separates. It also adds a status-bar-expand
 * switch whose state is stored in UserSettingsPreference and reported to the unlock side on each
 * change. findViews fills every extra field, so it must run before initViews, getSettingViews or
 * any visibility hook, all of which dereference them.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import applog.Logger;

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.KeyguardViewHostManager;
import com.smart.system.keyguard.R;
import com.smart.system.widget.SmartSwitch;

import java.util.ArrayList;

import launcher.InstallLauncher;
import store.StatementStore;

public class SettingFragment7_0 extends SettingBaseFragment {
    private String tag3 = "SettingBaseFragment7_0";

    /**
     * These dividers are looked up in findViews, or in findLunarCalendarViews for thirdDividerTwo,
     * and are null until then.
     */
    protected View areaDividerThird;
    protected View firstDividerTwo;
    protected View thirdDividerTwo;
    protected View thirdDividerFour;
    protected View thirdDividerFive;
    protected View settingLastView;
    protected View thirdDividerEight;

    /**
     * Filled by initStatusBarExpandViews from findViews; the layout's visibility is only set in
     * getSettingViews.
     */
    protected View statusBarExpandLayout;
    protected TextView statusBarExpandFirstLine;
    protected TextView statusBarExpandSecondLine;
    protected SmartSwitch statusBarExpandSwitch;

    @Override
    protected ArrayList<View> getSettingViews() {
        ArrayList<View> views = new ArrayList<View>();
        views.add(wallpaperUpdateTitle);

        // The single | evaluates both flags. The four rows are listed when the keyguard wallpaper
        // isn't allowed or the update is off, and left out only when both are true; for example,
        // allowed true and enabled false still adds them.
        if(!keyguardWallpaperAllowed | !wallpaperUpdateEnabled) {
            views.add(rootView.findViewById(R.id.setting_divider_first_one));
            views.add(wallpaperUpdateFirstLine);
            views.add(wallpaperUpdateSwitch);
            views.add(wallpaperUpdateSecondLine);
        }

        collectWallpaperViews(views);

        boolean is6_0 = true;
        collectMorePicViews(views, is6_0);

        views.add(rootView.findViewById(R.id.setting_area_divider_fir));
        views.add(rootView.findViewById(R.id.set_keyguard_wallpaper_title));
        views.add(rootView.findViewById(R.id.setting_divider_second_one));
        views.add(rootView.findViewById(R.id.set_keyguard_wallpaper));
        views.add(rootView.findViewById(R.id.notify_click_wallpaper_image));
        views.add(rootView.findViewById(R.id.set_keyguard_wallpaper_text));

        views.add(rootView.findViewById(R.id.download_setting_divider_sec));
        views.add(rootView.findViewById(R.id.download_setting_title_divider));
        views.add(downloadSettingTitle);
        views.add(downloadSettingFirstLine);
        views.add(downloadSettingSecondLine);

        views.add(rootView.findViewById(R.id.setting_area_divider_sec));

        views.add(assistiveFunctionTitle);
        views.add(rootView.findViewById(R.id.setting_divider_third_one));
        collectLockViews(views);

        views.add(doubleDesktopLockSwitch);
        views.add(doubleDesktopLockFirstLine);
        views.add(doubleDesktopLockSecondLine);

        // The status-bar row is made visible here as well as listed, so it shows only when
        // StatementStore reports support.
        if (StatementStore.isStatusBarExpandSupported(getActivity().getApplicationContext())) {
            views.add(rootView.findViewById(R.id.setting_double_desktop_lock_below_divider));
            statusBarExpandLayout.setVisibility(View.VISIBLE);;
            views.add(statusBarExpandSwitch);
            views.add(statusBarExpandFirstLine);
            views.add(statusBarExpandSecondLine);
        }

        // Both checks must pass: the server must ask for the switch, and the ad flag must equal 1,
        // before the divider and the three ad views are listed.
        if (ServerSettingsPreference.needShowNotificationAdSwitch(getActivity().getApplicationContext())) {
            boolean isAdSwitchVisible = ServerSettingsPreference.getNotificaAdEnabled(getActivity()) == 1;
            Logger.d("DEBUG_NOTIFICA", "getViewGroup getNotificaAdEnabled " + isAdSwitchVisible);
            if(isAdSwitchVisible){
                views.add(thirdDividerFour);
                views.add(notificaAdSwitcherFirstLine);
                views.add(notificaAdSwitcherSecondLine);
                views.add(notificaAdSwitch);
            }
        }

        views.add(thirdDividerFive);
        views.add(smartUpdateSwitch);
        views.add(rootView.findViewById(R.id.smart_upgrade_red_dot_layout));
        views.add(smartUpdateFirstLine);
        views.add(smartUpdateSecondLine);

        // thirdDividerEight is listed only with the fingerprint rows, which matches
        // initFingerprintUnlock hiding it when there is no support.
        if (supportsFingerprintUnlock) {
            views.add(thirdDividerEight);
            views.add(fpUnlockFirstLine);
            views.add(fpUnlockLayout);
            views.add(fpUnlockSwitch);
            views.add(fpUnlockSecondLine);
        }

        views.add(areaDividerThird);
        collectAreaViews(views);

        views.add(rootView.findViewById(R.id.screenlock_software_update_title));
        views.add(rootView.findViewById(R.id.setting_divider_fourth_one));
        views.add(screenlockSoftwareUpdateLayout);
        views.add(rootView.findViewById(R.id.setting_divider_fourth_two));
        views.add(userProtocolLayout);
        views.add(rootView.findViewById(R.id.setting_divider_fourth_three));
        views.add(privacyPolicyLayout);
        views.add(settingLastView);
        return views;
    }

    @Override
    protected void findViews() {
        // Super runs first so the base fields and rootView lookups are in place before the extra
        // dividers are found.
        super.findViews();

        firstDividerTwo = rootView.findViewById(R.id.setting_divider_first_two);
        thirdDividerFour = rootView.findViewById(R.id.setting_divider_third_four);
        thirdDividerFive = rootView.findViewById(R.id.setting_divider_third_five);
        areaDividerThird = rootView.findViewById(R.id.setting_area_divider_thir);
        settingLastView = rootView.findViewById(R.id.setting_last);
        thirdDividerEight = rootView.findViewById(R.id.setting_divider_third_8);
        initStatusBarExpandViews();
    }

    @Override
    protected void findLunarCalendarViews() {
        super.findLunarCalendarViews();
        // The lunar calendar divider is found in this hook so it follows the base's lunar lookups.
        thirdDividerTwo = rootView.findViewById(R.id.setting_divider_third_two);
    }

    @Override
    protected void collectLunarCalendarViews(ArrayList<View> views) {
        super.collectLunarCalendarViews(views);
        views.add(thirdDividerTwo);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.lwsv_keyguard_settings_view7_0, container, false);
    }

    /**
     * The divider is added before the base's only-WLAN rows, so it comes first in the list.
     */
    @Override
    protected void collectOnlyWlanViews(ArrayList<View> views) {
        views.add(firstDividerTwo);
        super.collectOnlyWlanViews(views);
    }

    /**
     * thirdDividerTwo must already be found by findLunarCalendarViews, or this call fails on null.
     */
    @Override
    protected void hideLunarCalendarViews() {
        super.hideLunarCalendarViews();
        thirdDividerTwo.setVisibility(View.GONE);
    }

    @Override
    protected void onScreenlockSettingEnabled(Context context) {
        // The divider above the first section follows the screenlock setting: shown after the base
        // enables it here, and hidden in the disable hook.
        super.onScreenlockSettingEnabled(context);
        firstDividerTwo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onScreenlockSettingDisabled(Context context) {
        // On disable, the divider is hidden before the base handles the rest.
        firstDividerTwo.setVisibility(View.GONE);
        super.onScreenlockSettingDisabled(context);
    }

    /**
     * Closing or enabling the wallpaper update toggles the same divider, firstDividerTwo, as the
     * screenlock hooks.
     */
    @Override
    protected void onWallpaperUpdateClosed() {
        super.onWallpaperUpdateClosed();
        firstDividerTwo.setVisibility(View.GONE);
    }

    @Override
    protected void enableWallpaperUpdate(Context context) {
        super.enableWallpaperUpdate(context);
        firstDividerTwo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initFingerprintUnlock() {
        // The divider is hidden before the base's fingerprint setup runs when there is no
        // fingerprint support.
        if(!supportsFingerprintUnlock) {
            thirdDividerEight.setVisibility(View.GONE);
        }
        super.initFingerprintUnlock();

    }

    private void initStatusBarExpandViews() {
        statusBarExpandLayout = rootView.findViewById(R.id.statusbar_expand_layout);
        statusBarExpandFirstLine = (TextView) rootView.findViewById(R.id.statusbar_expand_firstline);
        statusBarExpandSecondLine = (TextView) rootView.findViewById(R.id.statusbar_expand_secondline);
        statusBarExpandSwitch = (SmartSwitch) rootView.findViewById(R.id.settings_switch_statusbar_expand);
    }

    /**
     * Reuses the desktop-lock on and off strings for this row's second line.
     */
    private void updateStatusBarExpandText(boolean isChecked) {
        if (isChecked) {
            statusBarExpandSecondLine.setText(R.string.preference_desktop_lock_on);
        } else {
            statusBarExpandSecondLine.setText(R.string.preference_desktop_lock_off);
        }
    }

    /**
     * The saved state is applied to the text and the switch before the listener is set. The first
     * setChecked therefore doesn't write the preference back or send a notification. Each later
     * change updates the text, saves it and notifies. A tap on the row flips the switch, which
     * goes through the same listener.
     */
    protected void setupStatusBarExpandSwitch(Context context) {
        boolean isChecked = UserSettingsPreference.getStatusBarExpandOnKeyguardSwitchStatus(getActivity().getApplicationContext());
        updateStatusBarExpandText(isChecked);
        statusBarExpandSwitch.setChecked(isChecked);
        statusBarExpandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateStatusBarExpandText(isChecked);
                UserSettingsPreference.setStatusBarExpandOnKeyguardSwitchStatus(getActivity().getApplicationContext(), isChecked);
                notifyStatusBarExpandDisabled(getActivity().getApplicationContext());
            }
        });
        statusBarExpandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusBarExpandSwitch.setChecked(!statusBarExpandSwitch.isChecked());
            }
        });
    }

    @Override
    protected void initViews() {
        // Runs after the base setup; it uses the base's activity field for the application
        // context.
        super.initViews();
        setupStatusBarExpandSwitch(activity.getApplicationContext());
    }

    /**
     * With no KeyguardViewHostManager instance, the change goes to InstallLauncher; otherwise it
     * goes through that manager's unlock manager.
     */
    protected void notifyStatusBarExpandDisabled(Context context) {
        if (KeyguardViewHostManager.getInstance() == null) {
            InstallLauncher.getInstance().notifyStatusBarDisableExpand(context);
        } else {
            KeyguardViewHostManager.getInstance().getUnlockManager().notifyStatusBarDisableExpand(context);
        }
    }
}
