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

/**
 * Settings page variant built on keyguard_settings_view7_0. It adds extra dividers and a
 * status-bar expand switch row on top of the base settings fragment.
 */
public class SettingFragment7_0 extends SettingBaseFragment {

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
    protected void showFirstDivider(Context context){
        super.showFirstDivider(context);
        dividerFirstTwo.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void bindThirdTwoDivider() {
    	super.bindThirdTwoDivider();
    	dividerThirdTwo = rootView.findViewById(R.id.setting_divider_third_two);
    }

    @Override
    protected void initViews() {
        super.initViews();
        dividerFirstTwo = rootView.findViewById(R.id.setting_divider_first_two);
        dividerThirdFour = rootView.findViewById(R.id.setting_divider_third_four);
        dividerThirdFive = rootView.findViewById(R.id.setting_divider_third_five);
        areaDividerThird = rootView.findViewById(R.id.setting_area_divider_thir);
        lastItem = rootView.findViewById(R.id.setting_last);
        dividerThirdEight = rootView.findViewById(R.id.setting_divider_third_8);
        // The status-bar views must be bound here, because collectViews and
        // setupStatusBarExpandSwitch use them without null checks.
        initStatusBarExpandViews();
    }

    private void initStatusBarExpandViews() {
		statusBarExpandLayout = rootView.findViewById(R.id.statusbar_expand_layout);
		statusBarExpandFirstLine = (TextView) rootView.findViewById(R.id.statusbar_expand_firstline);
		statusBarExpandSecondLine = (TextView) rootView.findViewById(R.id.statusbar_expand_secondline);
		statusBarExpandSwitch = (SmartSwitch) rootView.findViewById(R.id.settings_switch_statusbar_expand);
	}
    
    /**
     * Builds the list top to bottom in layout order. Optional rows are added only when their
     * condition holds, so rows that are skipped are absent from the returned list.
     */
    @Override
    protected ArrayList<View> collectViews() {
        ArrayList<View> list = new ArrayList<View>();
        list.add(firstAreaTitle);
        // 两个标志都为true时不显示第一组的设置项
        if (!firstAreaHidden | !firstAreaCollapsed) {
            list.add(rootView.findViewById(R.id.setting_divider_first_one));
            list.add(firstAreaLayout);
            list.add(firstAreaLabel);
            list.add(firstAreaSummary);
        }
        addFirstAreaViews(list);
        addFirstAreaExtraViews(list, true);
        list.add(rootView.findViewById(R.id.setting_area_divider_fir));
        list.add(rootView.findViewById(R.id.set_keyguard_wallpaper_title));
        list.add(rootView.findViewById(R.id.setting_divider_second_one));
        list.add(rootView.findViewById(R.id.set_keyguard_wallpaper));
        list.add(rootView.findViewById(R.id.notify_click_wallpaper_image));
        list.add(rootView.findViewById(R.id.set_keyguard_wallpaper_text));
        list.add(rootView.findViewById(R.id.download_setting_divider_sec));
        list.add(rootView.findViewById(R.id.download_setting_title_divider));
        list.add(downloadLayout);
        list.add(downloadLabel);
        list.add(downloadSummary);
        list.add(rootView.findViewById(R.id.setting_area_divider_sec));
        list.add(secondAreaTitle);
        list.add(rootView.findViewById(R.id.setting_divider_third_one));
        addSecondAreaViews(list);
        list.add(secondAreaLayout);
        list.add(secondAreaLabel);
        list.add(secondAreaSummary);
        
        // The status-bar row is made visible and collected only when this multi-process pref
        // allows it. Otherwise its layout is left as the layout file sets it.
        if(MultiProcessPrefs.isStatusbarExpandOnKeyguardViewVisible(this.getActivity().getApplicationContext())) {
        	list.add(rootView.findViewById(R.id.setting_double_desktop_lock_below_divider));
        	statusBarExpandLayout.setVisibility(View.VISIBLE);
        	list.add(statusBarExpandSwitch);
        	list.add(statusBarExpandFirstLine);
        	list.add(statusBarExpandSecondLine);
        }
        
        if (ServerSettingsPreference.needShowNotificationAdSwitch(getActivity().getApplicationContext())) {
            // The notification ad row needs both the server flag and an enabled value of exactly
            // 1. Any other value leaves those four views out.
            boolean isNotificaSwitchOn = ServerSettingsPreference.getNotificaAdEnabled(getActivity()) == 1;
            DebugLogUtil.d("DEBUG_NOTIFICA", "getViewGroup getNotificaAdEnabled " +isNotificaSwitchOn);
            if (isNotificaSwitchOn) {
                list.add(dividerThirdFour);
                list.add(notificationAdLayout);
                list.add(notificationAdLabel);
                list.add(notificationAdSummary);
            }
        }
        
        list.add(dividerThirdFive);
        list.add(smartUpgradeLayout);
        
        list.add(rootView.findViewById(R.id.smart_upgrade_red_dot_layout));
        list.add(smartUpgradeLabel);
        list.add(smartUpgradeSummary);
        // When extraOptionVisible is false, updateDividers hides dividerThirdEight as well.
        if (extraOptionVisible) {
            list.add(dividerThirdEight);
            list.add(extraOptionTitle);
            list.add(extraOptionLayout);
            list.add(extraOptionLabel);
            list.add(extraOptionSummary);
        }
        list.add(areaDividerThird);
        addThirdAreaViews(list);
        list.add(rootView.findViewById(R.id.screenlock_software_update_title));
        list.add(rootView.findViewById(R.id.setting_divider_fourth_one));
        list.add(softwareUpdateFirstItem);
        list.add(rootView.findViewById(R.id.setting_divider_fourth_two));
        list.add(softwareUpdateSecondItem);
        list.add(rootView.findViewById(R.id.setting_divider_fourth_three));
        list.add(softwareUpdateThirdItem);
        list.add(lastItem);
        return list;
    }

    @Override
	protected void addFirstDividerToList(ArrayList<View> list) {
		// The extra first-area divider goes in ahead of the base class's dividers.
		list.add(dividerFirstTwo);
		super.addFirstDividerToList(list);
	}
    
	@Override
	protected void hideFirstDivider() {
		super.hideFirstDivider();
		dividerFirstTwo.setVisibility(View.GONE);
	}
	
	@Override
	protected void hideThirdTwoDivider() {
		super.hideThirdTwoDivider();
		dividerThirdTwo.setVisibility(View.GONE);
	}

    @Override
    protected void updateDividers() {
        // This runs before the base update. When the extra option is visible, the divider's
        // visibility is left unchanged here.
        if (!extraOptionVisible) {
            dividerThirdEight.setVisibility(View.GONE);
        }
        super.updateDividers();
    }
    
    @Override
    protected void onShowView(Context context)  {
    	super.onShowView(context);
    	dividerFirstTwo.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onHideView(Context context) {
    	// The divider is hidden before super runs, the reverse of onShowView, which shows it after
    	// super.
    	dividerFirstTwo.setVisibility(View.GONE);
    	super.onHideView(context);
    }
    
	@Override
	protected void addThirdDividerToList(ArrayList<View> list) {
		super.addThirdDividerToList(list);
		list.add(dividerThirdTwo);
	}
    
	/**
	 * Text and checked state are set before the listener is attached, so the initial setChecked
	 * neither saves the preference nor sends a notification.
	 */
	protected void setupStatusBarExpandSwitch(Context context) {
		final boolean status = UserSettingsPreference.getStatusBarExpandOnKeyguardSwitchStatus(this.getActivity().getApplicationContext());
		updateStatusBarExpandText(status);
		statusBarExpandSwitch.setChecked(status);
		statusBarExpandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateStatusBarExpandText(isChecked);
				UserSettingsPreference.setStatusBarExpandOnKeyguardSwitchStatus(SettingFragment7_0.this.getActivity().getApplicationContext(), isChecked);
				notifyStatusBarExpandDisabled(SettingFragment7_0.this.getActivity().getApplicationContext());
			}
		});
		// Tapping anywhere on the row toggles the switch. That goes through the listener above,
		// which saves the value and sends the notification.
		statusBarExpandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statusBarExpandSwitch.setChecked(!statusBarExpandSwitch.isChecked());
			}
		});
	}
	
	/**
	 * Uses the host manager's cross-activity manager when a keyguard host exists. Otherwise it
	 * falls back to the RomCrossActivityManager singleton.
	 */
	protected void notifyStatusBarExpandDisabled(Context context) {
		if(KeyguardViewHostManager.getInstance() == null) {
			RomCrossActivityManager.getInstance().notifyStatusBarDisableExpand(context);
		} else {
			KeyguardViewHostManager.getInstance().getCrossActivityManager().notifyStatusBarDisableExpand(context);
		}
		
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setupStatusBarExpandSwitch(context.getApplicationContext());
	}

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.keyguard_settings_view7_0, container, false);
	}

	private void updateStatusBarExpandText(boolean isChecked) {
		if(isChecked) {
			statusBarExpandSecondLine.setText(R.string.preference_desktop_lock_on);
		} else {
			statusBarExpandSecondLine.setText(R.string.preference_desktop_lock_off);
		}
	}
    
}
