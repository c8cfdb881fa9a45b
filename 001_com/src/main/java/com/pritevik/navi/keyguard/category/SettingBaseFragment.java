/*
 * Builds the lock-screen settings page and keeps each toggle, its stored preference and the other
 * screens that depend on it in step. onCreate reads the stored states into boolean fields before
 * any view exists. onCreateView inflates the subclass layout once, then findViews and initViews
 * seed each switch from those fields and attach its listener. Each switch listener saves the new
 * value, refreshes its second-line text and field, and notifies either the keyguard host's
 * cross-activity manager or RomCrossActivityManager. RedDotManager callbacks become fragment
 * messages 10 and 20, which set the red dot and new-version badge. onResume plays the entrance
 * animation once per created view and may turn wallpaper updates on by itself.
 */
package com.pritevik.navi.keyguard.category;

import com.smart.system.keyguard.SmartDeviceUtils;
import amigo.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.ilog.StatisticsHelper;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.store.EnvironmentConfig;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.SystemUtils;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.dialog.KeyguardDialog;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.picturepage.widget.SelectedBar;
import com.pritevik.navi.keyguard.settings.ChooseWallpaperAreaActivity;
import com.pritevik.navi.keyguard.ui.RedDotManager;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.smart.system.keyguard.R;
import com.smart.system.widget.SmartSwitch;

import java.util.ArrayList;

import com.pritevik.navi.keyguard.view.util.AvoidFastClickListener;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.navi.keyguard.provider.SettingHelper;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;

/**
 * Subclasses supply the layout through createContentView and the ordered list of views to animate
 * through getSettingViews. The three listener interfaces let RedDotManager and MyScrollView call
 * back into onNewStatusChanged, onNewFlagChanged and onScrolled.
 */
public abstract class SettingBaseFragment extends BaseFragment implements RedDotManager.NewStatusListener,RedDotManager.NewFlagListener,MyScrollView.ScrollListener {

    protected SmartSwitch wallpaperUpdateSwitch;
    protected TextView wallpaperUpdateFirstLine;
    protected TextView wallpaperUpdateTitle;
    protected TextView wallpaperUpdateSecondLine;
    protected TextView wallpaperUpdateGuide;
    protected LinearLayout wallpaperAreaLayout;
    protected View settingAreaDivider;
    protected LinearLayout onlyWlanLayout;
    protected TextView onlyWlanFirstLine;
    protected TextView onlyWlanSecondLine;
    protected SmartSwitch onlyWlanSwitch;
    protected LinearLayout morePicOnedayLayout;
    protected View morePicDivider;
    protected SmartSwitch morePicOnedaySwitch;
    protected LinearLayout selectPicNumberLayout;
    protected TextView selectPicNumberFirstLine;
    protected TextView selectPicNumberSecondLine;
    protected SelectedBar selectedBar;
    protected LinearLayout downloadSettingLayout;
    protected TextView downloadSettingTitle;
    protected TextView downloadSettingFirstLine;
    protected TextView downloadSettingSecondLine;
    protected TextView assistiveFunctionTitle;
    protected SmartSwitch lunarCalendarLockSwitch;
    protected TextView lunarCalendarLockFirstLine;
    protected TextView lunarCalendarLockSecondLine;
    protected LinearLayout doubleDesktopLockLayout;
    protected SmartSwitch doubleDesktopLockSwitch;
    protected TextView doubleDesktopLockFirstLine;
    protected TextView doubleDesktopLockSecondLine;
    protected View fpUnlockLayout;
    protected SmartSwitch fpUnlockSwitch;
    protected TextView fpUnlockFirstLine;
    protected TextView fpUnlockSecondLine;
    protected View notificaAdSwitcherLayout;
    protected SmartSwitch notificaAdSwitch;
    protected TextView notificaAdSwitcherFirstLine;
    protected TextView notificaAdSwitcherSecondLine;
    protected LinearLayout screenlockSoftwareUpdateLayout;
    protected TextView newVersionText;
    protected LinearLayout userProtocolLayout;
    protected LinearLayout privacyPolicyLayout;
    /**
     * Log tag passed to every DebugLogUtil call in this class.
     */
    private String tag = "SettingBaseFragment";
    protected boolean onlyWlanEnabled;
    protected boolean wallpaperUpdateEnabled;
    protected boolean lunarCalendarLockEnabled;
    protected boolean extraFeatureEnabled;
    protected boolean doubleDesktopLockEnabled;
    protected boolean smartUpdateEnabled;
    protected boolean notificaAdEnabled;
    protected boolean fpUnlockEnabled;
    protected boolean supportsFingerprintUnlock;
    protected String[] downloadSettingOptions;
    /**
     * Position of the chosen item in downloadSettingOptions. Only 0, 1 and 2 change the
     * second-line text and the saved download mode; any other value leaves the text as it was and
     * saves no mode.
     */
    protected int downloadSettingIndex;
    protected View settingContent;
    protected View downloadTitleDivider;
    protected View downloadSettingDivider;
    protected boolean areaFileExists;
    /**
     * One-shot flag read by the wallpaper-update switch listener. onPermissionGranted sets it just
     * before checking the switch, and the listener clears it and returns, so that change skips the
     * permission and enable branches.
     */
    protected boolean suppressSwitchEvent = false;

    protected SmartSwitch smartUpdateSwitch;
    protected TextView smartUpdateFirstLine;
    protected TextView smartUpdateSecondLine;

    protected boolean visibleFlag = true;
    protected boolean supportsSmartFeatures = true;
    protected ImageView smartUpgradeRedDot;
    /**
     * Pixel padding read from R.dimen.settings_list_padding_size in onCreateView and applied again
     * to settingContent in onResume.
     */
    protected int listPadding = 0;
    /**
     * Starts true and is not reassigned in this class. In initWallpaperUpdate it is ANDed with
     * wallpaperUpdateEnabled to decide whether the wallpaper-update row is hidden with no
     * listener.
     */
    protected boolean keyguardWallpaperAllowed = true;
    protected MyScrollView scrollView;
    protected LinearLayout onlyWlanClickLayout;
    protected LinearLayout lunarCalendarLockClickLayout;
    protected LinearLayout smartUpdateLayout;
    protected LinearLayout notificaAdSwitcherClickLayout;
    /**
     * Kept so onPause can dismiss the single-choice dialog if it is still showing.
     */
    protected Dialog downloadSettingDialog;
    /**
     * Created lazily by showCloseReasonDialog and reused. onDestroy clears its callback so it
     * stops calling back into this fragment.
     */
    protected CloseWallpaperUpdateReasonFragment reasonFragment;
    /**
     * When true, turning the wallpaper switch on may route through the permission dialog.
     * enableWallpaperUpdateSwitch sets it false for one automatic change, and the listener sets it
     * back to true.
     */
    protected boolean permissionAskPending = true;
    /**
     * True while the current rootView is new. onCreateView then runs findViews and initViews, and
     * onResume plays the entrance animation and clears it, so a reused view does neither again.
     */
    protected boolean viewJustCreated = true;
    protected LinearLayout wallpaperUpdateClickLayout;


    /**
     * Runs only after findViews, because every step dereferences the view fields it fills.
     * initSwitches comes first so the wallpaper, Wi-Fi-only and picture-count rows have their
     * visibility before the later sections are wired.
     */
    protected void initViews() {
        initSwitches(activity.getApplicationContext());
        initDownloadSetting(activity.getApplicationContext());
        initWallpaperSection();
        initDoubleDesktopLock(activity.getApplicationContext());
        initSmartUpdateSwitch(activity.getApplicationContext());
        initNotificaAdSwitch();
        initWallpaperSetButton();
        initSoftwareUpdateAndLinks();
        initWallpaperArea();
        initFingerprintUnlock();
    }

    /**
     * updateOnlyWlanVisibility runs after the switches are seeded, because it reads
     * wallpaperUpdateEnabled and onlyWlanEnabled to choose which rows show.
     */
    protected void initSwitches(Context mContext) {
        initExtras(mContext);
        initWallpaperUpdate(mContext);
        initOnlyWlan(mContext);
        initMorePicSwitch(mContext);
        updateOnlyWlanVisibility();
        initDataDownloadLimit(mContext);
    }

    /**
     * Empty hook called first in initSwitches. Subclasses may wire extra rows here before the
     * standard switches.
     */
    protected void initExtras(Context mContext) {
    }

    protected void initMorePicSwitch(Context mContext) {
        // The change is saved on a worker thread by onMorePicChanged. Only the server-side flag is
        // written here, not a user preference.
        morePicOnedaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onMorePicChanged(buttonView, isChecked);
            }
        });
        // The whole row toggles the switch, which in turn fires the checked-change listener above.
        morePicOnedayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePicOnedaySwitch.setChecked(!morePicOnedaySwitch.isChecked());
                StatisticsHelper.morePicOnedaySwitch(mContext, !morePicOnedaySwitch.isChecked());
            }
        });
        // The switch is seeded from the stored server value (nonzero means on) after the listener
        // is attached. The listener therefore fires if the stored value is on, and saves that same
        // value again.
        syncMorePicSwitch();
        updateMorePicVisibility();
    }

    protected void initWallpaperUpdate(Context mContext) {
        // When both flags are true the row is hidden and no listener or click handler is attached.
        // Otherwise the switch is seeded from wallpaperUpdateEnabled and wired.
        if (keyguardWallpaperAllowed & wallpaperUpdateEnabled) {
            wallpaperUpdateClickLayout.setVisibility(View.GONE);
        } else {
            wallpaperUpdateSwitch.setChecked(wallpaperUpdateEnabled);
            wallpaperUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    DebugLogUtil.d(tag, "initKeyguardWallpaperUpdate...isChecked.." + isChecked);
                    // Swallows the one change triggered by onPermissionGranted, whose own code
                    // already saves the state and notifies.
                    if (suppressSwitchEvent) {
                        suppressSwitchEvent = false;
                        return;
                    }
                    if (isChecked) {
                        // When permissionAskPending and PermissionDialog.isPermissionGranted are
                        // both true, the dialog is shown and the switch goes back off. Its
                        // positive action later turns the switch on through onPermissionGranted,
                        // and its negative action goes through onPermissionDenied. Otherwise the
                        // flag is set back to true and updates are enabled at once.
                        if (permissionAskPending && PermissionDialog.isPermissionGranted(activity)) {
                            showPermissionDialog(activity);
                            wallpaperUpdateSwitch.setChecked(false);
                        } else {
                            permissionAskPending = true;
                            enableWallpaperUpdate(mContext);
                        }
                    } else {
                        // Switching off opens the close-reason screen, which can turn updates back
                        // on through its callback.
                        onWallpaperUpdateClosed(mContext);
                    }
                    // The more-pictures row needs wallpaperUpdateEnabled, which the branches above
                    // may have just changed, so its visibility is worked out again.
                    updateMorePicVisibility();
                }
            });
            wallpaperUpdateClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles from the field rather than from the switch. The listener keeps the
                    // field in step, so a click always flips the last saved state.
                    wallpaperUpdateSwitch.setChecked(!wallpaperUpdateEnabled);
                }
            });
        }
    }

    protected void initOnlyWlan(Context mContext) {
        onlyWlanSwitch.setChecked(onlyWlanEnabled);
        // The second line explains the current Wi-Fi-only mode. A toast with the same text appears
        // only when the user turns it off.
        onlyWlanSecondLine.setText(onlyWlanEnabled ? R.string.wlan_default_point : R.string.wlan_close_point);
        onlyWlanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved first, then the text, field and picture-count row follow. Turning
                // Wi-Fi-only on hides the picture-count row and turning it off shows it, through
                // setSelectPicNumberVisible.
                UserSettingsPreference.setOnlyWlanState(mContext, isChecked);
                if (isChecked) {
                    onlyWlanSecondLine.setText(R.string.wlan_default_point);
                } else {
                    onlyWlanSecondLine.setText(R.string.wlan_close_point);
                    KeyguardToast.simpleShow(mContext, R.string.wlan_close_point);
                }
                onlyWlanEnabled = isChecked;
                setSelectPicNumberVisible(isChecked);
                // The wallpaper consumer is told on both on and off changes, so it can re-read the
                // Wi-Fi-only rule.
                notifyWallpaperChanged(mContext);
            }
        });
        onlyWlanClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlyWlanSwitch.setChecked(!onlyWlanEnabled);
            }
        });
    }

    protected void initDataDownloadLimit(Context mContext) {
        // The options for the picture-count bar come from a stored collection string, and the
        // saved limit marks the current option.
        String collection = AppMultiProcessPreferenceBase.getDataDownloadCollection(mContext);
        int curLimit = UserSettingsPreference.getDataDownloadLimit(mContext);
        selectedBar.setOptionsFromText(collection, curLimit, true);
        selectedBar.setOnSelectedChangeListener(new SelectedBar.OnSelectedListener() {
            @Override
            public void onSelected(SelectedBar.SelectedOption value) {
                // Each selection is saved right away and reported as event id 86 with the chosen
                // value.
                UserSettingsPreference.setDataDownloadLimit(mContext, value.value);
                HKAgent.onEventByTime(mContext, 86, value.value);
            }
        });
    }

    protected void initDownloadSetting(Context mContext) {
        // The option labels come from a resource array. The saved index from MultiProcessPrefs
        // picks both the preselected item and the second-line text.
        downloadSettingOptions = getResources().getStringArray(R.array.download_setting_group_array);
        downloadSettingIndex = MultiProcessPrefs.getDownloadSettingKey(mContext);
        updateDownloadSettingText(downloadSettingIndex);
        // Opens the choice dialog through AvoidFastClickListener's onFastClick, constructed with
        // 500L, and records a statistic with argument 1.
        downloadSettingLayout.setOnClickListener(new AvoidFastClickListener(500L) {
            @Override
            public void onFastClick(View v) {
                showDownloadSettingDialog();
                StatisticsHelper.downloadSettingStatistic(mContext, 1);
            }
        });
    }

    private void showDownloadSettingDialog() {
        // A new dialog is built on each open; the theme argument 7 is passed through unchanged.
        // The current downloadSettingIndex is preselected, and tapping an item saves it through
        // setDownloadSettingIndex before the dialog closes.
        downloadSettingDialog = new AmigoAlertDialog.Builder(activity, 7).setTitle(R.string.preference_download_setting_always_remind).setSingleChoiceItems(downloadSettingOptions, downloadSettingIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDownloadSettingIndex(which);
                dialog.dismiss();
            }
        }).create();
        // Anchors the dialog window to the bottom of the screen before show.
        downloadSettingDialog.getWindow().setGravity(Gravity.BOTTOM);
        downloadSettingDialog.show();
    }

    protected void initWallpaperSection() {
        // supportsSmartFeatures was set in onCreate from country and language. When it is false,
        // the lunar calendar switch and both text lines are hidden and no listener is attached.
        if (supportsSmartFeatures) {
            initLunarCalendarLock();
        } else {
            hideLunarCalendarViews();
        }
    }

    protected void initLunarCalendarLock() {
        SettingHelper.isLunarEnabled(getActivity().getApplicationContext());
        lunarCalendarLockSwitch.setChecked(lunarCalendarLockEnabled);
        updateLunarCalendarLockText(lunarCalendarLockEnabled);
        lunarCalendarLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateLunarCalendarLockText(isChecked);
                // Without a keyguard host the change goes to RomCrossActivityManager. With one, it
                // goes through the host's own cross-activity manager.
                if (KeyguardViewHostManager.getInstance() == null) {
                    RomCrossActivityManager.getInstance().notifySettingLunar(getActivity().getApplicationContext(), isChecked);
                } else {
                    KeyguardViewHostManager.getInstance().getCrossActivityManager().notifySettingLunar(getActivity().getApplicationContext(), isChecked);
                }
                // Updated after the notify, so the row click below flips the state the user last
                // chose.
                lunarCalendarLockEnabled = isChecked;
            }
        });
        lunarCalendarLockClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lunarCalendarLockSwitch.setChecked(!lunarCalendarLockEnabled);
            }
        });
    }

    protected void initDoubleDesktopLock(Context mContext) {
        UserSettingsPreference.getDoubleDesktopLockState(mContext);
        doubleDesktopLockSwitch.setChecked(doubleDesktopLockEnabled);
        updateDoubleDesktopLockText(doubleDesktopLockEnabled);
        doubleDesktopLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before the text and the notify, so whatever reads the double-desktop state
                // on notification sees the new value.
                UserSettingsPreference.setDoubleDesktopLockState(mContext, isChecked);
                updateDoubleDesktopLockText(isChecked);
                notifyDoubleDesktopChanged(mContext);
                doubleDesktopLockEnabled = isChecked;
            }
        });
        doubleDesktopLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doubleDesktopLockSwitch.setChecked(!doubleDesktopLockEnabled);
            }
        });
    }

    private void initSmartUpdateSwitch(Context mContext) {
        UserSettingsPreference.getSmartUpdateState(mContext);
        smartUpdateSwitch.setChecked(smartUpdateEnabled);
        updateSmartUpdateText(smartUpdateEnabled);
        smartUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change through the switch hides the red dot and records that the user has
                // operated this setting.
                smartUpgradeRedDot.setVisibility(View.GONE);
                UserSettingsPreference.setSmartUpdateState(mContext, isChecked);
                UserSettingsPreference.setSmartUpgradeEverOperationState(mContext, true);
                updateSmartUpdateText(isChecked);
                smartUpdateEnabled = isChecked;
            }
        });
        // Clicking the row hides the dot before toggling. The listener then hides it again and
        // saves the state.
        smartUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smartUpgradeRedDot.setVisibility(View.GONE);
                smartUpdateSwitch.setChecked(!smartUpdateEnabled);
            }
        });

    }

    @Override
    protected boolean handleBackPressed() {
        DebugLogUtil.d(tag, "settiing back");
        return false;
    }

    private void setDownloadSettingIndex(int i) {
        // Choosing the item that is already selected does nothing: no save, no notify, no
        // statistic.
        if (downloadSettingIndex != i) {
            downloadSettingIndex = i;
            updateDownloadSettingText(i);
            // The save runs on a worker and reads the field downloadSettingIndex at run time, not
            // the parameter i. If another choice lands before it runs, the latest one is the one
            // saved.
            ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
                @Override
                public void run() {
                    Context context = activity.getApplicationContext();
                    boolean isBeChecked = true;
                    // Example: index 1 saves mode 1 and sets isBeChecked true, so the download
                    // state and the server flag become true and the wallpaper is notified. Index 2
                    // saves mode 2 but stores false and sends no wallpaper notice. Any other index
                    // saves no mode and stores false.
                    switch (downloadSettingIndex) {
                        case 0:
                        case 1:
                            UserSettingsPreference.setDataDownloadSettingMode(context, downloadSettingIndex);
                            break;
                        case 2:
                            UserSettingsPreference.setDataDownloadSettingMode(context, downloadSettingIndex);
                            isBeChecked = false;
                            break;
                        default:
                            isBeChecked = false;
                            break;
                    }
                    // The download state and the server-side more-pictures flag are always written
                    // as the same value.
                    UserSettingsPreference.setDataDownloadState(context, isBeChecked);
                    ServerSettingsPreference.setMpsv(context, isBeChecked);
                    if (isBeChecked) {
                        // Records that wallpaper updates have been on at least once, the same way
                        // setWallpaperUpdateEnabled and onMorePicChanged do.
                        MultiProcessPrefs.setWallpaperUpdateOpenedOnce(context, true);
                        notifyWallpaperChanged(context);
                    }
                    // The RomCrossActivityManager is told only when no keyguard host exists. With a host,
                    // nothing is sent from this path beyond notifyWallpaperChanged above.
                    if (KeyguardViewHostManager.getInstance() == null) {
                        RomCrossActivityManager.getInstance().notifyDataChange(context);
                    }
                    DebugLogUtil.d(tag, " setDownloadSettingIndex ");
                    // The statistic carries whatever index the field holds when the worker runs.
                    HKAgent.downloadIndexStatistic(context, downloadSettingIndex);
                }
            });
        }
    }

    /**
     * Indexes outside 0 to 2 leave the second line unchanged.
     */
    private void updateDownloadSettingText(int i) {
        switch (i) {
            case 0:
                downloadSettingSecondLine.setText(R.string.preference_download_setting_always_remind_append);
                break;
            case 1:
                downloadSettingSecondLine.setText(R.string.preference_download_setting_wait_wlan_append);
                break;
            case 2:
                downloadSettingSecondLine.setText(R.string.preference_download_setting_download_immediate_append);
                break;
        }
    }

    /**
     * Seeds the switch from the stored server value (nonzero is on). This fires the listener when
     * the stored value is on, and that listener saves it again.
     */
    private void syncMorePicSwitch() {
        boolean checked = isMorePicEnabled();
        morePicOnedaySwitch.setChecked(checked);
    }

    private void updateMorePicVisibility() {
        // The row and its divider always share one visibility, both following isMorePicSupported.
        if (isMorePicSupported()) {
            morePicOnedayLayout.setVisibility(View.VISIBLE);
            morePicDivider.setVisibility(View.VISIBLE);
        } else {
            morePicOnedayLayout.setVisibility(View.GONE);
            morePicDivider.setVisibility(View.GONE);
        }
    }

    private boolean isMorePicEnabled() {
        // Any nonzero stored value counts as enabled.
        return ServerSettingsPreference.getMpsv(activity) != 0;
    }

    private boolean isMorePicSupported() {
        // Needs both local wallpaper updates and a nonzero server value. Example: updates on and
        // the stored value 0 gives false, so the row stays hidden.
        return wallpaperUpdateEnabled && ServerSettingsPreference.getMpss(activity) != 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLogUtil.d(tag, "---onActivityCreated");
        descriptionView.setText(R.string.settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.d(tag, "---onCreate");
        // Lunar calendar and other region features need both the country and the language checks
        // from the activity to pass.
        supportsSmartFeatures = activity.isChineseCountry() && activity.isChineseLanguage();
        Context mContext = activity.getApplicationContext();
        // The statistics thread is started before any toggle can report an event.
        HKAgent.startStatisticThread(mContext);
        // Checked once per fragment instance. initWallpaperArea and collectAreaViews both branch
        // on this saved result.
        areaFileExists = EnvironmentConfig.selectAreaFileExist();
        // All toggle states are read here, before views exist. The init methods later seed each
        // switch from these fields rather than reading storage again.
        onlyWlanEnabled = UserSettingsPreference.getOnlyWlanState(mContext);
        notificaAdEnabled = SettingHelper.isNotificationAdEnabled(mContext);
        wallpaperUpdateEnabled = UserSettingsPreference.getWallpaperUpdateState(mContext);
        lunarCalendarLockEnabled = SettingHelper.isLunarEnabled(mContext);
        extraFeatureEnabled = SettingHelper.isJrttEnabled(mContext);
        doubleDesktopLockEnabled = UserSettingsPreference.getDoubleDesktopLockState(mContext);
        smartUpdateEnabled = UserSettingsPreference.getSmartUpdateState(mContext);
        fpUnlockEnabled = UserSettingsPreference.getFpUnlockState(mContext);
        supportsFingerprintUnlock = AppMultiProcessPreferenceBase.getSupportFingerprintUnlock(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLogUtil.d(tag, "mRootView : " + rootView);
        // The root view is kept across view re-creation. Only a null rootView leads to inflating
        // and wiring a new one.
        if (rootView == null) {
            viewJustCreated = true;
            rootView = createContentView(inflater, container);
        } else {
            viewJustCreated = false;
            // A reused root view may still be attached to its old container. Android refuses to
            // add a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Wiring and the guide animation run only for a new view. A reused view keeps its
        // listeners and current state.
        if (viewJustCreated) {
            findViews();
            initViews();
            showWallpaperGuide();
        }
        // Inset listeners are attached on every call, for both new and reused root views.
        listenRootInsets(rootView, false);
        listPadding = (int) getResources().getDimension(R.dimen.settings_list_padding_size);
        listenChildInsets(settingContent, false, true, listPadding);
        // A status listener is registered on each onCreateView, and onDestroyView removes it
        // through detachKeyguardListener, keeping one registration per view lifetime.
        RedDotManager.getInstance(activity.getApplicationContext()).addStatusListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Must return the inflated layout containing every id that findViews looks up, since findViews
     * casts each result and the init methods dereference them.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected void findViews() {
        // Every lookup goes through rootView, so this must run after createContentView has filled
        // it.
        settingContent = rootView.findViewById(R.id.setting_content);
        wallpaperUpdateTitle = (TextView) rootView.findViewById(R.id.wallpaper_update_title);
        wallpaperUpdateFirstLine = (TextView) rootView.findViewById(R.id.wallpaper_update_firstline);
        wallpaperUpdateSecondLine = (TextView) rootView.findViewById(R.id.wallpaper_update_secondline);
        wallpaperUpdateSwitch = (SmartSwitch) rootView.findViewById(R.id.settings_switch_wallpaper_update);

        onlyWlanFirstLine = (TextView) rootView.findViewById(R.id.only_wlan_firstline);
        onlyWlanSecondLine = (TextView) rootView.findViewById(R.id.only_wlan_secondline);
        onlyWlanSwitch = (SmartSwitch) rootView.findViewById(R.id.settings_switch_only_wlan);
        morePicOnedaySwitch = (SmartSwitch) rootView.findViewById(R.id.settings_switch_more_pic_oneday);
        downloadSettingLayout = (LinearLayout) rootView.findViewById(R.id.download_setting_layout);
        downloadSettingTitle = (TextView) rootView.findViewById(R.id.download_setting_title);
        downloadSettingFirstLine = (TextView) rootView.findViewById(R.id.download_setting_firstline);
        downloadSettingSecondLine = (TextView) rootView.findViewById(R.id.download_setting_secondline);
        assistiveFunctionTitle = (TextView) rootView.findViewById(R.id.assistive_function_title);

        findLunarCalendarViews();
        doubleDesktopLockFirstLine = (TextView) rootView.findViewById(R.id.double_desktop_lock_firstline);
        doubleDesktopLockSecondLine = (TextView) rootView.findViewById(R.id.double_desktop_lock_secondline);
        doubleDesktopLockSwitch = (SmartSwitch) rootView.findViewById(R.id.settings_switch_double_desktop_lock);
        smartUpdateFirstLine = (TextView) rootView.findViewById(R.id.smart_update_firstline);
        smartUpdateSecondLine = (TextView) rootView.findViewById(R.id.smart_update_secondline);
        smartUpdateSwitch = (SmartSwitch) rootView.findViewById(R.id.smart_update_switch);

        wallpaperUpdateGuide = (TextView) rootView.findViewById(R.id.wallpaper_update_guide);
        notificaAdSwitcherLayout = rootView.findViewById(R.id.notifica_ad_switcher_layout);
        notificaAdSwitcherFirstLine = (TextView) rootView.findViewById(R.id.notifica_ad_switcher_firstline);
        notificaAdSwitcherSecondLine = (TextView) rootView.findViewById(R.id.notifica_ad_switcher_secondline);
        notificaAdSwitch = (SmartSwitch) rootView.findViewById(R.id.settings_switch_notifica_ad);
        newVersionText = (TextView) rootView.findViewById(R.id.new_version_drawable);
        screenlockSoftwareUpdateLayout = (LinearLayout) rootView.findViewById(R.id.screenlock_software_update_newversion);
        userProtocolLayout = (LinearLayout) rootView.findViewById(R.id.setting_user_protocol_layout);
        privacyPolicyLayout = (LinearLayout) rootView.findViewById(R.id.setting_privacy_policy_layout);
        selectPicNumberLayout = (LinearLayout) rootView.findViewById(R.id.select_picnumber_layout);
        selectPicNumberFirstLine = (TextView) rootView.findViewById(R.id.select_picnumber_firstline);
        selectPicNumberSecondLine = (TextView) rootView.findViewById(R.id.select_picnumber_secondline);
        selectedBar = (SelectedBar) rootView.findViewById(R.id.selected_bar);
        onlyWlanLayout = (LinearLayout) rootView.findViewById(R.id.only_wlan_layout);
        smartUpgradeRedDot = (ImageView) rootView.findViewById(R.id.smart_upgrade_red_dot);
        scrollView = (MyScrollView) rootView.findViewById(R.id.scroll_view);
        // Keep the scroll view above the navigation bar
        if (SmartDeviceUtils.isNavigationBarShow(getActivity())) {
            // The new params copy only width and height from the existing ones, so the BELOW rule
            // from the layout is lost and is added again below. The bottom margin equals the
            // navigation bar height.
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(scrollView.getLayoutParams());
            int navBarHeight = DeviceUtils.getNavigationBarHeight(activity);
            rParams.bottomMargin = navBarHeight;
            rParams.addRule(RelativeLayout.BELOW, R.id.setting_title);
            scrollView.setLayoutParams(rParams);
        }
        morePicOnedayLayout = (LinearLayout) rootView.findViewById(R.id.more_pic_oneday_layout);
        morePicDivider = rootView.findViewById(R.id.setting_divider_wlan_more);
        // Same id as onlyWlanLayout, so both fields point to one view, which serves as both the
        // visibility target and the click target.
        onlyWlanClickLayout = (LinearLayout) rootView.findViewById(R.id.only_wlan_layout);
        wallpaperUpdateClickLayout = (LinearLayout) rootView.findViewById(R.id.wallpaper_update_layout);
        lunarCalendarLockClickLayout = (LinearLayout) rootView.findViewById(R.id.lunar_calendar_lock_layout);
        doubleDesktopLockLayout = (LinearLayout) rootView.findViewById(R.id.double_desktop_lock_layout);
        smartUpdateLayout = (LinearLayout) rootView.findViewById(R.id.smart_update_layout);
        // Same id as notificaAdSwitcherLayout, so one view is both shown and clicked.
        notificaAdSwitcherClickLayout = (LinearLayout) rootView.findViewById(R.id.notifica_ad_switcher_layout);
        downloadTitleDivider = rootView.findViewById(R.id.download_setting_title_divider);
        downloadSettingDivider = rootView.findViewById(R.id.download_setting_divider_sec);
        fpUnlockLayout = rootView.findViewById(R.id.fp_unlock);
        // The fingerprint switch and its two text lines are looked up inside fpUnlockLayout, not
        // from the root.
        fpUnlockSwitch = (SmartSwitch) fpUnlockLayout.findViewById(R.id.fp_unlock_switch);
        fpUnlockFirstLine = (TextView) fpUnlockLayout.findViewById(R.id.fp_unlock_firstline);
        fpUnlockSecondLine = (TextView) fpUnlockLayout.findViewById(R.id.fp_unlock_secondline);
    }


    protected void findLunarCalendarViews() {
        lunarCalendarLockSwitch = (SmartSwitch) rootView.findViewById(R.id.settings_switch_lunar_calendar_lock);
        lunarCalendarLockFirstLine = (TextView) rootView.findViewById(R.id.lunar_calendar_lock_firstline);
        lunarCalendarLockSecondLine = (TextView) rootView.findViewById(R.id.lunar_calendar_lock_secondline);
    }


    protected void initWallpaperArea() {
        //1. 判断是否有对应Area的图片资源
        //2. 初始化Area点击跳转的事件
        //3. 调整Area的VISIBLE;
        if (areaFileExists) {
            // These two views are looked up only when the area file exists. Otherwise the fields
            // stay null, and collectAreaViews reads them only under the same flag.
            wallpaperAreaLayout = (LinearLayout) rootView.findViewById(R.id.wallpaper_area_layout);
            settingAreaDivider = rootView.findViewById(R.id.setting_area_divider_four);
            wallpaperAreaLayout.setVisibility(View.VISIBLE);
            settingAreaDivider.setVisibility(View.VISIBLE);
            wallpaperAreaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWallpaperAreaChooser();
                }
            });
        }
    }

    protected void openWallpaperAreaChooser() {
        // Opens the chooser activity with the application context as the intent's context.
        Intent intent = new Intent(activity.getApplicationContext(), ChooseWallpaperAreaActivity.class);
        startActivity(intent);
    }


    protected void initSoftwareUpdateAndLinks() {
        rootView.findViewById(R.id.screenlock_software_update_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this page with a new PreferenceFragement through the activity on each
                // click.
                activity.showFragment(new PreferenceFragement());
            }
        });
        // Statement type 1 opens the user protocol and type 2 the privacy policy, through the two
        // private handlers below.
        userProtocolLayout.setOnClickListener(this::openUserProtocol);
        privacyPolicyLayout.setOnClickListener(this::openPrivacyPolicy);

    }

    protected void initWallpaperSetButton() {
        // The click is handled in onFastClick of AvoidFastClickListener, constructed with 2 *
        // 1000L, and asks the activity to dismiss the keyguard and pick a wallpaper.
        rootView.findViewById(R.id.set_keyguard_wallpaper_layout).setOnClickListener(new AvoidFastClickListener(2 * 1000L) {
            @Override
            public void onFastClick(View v) {
                activity.requestDismissKeyguardAndPick();
            }
        });
    }

    // 打开用户协议
    private void openUserProtocol(View v) {
        StatementFragment fragment = new StatementFragment().setStatementType(1);
        activity.showFragment(fragment);
    }

    // 打开隐私政策
    private void openPrivacyPolicy(View v) {
        StatementFragment fragment = new StatementFragment().setStatementType(2);
        activity.showFragment(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLogUtil.d(tag, "---onResume");
        // Root and list padding are applied again on each resume, using the listPadding read in
        // onCreateView.
        applyRootPadding(rootView, false);
        applyChildPadding(settingContent, false, true, listPadding);
        // Brings the switch back in line with the field, which other screens or callbacks may have
        // changed while this one was paused. If the two differ, the checked-change listener fires
        // and takes its usual on or off path.
        wallpaperUpdateSwitch.setChecked(wallpaperUpdateEnabled);
        // With a pending flag, scroll changes and flag changes are watched so the dot can be
        // cleared once it is seen. Without a flag, the dot is hidden at once.
        if (RedDotManager.getInstance(activity.getApplicationContext()).hasNewFlag()) {
            scrollView.setOnScrollChangedListener(this);
            RedDotManager.getInstance(activity.getApplicationContext()).addFlagListener(this);
        } else {
            setRedDotVisibility(View.GONE);
        }
        // Runs only on the first resume after a new view. The flag is cleared so later resumes
        // skip both the entrance animation and the auto-enable.
        if (viewJustCreated) {
            playEntranceAnimations();
            viewJustCreated = false;
            autoEnableWallpaperUpdate();
        }
    }


    /**
     * True only when the activity was opened from the notification ad and updates are still off
     * according to the field.
     */
    private boolean canEnableWallpaperUpdate() {
        if (!activity.isOpenedFromNotificationAd()) {
            return false;
        }
        return !wallpaperUpdateEnabled;
    }

    private void autoEnableWallpaperUpdate() {
        if (!canEnableWallpaperUpdate()) {
            return;
        }
        // Only the preference is written here, and the field stays false. That keeps
        // canEnableWallpaperUpdate true, so the delayed check one second later still passes.
        UserSettingsPreference.setWallpaperUpdateState(activity.getApplicationContext(), true);
        // Delayed so the switch flips visibly after the entrance animation has begun.
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                enableWallpaperUpdateSwitch();
            }
        }, 1000L);
    }

    private void enableWallpaperUpdateSwitch() {
        if (!canEnableWallpaperUpdate()) {
            return;
        }
        // With this false, the switch listener skips the permission dialog, enables updates
        // directly and sets the flag back to true.
        permissionAskPending = false;
        // Set before setChecked, so canEnableWallpaperUpdate and isMorePicSupported read the new
        // state when the listener runs.
        wallpaperUpdateEnabled = true;
        wallpaperUpdateSwitch.setChecked(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogUtil.d(tag, "---onPause");
        // If the red dot is on screen when leaving, it counts as seen: its visible state and the
        // new flag are cleared and flag callbacks stop.
        if (isViewVisibleOnScreen(smartUpgradeRedDot)) {
            MultiProcessPrefs.setSmartUpgradeVisible(activity.getApplicationContext(), false);
            RedDotManager.getInstance(activity.getApplicationContext()).clearNewFlag();
            removeKeyguardListener();
            addScrollListener();
        }
        // Closes the permission dialog stored under this key and the download choice dialog, so
        // neither stays open over a paused page.
        KeyguardDialog.dismissDialog(activity.getApplicationContext(), "KEY_PERMISSION");
        if (downloadSettingDialog != null) {
            downloadSettingDialog.dismiss();
        }
    }

    /**
     * Registers this fragment through setScrollListener, which differs from the
     * setOnScrollChangedListener call made in onResume.
     */
    protected void addScrollListener() {
        scrollView.setScrollListener(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the status listener added in onCreateView, so RedDotManager holds no
        // callback into a destroyed view.
        detachKeyguardListener();
        DebugLogUtil.d(tag, "---onDestroyView");
    }

    /**
     * Removes the flag listener registered in onResume when a new flag existed.
     */
    protected void removeKeyguardListener() {
        RedDotManager.getInstance(activity.getApplicationContext()).removeFlagListener(this);
    }

    /**
     * Counterpart of addStatusListener in onCreateView.
     */
    protected void detachKeyguardListener() {
        RedDotManager.getInstance(activity.getApplicationContext()).removeStatusListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogUtil.d(tag, "---onDestroy");
        // Clears the reason screen's callback so a later submit cannot act on this destroyed
        // fragment.
        if (reasonFragment != null) {
            reasonFragment.clearCallback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLogUtil.d(tag, "---onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLogUtil.d(tag, "---onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLogUtil.d(tag, "---onDetach");
    }

    /**
     * Returns the views to animate, in display order. Each view's list position sets its start
     * delay in playEntranceAnimations, so order matters.
     */
    protected abstract ArrayList<View> getSettingViews();

    protected void playEntranceAnimations() {
        final ArrayList<View> views = getSettingViews();
        DebugLogUtil.d(tag, "size : " + views.size());
        // Each view fades in and slides up, staggered by its position. Example: the view at index
        // 9 starts 297 ms after the first, since 33 times 9 is 297.
        for (int i = 0; i < views.size(); i++) {
            final View item = views.get(i);
            AnimationSet set = new AnimationSet(true);
            Animation anim = new AlphaAnimation(0, 1);
            anim.setDuration(300);
            set.addAnimation(anim);
            // TranslateAnimation values are in pixels here, so each view starts 300 px below its
            // place and moves up to it over 300 ms.
            anim = new TranslateAnimation(0, 0, 300, 0);
            anim.setDuration(300);
            set.addAnimation(anim);
            set.setInterpolator(new DecelerateInterpolator());
            set.setStartOffset(33L * i);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Views may start hidden in the layout. Each is made visible only when its own
                    // delayed animation begins.
                    item.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            item.startAnimation(set);
        }
    }

    protected void initFingerprintUnlock() {
        // When fingerprint unlock is unsupported, the switch and text lines are hidden but the row
        // container stays, with no click handler.
        if (!supportsFingerprintUnlock) {
            fpUnlockSwitch.setVisibility(View.GONE);
            fpUnlockFirstLine.setVisibility(View.GONE);
            fpUnlockSecondLine.setVisibility(View.GONE);
        } else {
            fpUnlockSwitch.setChecked(fpUnlockEnabled);
            setLockStateText(fpUnlockSecondLine, fpUnlockEnabled);
            fpUnlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saved, then text and field updated, then RomCrossActivityManager told.
                    // Unlike the lunar and double-desktop toggles, this path does not check for a
                    // keyguard host.
                    UserSettingsPreference.setFpUnlockState(activity, isChecked);
                    setLockStateText(fpUnlockSecondLine, isChecked);
                    fpUnlockEnabled = isChecked;
                    RomCrossActivityManager.getInstance().notifySettingFpUnlock(getActivity().getApplicationContext(), isChecked);
                }
            });
            // The row toggles from the field, which the listener above keeps current.
            fpUnlockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fpUnlockSwitch.setChecked(!fpUnlockEnabled);
                }
            });
        }
    }

    protected void updateWallpaperSubViews(boolean enabled) {
        // Turning updates off hides the Wi-Fi-only and picture-count rows. Turning them on shows
        // the Wi-Fi-only row and lets the Wi-Fi-only switch decide the picture-count row.
        if (enabled == false) {
            onlyWlanLayout.setVisibility(View.GONE);
            selectPicNumberLayout.setVisibility(View.GONE);
        } else {
            onlyWlanLayout.setVisibility(View.VISIBLE);
            onlyWlanFirstLine.setVisibility(View.VISIBLE);
            onlyWlanSwitch.setVisibility(View.VISIBLE);
            onlyWlanSecondLine.setVisibility(View.VISIBLE);
            // The picture-count row shows only when Wi-Fi-only is off.
            setSelectPicNumberVisible(onlyWlanSwitch.isChecked());
        }
    }

    protected void showPermissionDialog(final Context mContext) {
        // The scene value 100 is passed as given. Positive and negative actions run
        // onPermissionGranted or onPermissionDenied with the same context.
        new PermissionDialog(mContext).setScene(100).setPositiveAction(new Runnable() {
            @Override
            public void run() {
                onPermissionGranted(mContext);
            }
        }).setNegativeAction(new Runnable() {
            @Override
            public void run() {
                onPermissionDenied();
            }
        }).alert(mContext);
    }

    protected void onPermissionGranted(Context mContext) {
        // Set just before setChecked, so the listener ignores this one change and does not run the
        // enable path a second time. The state is saved and the consumer notified just below.
        suppressSwitchEvent = true;
        wallpaperUpdateSwitch.setChecked(true);
        setWallpaperUpdateEnabled(true, mContext);
        notifyWallpaperChanged(mContext);
    }

    protected void onPermissionDenied() {
        // Only the field and switch are reset. No preference is written, so any stored state stays
        // as it was.
        wallpaperUpdateEnabled = false;
        wallpaperUpdateSwitch.setChecked(false);
    }


    protected void updateDoubleDesktopLockText(boolean isChecked) {
        // The view is looked up by id on every call instead of using the
        // doubleDesktopLockSecondLine field.
        TextView doubleDesktopLockSecondLine = (TextView) rootView.findViewById(R.id.double_desktop_lock_secondline);
        if (isChecked) {
            doubleDesktopLockSecondLine.setText(R.string.preference_desktop_lock_on);
        } else {
            doubleDesktopLockSecondLine.setText(R.string.preference_desktop_lock_off);
        }
    }

    protected void updateLunarCalendarLockText(boolean isChecked) {
        // Looked up by id on each call, then given the same on/off text used for fingerprint
        // unlock.
        TextView lunarCalendarLockSecondLine = (TextView) rootView.findViewById(R.id.lunar_calendar_lock_secondline);
        setLockStateText(lunarCalendarLockSecondLine, isChecked);
    }

    protected void updateSmartUpdateText(boolean isChecked) {
        // Looked up by id on each call instead of using the smartUpdateSecondLine field.
        TextView smartUpdateSecondLine = (TextView) rootView.findViewById(R.id.smart_update_secondline);
        if (isChecked) {
            smartUpdateSecondLine.setText(R.string.smart_update_second_line_open);
        } else {
            smartUpdateSecondLine.setText(R.string.smart_update_second_line_close);
        }

    }

    /**
     * Shared on/off text for the lunar, double-desktop-style and fingerprint rows. A null view is
     * ignored.
     */
    protected void setLockStateText(TextView textView, boolean isEnabled) {
        if (textView != null) {
            if (isEnabled) {
                textView.setText(R.string.preference_desktop_lock_on);
            } else {
                textView.setText(R.string.preference_desktop_lock_off);
            }
        }
    }

    @Override
    public void onNewStatusChanged(boolean isVisible) {
        // Message 20 carries the new-version visibility in arg1, and handleFragmentMessage applies it.
        sendMessageWithArgs(20, isVisible ? View.VISIBLE : View.GONE, 0);
    }

    @Override
    public void onNewFlagChanged(boolean isVisible) {
        // Message 10 carries the red dot's visibility in arg1, and handleFragmentMessage applies
        // it.
        sendMessageWithArgs(10, isVisible ? View.VISIBLE : View.GONE, 0);
    }

    protected void setRedDotVisibility(int visibility) {
        // Guarded because the callback can arrive before findViews has set the field or after the
        // view is gone.
        if (smartUpgradeRedDot != null) {
            smartUpgradeRedDot.setVisibility(visibility);
        }
    }

    @Override
    protected void handleFragmentMessage(Message msg) {
        // Both cases read the visibility that the listener callbacks packed into arg1. Other
        // message codes are ignored.
        switch (msg.what) {
            case 10:
                setRedDotVisibility(msg.arg1);
                break;
            case 20:
                setNewVersionVisibility(msg.arg1);
                break;
            default:
                break;
        }
    }

    protected void setNewVersionVisibility(int visibility) {
        // Guarded against a null field, since status callbacks can arrive outside the view's
        // lifetime.
        if (newVersionText != null) {
            newVersionText.setVisibility(visibility);
        }
    }

    private void onMorePicChanged(CompoundButton buttonView, boolean isChecked) {
        // The write runs on a worker. Only turning the option on also marks updates as opened once
        // and notifies the wallpaper consumer.
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
            @Override
            public void run() {
                Context context = activity.getApplicationContext();
                ServerSettingsPreference.setMpsv(context, isChecked);
                if (isChecked) {
                    MultiProcessPrefs.setWallpaperUpdateOpenedOnce(context, true);
                    notifyWallpaperChanged(context);
                }
            }
        });
    }

    protected void initNotificaAdSwitch() {
        Context context = getActivity().getApplicationContext();
        // The row stays in its layout state, with no listener, unless the server asks for the
        // switch and the stored server value equals 1. Only then is it made visible and wired.
        if (!ServerSettingsPreference.needShowNotificationAdSwitch(context)) {
            return;
        }
        boolean alive = ServerSettingsPreference.getNotificaAdEnabled(getActivity()) == 1;
        if (alive) {
            notificaAdSwitcherLayout.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        notificaAdSwitch.setChecked(notificaAdEnabled);
        notificaAdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new value is only forwarded to RomCrossActivityManager and kept in the
                // field. No local preference is written here.
                RomCrossActivityManager.getInstance().notifySettingNotificaAd(getActivity().getApplicationContext(), isChecked);
                notificaAdEnabled = isChecked;
            }
        });
        notificaAdSwitcherClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificaAdSwitch.setChecked(!notificaAdEnabled);
            }
        });
    }

    /**
     * Does not touch the switch; callers set it themselves. The order is opened-once record,
     * field, preference, sub-rows, then the guide animation.
     */
    protected void setWallpaperUpdateEnabled(boolean nextEnabled, Context context) {
        if (nextEnabled) {
            MultiProcessPrefs.setWallpaperUpdateOpenedOnce(context, true);
        }
        wallpaperUpdateEnabled = nextEnabled;
        UserSettingsPreference.setWallpaperUpdateState(context, nextEnabled);
        updateWallpaperSubViews(nextEnabled);
        animateWallpaperGuide(nextEnabled);
    }

    /**
     * Example: updates on and Wi-Fi-only on shows the Wi-Fi-only row and hides the picture-count
     * row. Updates off hides both, whatever the Wi-Fi-only state.
     */
    protected void updateOnlyWlanVisibility() {
        if (wallpaperUpdateEnabled == false) {
            onlyWlanLayout.setVisibility(View.GONE);
            selectPicNumberLayout.setVisibility(View.GONE);
        } else {
            onlyWlanLayout.setVisibility(View.VISIBLE);
            selectPicNumberLayout.setVisibility(View.VISIBLE);
        }
        if (onlyWlanEnabled == true) {
            selectPicNumberLayout.setVisibility(View.GONE);
        }
    }

    protected void onWallpaperUpdateClosed(final Context mContext) {
        // The callback is set before the reason screen is shown, so a submit always finds a
        // listener. Updates are turned off at once, and the callback restores them if the user
        // does not confirm.
        showCloseReasonDialog();
        activity.showFragment(reasonFragment);
        setWallpaperUpdateEnabled(false, mContext);
        // Closing also resets the stored point-update count to 0.
        MultiProcessPrefs.setNumberOfPointUpdateWallpaper(mContext, 0);
        notifyWallpaperChanged(mContext);
    }

    /**
     * Called from the switch listener after the permission check, so the switch is already
     * checked.
     */
    protected void enableWallpaperUpdate(Context context) {
        setWallpaperUpdateEnabled(true, context);
        notifyWallpaperChanged(context);
    }

    /**
     * Only the switch and its text lines are hidden. Their container and click row stay as the
     * layout defines them.
     */
    protected void hideLunarCalendarViews() {
        lunarCalendarLockSwitch.setVisibility(View.GONE);
        lunarCalendarLockFirstLine.setVisibility(View.GONE);
        lunarCalendarLockSecondLine.setVisibility(View.GONE);
    }

    protected void showCloseReasonDialog() {
        // One reason screen is reused across closes, and its callback is replaced on each call.
        if (reasonFragment == null) {
            reasonFragment = new CloseWallpaperUpdateReasonFragment();
        }
        reasonFragment.setCallback(new CloseWallpaperUpdateReasonFragment.ReasonSubmitListener() {
            @Override
            public void onReasonSubmit(boolean isClose, final Context mContext) {
                DebugLogUtil.d(tag, "  isClose " + isClose);
                // When the user backs out of closing, updates are turned on again and the consumer
                // is told. The switch itself is brought back in line on the next onResume.
                if (!isClose) {
                    setWallpaperUpdateEnabled(true, mContext);
                    notifyWallpaperChanged(mContext);
                }
            }
        });

    }

    protected void notifyDoubleDesktopChanged(Context context) {
        // Same host-or-RomCrossActivityManager choice as notifyWallpaperChanged, calling the
        // double-desktop lock method instead.
        if (KeyguardViewHostManager.getInstance() == null) {
            RomCrossActivityManager.getInstance().notifyDoubleDesktopLockDataChanged(context);
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager().notifyDoubleDesktopLockDataChanged(context);
        }
    }

    protected void setSelectPicNumberVisible(boolean onlyWlanChecked) {
        // Besides the container, the two text lines and the bar are shown, in case they were
        // hidden on their own.
        if (onlyWlanChecked) {
            selectPicNumberLayout.setVisibility(View.GONE);
        } else {
            selectPicNumberLayout.setVisibility(View.VISIBLE);
            selectPicNumberFirstLine.setVisibility(View.VISIBLE);
            selectPicNumberSecondLine.setVisibility(View.VISIBLE);
            selectedBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Goes through the keyguard host's unlock manager when one exists, or the RomCrossActivityManager when
     * none does. The same split is used for the lunar and double-desktop notifications.
     */
    protected void notifyWallpaperChanged(Context context) {
        if (KeyguardViewHostManager.getInstance() == null) {
            RomCrossActivityManager.getInstance().notifyUpdatePic(context);
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager().notifyUpdatePic(context);
        }
    }


    // Scroll 如果滚动到了小红点的位置，我们就会自动的表明这个小红点不要显示
    @Override
    public void onScrolled(int oldx, int oldy) {
        // Once the red dot scrolls into view it counts as seen: flag callbacks stop and its
        // visible state is cleared. Unlike onPause, the new flag in RedDotManager is not cleared
        // here.
        if (isViewVisibleOnScreen(smartUpgradeRedDot)) {
            removeKeyguardListener();
            addScrollListener();
            MultiProcessPrefs.setSmartUpgradeVisible(activity.getApplicationContext(), false);
        }


    }

    //动画执行和播放的地方
    protected void animateWallpaperGuide(boolean enabled) {
        // Enabling hides the guide and disabling shows it, keeping it on only while updates are
        // off.
        if (enabled) {
            hideWallpaperGuide();
        } else {
            showWallpaperGuide();
        }
    }


    protected void showWallpaperGuide() {
        // Never shown while updates are on. This also covers the call from onCreateView when the
        // saved state is on.
        if (wallpaperUpdateEnabled) {
            return;
        }
        // The guide is made visible right away, so it takes its place before the delayed animation
        // starts.
        wallpaperUpdateGuide.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        Animation anim = new AlphaAnimation(0, 1);
        anim.setDuration(500);
        set.addAnimation(anim);
        if (SystemUtils.isRtl()) {
            // It grows from zero, pivoting on its bottom edge near the end side: 90 percent of its
            // width for left-to-right and 10 percent for right-to-left.
            anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 1);
        } else {
            anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 1);

        }
        anim.setDuration(500);
        set.addAnimation(anim);
        set.setInterpolator(new OvershootInterpolator(1.2f));
        // Waits 700 ms, then fades and scales in over 500 ms with a slight overshoot.
        set.setStartOffset(700);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                wallpaperUpdateGuide.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        wallpaperUpdateGuide.startAnimation(set);
    }

    protected void hideWallpaperGuide() {
        // Does nothing unless the guide is visible, so a second hide does not replay the
        // animation.
        if (wallpaperUpdateGuide.getVisibility() == View.VISIBLE) {
            AnimationSet set = new AnimationSet(true);
            Animation anim = new AlphaAnimation(1, 0);
            anim.setDuration(500);
            set.addAnimation(anim);
            if (SystemUtils.isRtl()) {
                anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 1);
            } else {
                anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 1);

            }
            anim.setDuration(500);
            set.addAnimation(anim);
            set.setInterpolator(new OvershootInterpolator());
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE, so the guide keeps its space and the layout does
                    // not jump.
                    wallpaperUpdateGuide.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            wallpaperUpdateGuide.startAnimation(set);
        }
    }

    /**
     * Helpers for subclass getSettingViews. They add views only under the same conditions that
     * make them visible, so hidden rows are not animated into view.
     */
    protected void collectWallpaperViews(ArrayList<View> views) {
        if (wallpaperUpdateEnabled) {
            collectOnlyWlanViews(views);
            collectSelectPicViews(views);
        }
    }

    protected void collectSelectPicViews(ArrayList<View> views) {
        // Matches setSelectPicNumberVisible: the picture-count views appear only while Wi-Fi-only
        // is off.
        if (onlyWlanEnabled == false) {
            views.add(selectPicNumberFirstLine);
            views.add(selectPicNumberSecondLine);
            views.add(selectedBar);
        }
    }

    protected void collectOnlyWlanViews(ArrayList<View> views) {
        views.add(onlyWlanFirstLine);
        views.add(onlyWlanSwitch);
        views.add(onlyWlanSecondLine);
    }

    /**
     * Uses the same check as updateMorePicVisibility. needDivider lets the caller leave out the
     * divider when it is already listed.
     */
    protected void collectMorePicViews(ArrayList<View> views, boolean needDivider) {
        if (isMorePicSupported() == true) {
            if (needDivider) {
                views.add(rootView.findViewById(R.id.setting_divider_wlan_more));
            }
            views.add(rootView.findViewById(R.id.more_pic_oneday_firstline));
            views.add(rootView.findViewById(R.id.settings_switch_more_pic_oneday));
            views.add(rootView.findViewById(R.id.more_pic_oneday_secondline));
        }
    }

    /**
     * Both fields are non-null only when areaFileExists was true at initWallpaperArea, the same
     * check used here.
     */
    protected void collectAreaViews(ArrayList<View> views) {
        if (areaFileExists) {
            views.add(wallpaperAreaLayout);
            views.add(settingAreaDivider);
        }
    }

    /**
     * Only adds the lunar views when the region features are on, matching initWallpaperSection,
     * which hides them otherwise.
     */
    protected void collectLockViews(ArrayList<View> views) {
        if (supportsSmartFeatures) {
            collectLunarCalendarViews(views);
        }
    }

    protected void collectLunarCalendarViews(ArrayList<View> views) {
        views.add(lunarCalendarLockFirstLine);
        views.add(lunarCalendarLockSwitch);
        views.add(lunarCalendarLockSecondLine);
    }

    /**
     * Width and height in pixels from the resources' display metrics.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenwidth = dm.widthPixels;
        int screenhigh = dm.heightPixels;
        return new Point(screenwidth, screenhigh);
    }

    /**
     * getLocalVisibleRect replaces rect with the view's visible part, so the result is true when
     * any part of the view is not clipped by its parents or the window.
     */
    public boolean isViewVisibleOnScreen(View view) {
        int x = getScreenSize(activity.getApplicationContext()).x;
        int y = getScreenSize(activity.getApplicationContext()).y;
        Rect rect = new Rect(0, 0, x, y); //屏幕的坐标
        boolean visible = view.getLocalVisibleRect(rect); //获取View可见坐标
        if (visible) {
            return true;
        }
        return false;
    }

}
