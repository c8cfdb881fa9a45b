/*
 * Settings screen variant that inflates keyguard_settings_view7_0 and adds, on top of
 * SettingBaseFragment, extra dividers and a status-bar expand switch. Most overrides call the base
 * hook and then show, hide, bind or collect the divider belonging to that section, keeping
 * dividers in step with the rows they separate. getSettingViews returns the ordered list of row
 * views for the base class, with some groups included only when flags, preferences or server
 * settings allow. The status-bar row is bound in findViews and wired in initViews, and each toggle
 * is stored and reported through a cross-activity manager.
 */
package com.pritevik.navi.keyguard.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;
import com.smart.system.widget.SmartSwitch;

import java.util.ArrayList;

public class SettingFragment7_0 extends SettingBaseFragment {

    /**
     * Shown after enableWallpaperUpdate and onPermissionGranted, hidden after
     * onWallpaperUpdateClosed and before onPermissionDenied.
     */
    protected View dividerFirstTwo;

    protected View dividerThirdFour;
    protected View dividerThirdFive;
    protected View areaDividerThird;
    protected View dividerThirdTwo;
    protected View lastItem;
    protected View dividerThirdEight;

    protected View statusBarExpandLayout;
    protected TextView statusBarExpandFirstLine;
    protected TextView statusBarExpandSecondLine;
    protected SmartSwitch statusBarExpandSwitch;

    @Override
    protected void enableWallpaperUpdate(Context context){
        super.enableWallpaperUpdate(context);
        dividerFirstTwo.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void findLunarCalendarViews() {
    	super.findLunarCalendarViews();
    	dividerThirdTwo = rootView.findViewById(R.id.setting_divider_third_two);
    }

    @Override
    protected void findViews() {
        super.findViews();
        dividerFirstTwo = rootView.findViewById(R.id.setting_divider_first_two);
        dividerThirdFour = rootView.findViewById(R.id.setting_divider_third_four);
        dividerThirdFive = rootView.findViewById(R.id.setting_divider_third_five);
        areaDividerThird = rootView.findViewById(R.id.setting_area_divider_thir);
        lastItem = rootView.findViewById(R.id.setting_last);
        dividerThirdEight = rootView.findViewById(R.id.setting_divider_third_8);
        // The status-bar views must be bound here, because getSettingViews and
        // setupStatusBarExpandSwitch use them without null checks.
        initStatusBarExpandViews();
    }

    /**
     * Binds the status-bar expand row; setupStatusBarExpandSwitch wires it later from initViews.
     */
    private void initStatusBarExpandViews() {
		statusBarExpandLayout = rootView.findViewById(R.id.statusbar_expand_layout);
		statusBarExpandFirstLine = (TextView) rootView.findViewById(R.id.statusbar_expand_firstline);
		statusBarExpandSecondLine = (TextView) rootView.findViewById(R.id.statusbar_expand_secondline);
		statusBarExpandSwitch = (SmartSwitch) rootView.findViewById(R.id.settings_switch_statusbar_expand);
	}
    
    @Override
    protected ArrayList<View> getSettingViews() {
        // A fresh list on each call, filled in the order the rows appear; each conditional group
        // brings its own divider along with its rows.
        ArrayList<View> list = new ArrayList<View>();
        list.add(wallpaperUpdateTitle);
        // 两个标志都为true时不显示第一组的设置项
        if (!keyguardWallpaperAllowed | !wallpaperUpdateEnabled) {
            list.add(rootView.findViewById(R.id.setting_divider_first_one));
            list.add(wallpaperUpdateFirstLine);
            list.add(wallpaperUpdateSwitch);
            list.add(wallpaperUpdateSecondLine);
        }
        collectWallpaperViews(list);
        collectMorePicViews(list, true);
        list.add(rootView.findViewById(R.id.setting_area_divider_fir));
        list.add(rootView.findViewById(R.id.set_keyguard_wallpaper_title));
        list.add(rootView.findViewById(R.id.setting_divider_second_one));
        list.add(rootView.findViewById(R.id.set_keyguard_wallpaper));
        list.add(rootView.findViewById(R.id.notify_click_wallpaper_image));
        list.add(rootView.findViewById(R.id.set_keyguard_wallpaper_text));
        list.add(rootView.findViewById(R.id.download_setting_divider_sec));
        list.add(rootView.findViewById(R.id.download_setting_title_divider));
        list.add(downloadSettingTitle);
        list.add(downloadSettingFirstLine);
        list.add(downloadSettingSecondLine);
        list.add(rootView.findViewById(R.id.setting_area_divider_sec));
        list.add(assistiveFunctionTitle);
        list.add(rootView.findViewById(R.id.setting_divider_third_one));
        collectLockViews(list);
        list.add(doubleDesktopLockSwitch);
        list.add(doubleDesktopLockFirstLine);
        list.add(doubleDesktopLockSecondLine);
        
        // The row's layout is made visible only here, as a side effect of building the list; when
        // the preference says hidden, its visibility is left as the layout sets it. getActivity()
        // must be non-null here, so this needs an attached fragment.
        if(MultiProcessPrefs.isStatusbarExpandOnKeyguardViewVisible(this.getActivity().getApplicationContext())) {
        	list.add(rootView.findViewById(R.id.setting_double_desktop_lock_below_divider));
        	statusBarExpandLayout.setVisibility(View.VISIBLE);
        	list.add(statusBarExpandSwitch);
        	list.add(statusBarExpandFirstLine);
        	list.add(statusBarExpandSecondLine);
        }
        
        // Two gates: the server must allow the switch, and the stored value must be exactly 1; any
        // other value leaves the four views out.
        if (ServerSettingsPreference.needShowNotificationAdSwitch(getActivity().getApplicationContext())) {
            boolean isNotificaSwitchOn = ServerSettingsPreference.getNotificaAdEnabled(getActivity()) == 1;
            DebugLogUtil.d("DEBUG_NOTIFICA", "getViewGroup getNotificaAdEnabled " +isNotificaSwitchOn);
            if (isNotificaSwitchOn) {
                list.add(dividerThirdFour);
                list.add(notificaAdSwitcherFirstLine);
                list.add(notificaAdSwitcherSecondLine);
                list.add(notificaAdSwitch);
            }
        }
        
        // The smart update rows are listed unconditionally.
        list.add(dividerThirdFive);
        list.add(smartUpdateSwitch);
        
        list.add(rootView.findViewById(R.id.smart_upgrade_red_dot_layout));
        list.add(smartUpdateFirstLine);
        list.add(smartUpdateSecondLine);
        // When supportsFingerprintUnlock is false, initFingerprintUnlock hides dividerThirdEight as well.
        if (supportsFingerprintUnlock) {
            list.add(dividerThirdEight);
            list.add(fpUnlockFirstLine);
            list.add(fpUnlockLayout);
            list.add(fpUnlockSwitch);
            list.add(fpUnlockSecondLine);
        }
        list.add(areaDividerThird);
        collectAreaViews(list);
        list.add(rootView.findViewById(R.id.screenlock_software_update_title));
        list.add(rootView.findViewById(R.id.setting_divider_fourth_one));
        list.add(screenlockSoftwareUpdateLayout);
        list.add(rootView.findViewById(R.id.setting_divider_fourth_two));
        list.add(userProtocolLayout);
        list.add(rootView.findViewById(R.id.setting_divider_fourth_three));
        list.add(privacyPolicyLayout);
        list.add(lastItem);
        return list;
    }

    @Override
	protected void collectOnlyWlanViews(ArrayList<View> list) {
		// dividerFirstTwo goes ahead of the base views, so it precedes them in the list.
		list.add(dividerFirstTwo);
		super.collectOnlyWlanViews(list);
	}
    
	@Override
	protected void onWallpaperUpdateClosed(Context context) {
		super.onWallpaperUpdateClosed(context);
		dividerFirstTwo.setVisibility(View.GONE);
	}
	
	@Override
	protected void hideLunarCalendarViews() {
		super.hideLunarCalendarViews();
		dividerThirdTwo.setVisibility(View.GONE);
	}

    @Override
    protected void initFingerprintUnlock() {
        // This runs before the base update. When fingerprint unlock is supported, the divider's
        // visibility is left unchanged here.
        if (!supportsFingerprintUnlock) {
            dividerThirdEight.setVisibility(View.GONE);
        }
        super.initFingerprintUnlock();
    }
    
    @Override
    protected void onPermissionGranted(Context context)  {
    	super.onPermissionGranted(context);
    	dividerFirstTwo.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onPermissionDenied() {
    	// The divider is hidden before super runs, the reverse of onPermissionGranted, which shows it after
    	// super.
    	dividerFirstTwo.setVisibility(View.GONE);
    	super.onPermissionDenied();
    }
    
	@Override
	protected void collectLunarCalendarViews(ArrayList<View> list) {
		super.collectLunarCalendarViews(list);
		list.add(dividerThirdTwo);
	}
    
	protected void setupStatusBarExpandSwitch(Context context) {
		// The stored state is applied before the listener is attached, so this initial setChecked
		// neither writes the preference nor sends a notification.
		final boolean status = UserSettingsPreference.getStatusBarExpandOnKeyguardSwitchStatus(this.getActivity().getApplicationContext());
		updateStatusBarExpandText(status);
		statusBarExpandSwitch.setChecked(status);
		statusBarExpandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every change, on or off, updates the text, stores the value and calls
				// notifyStatusBarExpandDisabled.
				updateStatusBarExpandText(isChecked);
				UserSettingsPreference.setStatusBarExpandOnKeyguardSwitchStatus(SettingFragment7_0.this.getActivity().getApplicationContext(), isChecked);
				notifyStatusBarExpandDisabled(SettingFragment7_0.this.getActivity().getApplicationContext());
			}
		});
		// A tap anywhere on the row flips the switch, which runs the listener above, so both paths
		// share one update.
		statusBarExpandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statusBarExpandSwitch.setChecked(!statusBarExpandSwitch.isChecked());
			}
		});
	}
	
	protected void notifyStatusBarExpandDisabled(Context context) {
		// Without a keyguard host the RomCrossActivityManager singleton is notified; otherwise the
		// host's own cross-activity manager is used.
		if(KeyguardViewHostManager.getInstance() == null) {
			RomCrossActivityManager.getInstance().notifyStatusBarDisableExpand(context);
		} else {
			KeyguardViewHostManager.getInstance().getCrossActivityManager().notifyStatusBarDisableExpand(context);
		}
		
	}

	@Override
	protected void initViews() {
		// super runs first so the base views are ready; setupStatusBarExpandSwitch then relies on
		// the status-bar views bound in findViews.
		super.initViews();
		setupStatusBarExpandSwitch(activity.getApplicationContext());
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false, leaving attachment of the inflated view to the caller.
		return inflater.inflate(R.layout.keyguard_settings_view7_0, container, false);
	}

	private void updateStatusBarExpandText(boolean isChecked) {
		// The second line reuses the desktop-lock on/off strings for this switch.
		if(isChecked) {
			statusBarExpandSecondLine.setText(R.string.preference_desktop_lock_on);
		} else {
			statusBarExpandSecondLine.setText(R.string.preference_desktop_lock_off);
		}
	}
    
}
