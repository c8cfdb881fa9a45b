/*
 * Runs a lock screen inside a host process and connects it to the app's other processes. The
 * constructor records the static instance and then, through setupManager, builds the view host and
 * the wallpaper manager. It registers one ContentObserver per settings-provider URI, so a write
 * from another process can trigger a dismiss, a download change, a toast or a settings refresh
 * here. Unlock, lock and notification requests go to a local NotificationHelper, a reflection
 * delegate or plain Runnables, depending on which is set. Each time a wallpaper is shown or
 * hidden, exposure statistics are reported. A main-looper Handler carries work that must reach the
 * UI thread.
 */
package com.pritevik.navi.keyguard;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.TimeBucketStatisticsPolicy;
import com.pritevik.storylocker.analysis.UmParams;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.data.NavilSettingsBase;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.eventmanager.EventManager;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.unlock.UserUnLockedListener;
import com.pritevik.storylocker.util.ReflectionUtils;
import com.android.internal.widget.LockPatternUtils;
import com.pritevik.navi.keyguard.appactive.AppActivePresenter;
import com.pritevik.navi.keyguard.headsup.CustomHeadsUpQueue;
import com.pritevik.navi.keyguard.alarm.AlarmControlManager;
import com.pritevik.navi.keyguard.category.CategoryBaseActivity;
import com.pritevik.navi.keyguard.details.BrowserActivity;
import com.pritevik.navi.keyguard.details.DetailActivity;
import com.pritevik.navi.keyguard.details.DetailFavouriteHelper;
import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.navi.keyguard.shunwansdk.ShunwanSdkReceiver;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.FullscreenController;
import com.pritevik.navi.keyguard.ui.RedDotManager;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.ui.KeyguardUiState;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.smart.system.download.SmartDownload;
import com.umeng.collection.UmengManager;

import com.pritevik.navi.keyguard.caption.CaptionLinkManager;


import com.pritevik.navi.keyguard.settings2.DoubleTapSettings;




import com.pritevik.navi.keyguard.provider.SettingProvider;
import com.pritevik.navi.keyguard.provider.SettingHelper;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.socialize.ShareHelper;

import com.pritevik.storylocker.restart.RestartManager;

import com.pritevik.navi.keyguard.download.ExposureCounter;

import com.pritevik.navi.keyguard.appmanage.KeyguardCoveredCheckManager;

import com.pritevik.navi.keyguard.pressure.AsyncIoUtils;
import com.pritevik.navi.keyguard.pressure.TouchPressureManager;

import com.pritevik.navi.keyguard.contrast.RomNotifier;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.contrast.RomDataInitManager;

import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.navi.keyguard.util.NotificationChannelUtils;

/**
 * Every construction overwrites the static instance, and the static initialized and
 * useLocalNotification flags are shared by all constructions, so one live manager per process is
 * assumed.
 */
public class KeyguardViewHostManager {

    private static final String TAG = "HK_KeyguardViewHostManager";

    /**
     * Assigned in initialize. Methods that use it without a check, such as isCrystalBallReady,
     * onScreenTurnedOff and setTouchEnable, need setupManager to have reached that step.
     */
    private KeyguardWallpaperManager wallpaperManager;

    /**
     * Delegates to the wallpaper list view's own readiness, so the list view must already exist.
     */
    public boolean isCrystalBallReady() {
        return wallpaperManager.getListView().isReady();
    }

    /**
     * Created in initialize from appContext and handed to wallpaperManager.init. getHKView returns
     * it as a plain View.
     */
    private KeyguardViewHost keyguardViewHost;

    /**
     * Set by show and cleared by hide. The dismiss, lock-by-other-app and unlock observers read it
     * to decide whether to act.
     */
    private boolean keyguardShowing = false;
    /**
     * Read through isDismissing, which feeds canShowWallpaper and isShowingAndNotDismissing.
     */
    private boolean dismissing = false;

    /**
     * Written by setLockKeyguard. In local lock mode, true makes isUnlockAllowed return false.
     */
    private boolean alternateLock = false;
    private Context appContext;
    /**
     * Static, so it outlives any one manager. It becomes true only once the KEYGUARD_INIT worker
     * has run on the worker pool.
     */
    private static boolean initialized;
    /**
     * When true, notifications go through NotificationHelper in this process rather than through
     * the delegate or the remote Runnables, and reportWallpaperShown takes its keyguard flag from
     * the helper.
     */
    private static boolean useLocalNotification;
    private static KeyguardViewHostManager instance;
    /**
     * The last count given to onNotificationCountChanged. It is stored even when fullscreen skips
     * everything else.
     */
    private int notiCount = 0;
    private Context hostContext;
    private boolean wallpaperVisible = false;
    private int lockState = 0;
    /**
     * Filled on first use by getCrossActivityManager.
     */
    private RomNotifier unlockManager;
    /**
     * Created in initialize. getSecurityType returns 0 while it is still null.
     */
    private LockPatternUtils lockPatternUtils = null;

    /**
     * Run by notifySystemUICancelDismissAction before every dismiss that does not go through the
     * reflection delegate.
     */
    private Runnable cancelDismissAction = null;
    /**
     * The single pending action. dismissWithAnim and setOnDismissAction replace it without running
     * the old one. unlock runs it once, and resetDismissAction drops it.
     */
    private DismissAction dismissAction = null;
    /**
     * Every observer here is built with a null Handler, so Android calls onChange directly on the
     * notifying thread, usually a binder thread. Observers that touch views therefore post their
     * work to the main-looper handler.
     */
    ContentObserver categorySelectObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            DebugLogUtil.d(TAG, "notifyCategoryNewSelectObserver---" + selfChange);
            RequestWallpaper.getInstance(appContext).dealWithCategoryDestroy();
        }
    };
    ContentObserver dataChangeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.e(TAG, "notifyDataChangeObserver---" + selfChange);
            // Runs the same asynchronous wallpaper refresh that setupManager starts once setup
            // succeeds.
            getKeyguardWallpaperManager().refreshAsync(true, false);
        }
    };
    ContentObserver updatePicObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.e(TAG, "updatePicObserver---" + selfChange);
            // The preference is read again on every change. When it is off, the global interrupt
            // flag is set first, and then RequestWallpaper stops downloading.
            if (UserSettingsPreference.getWallpaperUpdateState(appContext)) {
                RequestWallpaper.getInstance(appContext).startAutoDownload();
                DebugLogUtil.d(TAG, "updatePicObserver --- registerData() start auto task...");
            } else {
                NetWorkUtils.setInterruptDownload(true);
                RequestWallpaper.getInstance(appContext).stopDownload();
                DebugLogUtil.d(TAG, "updatePicObserver --- shut down all task...");
            }
        }
    };

    ContentObserver updatePicAreaObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.e(TAG, "updatePicAreaObserver---" + selfChange);
            // The stored category update date is reset to 0. Downloads are then stopped before
            // auto download starts again, so the restart begins from a stopped state.
            NavilSettingsBase.setUpdateCategoryDate(appContext, 0);
            RequestWallpaper.getInstance(appContext).stopDownload();
            RequestWallpaper.getInstance(appContext).startAutoDownload();
            Log.e(TAG, "updatePicAreaObserver---blue" + selfChange);
        }
    };

    ContentObserver installApkObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            DebugLogUtil.d("KeyguardUpdateManager", "mInstallApkObserver---" + selfChange);
            // Any change on the install URI runs the post-install task of PackageAddManager.
            PackageAddManager.runPostInstallTask();
        }
    };
    ContentObserver downloadCompleteObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "updateDownloadCompleteStatusObserver---" + selfChange);
            // Same effect as nextRefreshObserver: the next wallpaper list refresh is flagged to
            // load from the database.
            getKeyguardWallpaperManager().markNextRefreshFromDb();
        }
    };

    ContentObserver pushDownloadObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "mDownloadWallpaperByPushObserver---" + selfChange);
            RequestWallpaper.getInstance(appContext).startPushDownload();
        }
    };
    ContentObserver lockPicObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.e(TAG, "lockPicObserver---" + selfChange);
            // Asks the wallpaper manager to apply the fixed wallpaper chosen in the settings.
            getKeyguardWallpaperManager().setFixedWallpaper();
        }
    };

    ContentObserver secureSettingObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // The setting is read on the observer's thread, and only the UIController call is
            // posted to the main thread.
            final boolean enabled = SettingHelper.isSecureSettingEnabled(appContext);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    UIController.getInstance().setSecureSettingEnabled(enabled);
                }
            });
        }
    };

    ContentObserver lockScreenStateObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            updateLockScreenState();
        }
    };

    ContentObserver dismissKeyguardObserver = new ContentObserver(null) {
        // A Handler of its own on the main looper, used only for the delayed dismiss below.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        @Override
        public void onChange(boolean selfChange) {
            Log.e(TAG, "dismissKeyguardObserver---isSecure()=" + isSecure());
            // The change is ignored unless the lock screen is showing. A secure keyguard waits 50
            // ms on the main looper; otherwise the dismiss runs at once, on the observer's thread.
            if (keyguardShowing) {
                if (isSecure()) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissKeyguard();
                        }
                    }, 50L);
                } else {
                    dismissKeyguard();
                }
            }
        }
    };
    ContentObserver lockByOtherAppObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.e(TAG, "lockKeyguardByOtherAppObserver---" + selfChange);
            // Acts only while the lock screen is hidden; a change that arrives while it shows is
            // dropped.
            if (keyguardShowing) return;
            lockKeyguardByOtherAppRunnable();
        }
    };

    /**
     * When showing, it dismisses with an empty action and the wallpaper animation. Otherwise it
     * hands the request to ShareHelper.
     */
    ContentObserver unlockObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            if (keyguardShowing) {
                dismissKeyguardWithAction(new DismissAction() {
                    @Override
                    public boolean onDismiss() {
                        // Returning false here has no effect on the dismiss, because unlock
                        // ignores the value that onDismiss returns.
                        return false;
                    }
                }, false);
            } else {
                ShareHelper.shareWebpage(appContext);
            }
        }
    };

    ContentObserver redDotObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.e(TAG, "updateRedDotObserver---" + selfChange);
            RedDotManager.getInstance(appContext).refresh();
        }
    };

    ContentObserver dismissRedDotObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Unlike dismissKeyguardObserver, this one dismisses without checking keyguardShowing
            // and without any delay.
            dismissKeyguard();
            Log.e(TAG, "updateRedDotObserver---" + selfChange);
        }
    };

    ContentObserver instantAppObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            DebugLogUtil.d(TAG, "instantappObserver, onChange, selfChange: " + selfChange);
            // The covered check and the unlock request run on a new thread, not the observer's
            // thread. An exception there is logged and goes no further.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isNotCovered = KeyguardCoveredCheckManager.getInstance(appContext).isKeyguardInactive();
                        DebugLogUtil.d(TAG, "instantapp, isNotCovered: " + isNotCovered);
                        if (isNotCovered) {
                            RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(appContext);
                        }
                    } catch (Exception e) {
                        DebugLogUtil.e(TAG, "instantappObserver unlock exception.", e);
                    }
                }
            }).start();
        }
    };

    ContentObserver doubleClickObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            DebugLogUtil.d(TAG, "doubleClickLockedObserver---------");
            DoubleTapSettings.getInstance().refreshDoubleTapState(appContext);
        }
    };

    ContentObserver moreSwitchObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // The "more" downloads are stopped for any mpsv value other than 1. When the value is
            // 1, downloads are left as they are.
            int mpsv = ServerSettingsPreference.getMpsv(appContext);
            DebugLogUtil.d(TAG, "moreSwitchChangeObserver---------    " + mpsv);
            if (1 != mpsv) {
                RequestWallpaper.getInstance(appContext).stopMoreDownload();
            }
        }
    };
    ContentObserver nextRefreshObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            DebugLogUtil.d(TAG, "nextRefreshWallpaperListObserver---------");
            getKeyguardWallpaperManager().markNextRefreshFromDb();
        }
    };

    ContentObserver showToastObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // The text is read on the observer's thread, and the toast itself is shown on the main
            // thread.
            final String tip = SettingHelper.getToastText(appContext);
            DebugLogUtil.d(TAG, "showToastObserver---------" + tip);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    KeyguardToast.show(appContext, tip);
                }
            });
        }
    };

    ContentObserver fpUnlockStateObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // The preference is read here, and the page update in setFingerPrintEnabled is posted
            // to the main thread because it touches views.
            final boolean enabled = UserSettingsPreference.getFpUnlockState(appContext);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    setFingerPrintEnabled(enabled);
                }
            });
        }
    };

    ContentObserver pushRestartObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // The whole body, including the preference read, runs on the main thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    boolean getPushSwitch = AppMultiProcessPreferenceBase.getBaseParamsPushRestart(appContext);
                    DebugLogUtil.d("qiaopc", "getBaseParamsPushRestart->" + getPushSwitch);
                    // A push that asks for a restart schedules one, as a version change does.
                    if (getPushSwitch) {
                        // Schedules from the current time with a delay of 1000 × 60 × 5 = 300,000
                        // ms, which is five minutes.
                        RestartManager.sendSchedule(appContext, System.currentTimeMillis(), 1000L * 60 * 5);
                    }
                }
            });
        }
    };

    UserUnLockedListener userUnLockedListener = new UserUnLockedListener() {};

    /**
     * Lives on the main looper. Message 3 calls notifyHomeShown, message 100 carries the
     * force-touch support result, and message 101 carries the status-bar expand flag.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    notifyHomeShown();
                    break;
                case 100:
                    onForceTouchMessage(msg);
                    break;
                case 101:
                    Object obj = msg.obj;
                    // Message 101 must carry a Boolean. Any other obj, including null, is logged
                    // and dropped.
                    if (!(obj instanceof Boolean)) {
                        DebugLogUtil.e(TAG, "storylocker !(obj instanceof Boolean), break;");
                        break;
                    }
                    Boolean enabled = (Boolean) obj;
                    setStatusBarExpandDisabled(enabled);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Chooses the answer in isUnlockAllowed: alternateLock when true, AmigoKeyguardUtils
     * otherwise.
     */
    private boolean useLocalLockMode = false;
    private boolean defaultEnabled = true;
    private boolean dismissEnabled = true;
    /**
     * Read by isSecure. When it is true, dismissKeyguardObserver waits 50 ms before it dismisses.
     */
    private boolean keyguardSecure = false;

    /**
     * Each of these Runnables is run only when it is non-null, so leaving one null turns its entry
     * point into a call that only logs.
     */
    private Runnable remoteHideNotification = null;
    private Runnable clearAllNotifications = null;
    private Runnable remoteShowNotification = null;
    private Runnable unlockRunnable = null;
    private Runnable lockRunnable = null;
    private Runnable doubleClickRunnable = null;
    private Runnable lockByOtherAppRunnable = null;
    private Runnable faceRecogInterruptedRunnable = null;
    private Runnable dismissRunnable = null;
    private Runnable cancelRunnable = null;
    private Runnable notifyRunnable;
    private Runnable homeRunnable;
    private Runnable launchCameraRunnable;

    /**
     * Starts the chain obtainStatusExpandSwitchStatus, then message 101 on the handler, then
     * setStatusBarExpandDisabled, then this listener.
     */
    ContentObserver statusBarExpandObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            obtainStatusExpandSwitchStatus();
        }
    };

    /**
     * While this is null, each status-bar expand change is logged and dropped.
     */
    private CompoundButton.OnCheckedChangeListener statusBarExpandListener = null;

    /**
     * Passed together with statusCode to a StatusListener at the moment it is registered.
     */
    private boolean keyguardSwitchEnabled = false;
    /**
     * Bit 0 is tested by isStatusFlagSet; getStatusFlags returns the whole value.
     */
    private int statusCode;

    /**
     * When set, every dismiss is routed through its "dismissWithAction" call on the main thread,
     * and unlock dismisses the keyguard before it runs the unlock Runnable.
     */
    private ReflectionUtils.ReflectionDelegate reflectionDelegate;
    private StatusListener statusListener;
    public static interface StatusListener {
        public void onStatusChanged(boolean enabled, int flags);
    }

    /**
     * The static instance is set before setup, so it refers to this object even when setupManager
     * catches an exception and returns early.
     */
    public KeyguardViewHostManager(Context context) {
        setInstance();
        setupManager(new SystemUIProcessKeyguardApplication(context));
    }

    public Runnable getNotifyRunnable() {
        return notifyRunnable;
    }


    /**
     * Example: defaults enabled, showing, not in local mode, restricted input reported true, not
     * dismissing and no bouncer gives true. With everything else the same, a showing bouncer gives
     * false.
     */
    public boolean canShowWallpaper() {
        boolean canShowWhenDismiss = isUnlockAllowed();
        boolean isDismissing = isDismissing();
        boolean isBouncerShowing = isBouncerShowing();

        return canShowWhenDismiss && !isDismissing && !isBouncerShowing;
    }

    /**
     * False unless both enabled and showing. In local lock mode the answer comes from
     * alternateLock; otherwise it comes from AmigoKeyguardUtils.
     */
    public boolean isUnlockAllowed() {
        boolean enabled = isDefaultEnabled();
        boolean showing = isShowing();
        if (enabled && showing) {
            return useLocalLockMode ? !alternateLock : AmigoKeyguardUtils.isInKeyguardRestrictedInput(appContext);
        }
        return false;
    }

    public boolean isDismissing() {
        return dismissing;
    }

    /**
     * True only when the host exists and reports the keyguard showing. showKeyguardNotification
     * uses this as its gate.
     */
    public boolean isAmigoHostYAtHomePostion() {
        return keyguardViewHost != null && keyguardViewHost.isKeyguardShowing();
    }

    public boolean isBouncerShowing() {
        return keyguardViewHost != null && keyguardViewHost.isBouncerShowing();
    }

    public boolean isShowing() {
        return keyguardShowing;
    }

    /** The system UI shows the lock screen: the views hear it through KeyguardUpdateMonitor. */
    public void show(Bundle options) {
        keyguardShowing = true;
        KeyguardUiState.update(appContext, KeyguardWallpaperManager.getCurrentWallpaper());
        KeyguardUpdateMonitor.getInstance().notifyShow(options);
    }

    /** The system UI hides the lock screen. */
    public void hide() {
        keyguardShowing = false;
        KeyguardUpdateMonitor.getInstance().notifyHide();
    }

    /** The screen goes off over the lock screen: it picks again what shows at the next screen on. */
    public void onScreenTurnedOff() {
        KeyguardUpdateMonitor.getInstance().notifyScreenTurnedOff();
        wallpaperManager.onKeyguardLockedRelease();
    }

    public void onScreenTurnedOn() {
        KeyguardUpdateMonitor.getInstance().notifyScreenTurnedOn();
    }

    public boolean isShowingAndNotDismissing() {
        // False while hidden, and false while a dismiss is under way even though the lock screen
        // still shows.
        return keyguardShowing && !isDismissing();
    }

    public boolean isLocalLockMode() {
        return useLocalLockMode;
    }

    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    public boolean isDismissEnabled() {
        return dismissEnabled;
    }

    public boolean isSecure() {
        return keyguardSecure;
    }

    /**
     * Tests bit 0 only. For example, statusCode 3 gives true and statusCode 2 gives false.
     */
    public boolean isStatusFlagSet() {
        return (statusCode & 1) != 0;
    }

    /**
     * The first match wins: system UI notifications, then local, then the reflection delegate,
     * then the remote Runnable. If none applies, nothing happens. The system UI branch needs
     * getAmigoKeyguardPageView to return a page.
     */
    public void hideKeyguardNotification() {
        if (systemUiNotifications) {
            getAmigoKeyguardPageView().dismissNotifications(true);

            Log.d(TAG, "removeAllNotifications -- invoke systemui");
        } else {
            if (useLocalNotification) {
                Log.d(TAG, "hideKeyguardNotification -- invoke local");
                hideLocalNotification();
            } else if (reflectionDelegate != null) {
                Log.d(TAG, "hideKeyguardNotification: delegate invoke");
                reflectionDelegate.invoke("hideKeyguardNotification", null, null);
            } else if (remoteHideNotification != null) {
                Log.d(TAG, "hideKeyguardNotification -- invoke remote");
                remoteHideNotification.run();
            }
        }
    }

    public void showKeyguardNotification() {
        // Nothing is shown unless the host reports the keyguard showing. Unlike hide, this path
        // has no delegate branch.
        if (!isAmigoHostYAtHomePostion()) {
            Log.d(TAG, "showKeyguardNotification -- not at home");
            return;
        }

        if (useLocalNotification) {
            Log.d(TAG, "showKeyguardNotification -- invoke local");
            showLocalNotification();
        } else if (remoteShowNotification != null) {
            Log.d(TAG, "showKeyguardNotification -- invoke remote");
            remoteShowNotification.run();
        }
    }

    /**
     * With a reflection delegate, the keyguard is dismissed before the unlock runnable runs; the
     * dismiss action set for this unlock runs once, after it. KeyguardCoveredCheckManager hears of
     * the unlock in every case, even when no runnable is set.
     */
    public void unlock() {
        Log.d(TAG, "doUnlock--" + (unlockRunnable != null));
        if (reflectionDelegate != null) dismissKeyguard();
        if (unlockRunnable != null) {
            unlockRunnable.run();
        }
        if (dismissAction != null) {
            // The field is cleared before onDismiss runs, so an action that sets a new dismiss
            // action keeps it, and a re-entrant unlock cannot run the same action twice.
            DismissAction action = dismissAction;
            dismissAction = null;
            action.onDismiss();
        }

        KeyguardCoveredCheckManager.getInstance(appContext).onUnlock();
    }

    public void lock() {
        Log.d(TAG, "doLock--" + (lockRunnable != null));
        Log.d(TAG, "doLock--" + defaultEnabled);
        if (lockRunnable != null) {
            lockRunnable.run();
        }
        // The covered-check manager hears of every lock, whether or not a lock Runnable is set.
        KeyguardCoveredCheckManager.getInstance(appContext).onLock();
    }

    public void interruptFaceRecog() {
        Log.d(TAG, "mFaceRecogInterruptedRunnable--" + (faceRecogInterruptedRunnable != null));
        if (faceRecogInterruptedRunnable != null) {
            faceRecogInterruptedRunnable.run();
        }
    }

    public void lockKeyguardByOtherAppRunnable() {
        Log.d(TAG, "lockKeyguardByOtherAppRunnable--" + (lockByOtherAppRunnable != null));
        if (lockByOtherAppRunnable != null) {
            lockByOtherAppRunnable.run();
        }
    }

    public void sendDoubleClick() {
        Log.d(TAG, "mDoubleClickRunnable--" + (doubleClickRunnable != null));
        if (doubleClickRunnable != null) {
            doubleClickRunnable.run();
        }
    }

    /**
     * May still be false just after the constructor returns, because the flag is set on a pool
     * worker.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static KeyguardViewHostManager getInstance() {
        // Null until a manager has been constructed; after that, the most recent one.
        return instance;
    }

    public Context getSystemUIContxt() {
        return hostContext;
    }

    private void showLocalNotification() {
        NotificationHelper.getInstance(appContext).show();
    }

    /**
     * A guide appears only when there is a current wallpaper, the list is non-empty and the
     * wallpaper is found in it. An index of -1 means it was not found, and then nothing is shown.
     */
    private void notifyNewWallpaper() {
        Wallpaper curWallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        WallpaperList wallpaperList = wallpaperManager.getWallpaperList();
        if (curWallpaper == null || wallpaperList == null || wallpaperList.size() <= 0) {
            return;
        }
        int currentWallpaperIndex = wallpaperManager.indexOfWallpaperById(curWallpaper, wallpaperList);
        if (currentWallpaperIndex != -1) {
            Guide.showNotExposeWallpaperGuide(appContext, wallpaperList, currentWallpaperIndex, getKeyguardWallpaperManager());
        }
    }

    private void reportWallpaperShown(boolean isFromUiHandler, int action) {
        // With local notifications the flag says whether NotificationHelper is showing. Otherwise
        // it is the caller's isFromUiHandler.
        boolean showOnKeyguard = useLocalNotification ? isLocalNotificationEnabled() : isFromUiHandler;
        Wallpaper myWallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        // These two time-bucket calls run even when the current wallpaper is null; every report
        // after them needs a wallpaper.
        TimeBucketStatisticsPolicy.onWallpaperShown(appContext, showOnKeyguard, myWallpaper, true);
        TimeBucketStatisticsPolicy.statisticsWallpaperShown(appContext, action, myWallpaper, -1);
        if (myWallpaper != null) {
            // The global show counter and the wallpaper's own exposure count each go up by 1 for
            // each report.
            ExposureCounter.incrementShowCount();
            myWallpaper.setIsExposure(true);
            myWallpaper.increaseExposureCount(1);
            HKAgent.onEventByHourToImage(appContext, myWallpaper, 21);
            HKAgent.onEventIMGShow(appContext, myWallpaper);
            UmengManager.onEvent(appContext, "img_show",
                    new UmParams().append("from", myWallpaper.getImgSource())
                            .build());
            TimeBucketStatisticsPolicy.statisticsZookingWallShown(appContext, myWallpaper, action);
            CrystalBall crystalBall = myWallpaper.getCrystalBallHolder().getCurrentPrimaryCrystalBall();
            // Crystal ball events are sent only when the wallpaper has a current primary crystal
            // ball.
            if (crystalBall != null) {
                HKAgent.onEventByTimeToCrystalBall(appContext, crystalBall.getId(), myWallpaper.getImgId(),
                        myWallpaper.getTypeId(), 500);
                UmengManager.onEvent(appContext, "crystal_ball_show",
                        new UmParams().append("cid", crystalBall.getId()).build());
            }
            AmigoKeyguardPage keyguardPage = getAmigoKeyguardPageView();
            // All three bottom-area crystal balls report a show, but only when a page exists.
            if (keyguardPage != null) {
                keyguardPage.getmBottomArea().getBottomAreaCrystalBall3().reportShow();
                keyguardPage.getmBottomArea().getBottomAreaCrystalBall2().reportShow();
                keyguardPage.getmBottomArea().getBottomAreaCrystalBall().reportShow();
            }

            DetailOpenApp detailOpenApp = myWallpaper.getDetailAppOpen();
            // The broadcast is sent only when the detail app's URL type equals "4". The URL serves
            // as the ad id and the image id as the position extra.
            if (detailOpenApp != null && "4".equals(detailOpenApp.getUrlType())) {
                DebugLogUtil.d(TAG, "shunwan->Expose:" + myWallpaper.getDetailOpenMode());
                //闪玩曝光上报
                sendShunwanExposeBroadcast(myWallpaper.getDetailAppOpen().getUrl(), myWallpaper.getImgId());
            }

            DebugLogUtil.d(TAG, "statisticsOnWallpaperShowntrue");

        }
    }

    private void reportWallpaperHidden(int action) {
        DebugLogUtil.d(TAG, "onWallpaperNotShown");
        // The wallpaper manager is paused before the hidden statistics are reported.
        wallpaperManager.onKeyguardPaused();
        Wallpaper curWallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        TimeBucketStatisticsPolicy.onWallpaperNotShown(appContext, curWallpaper);
        EventManager.getInstance(appContext).onWallpaperNotShown(appContext, curWallpaper);
        TimeBucketStatisticsPolicy.statisticsZookingWallHidden(appContext, curWallpaper, action);
    }

    private boolean isLocalNotificationEnabled() {
        return NotificationHelper.getInstance(appContext).isShowing();
    }

    private void hideLocalNotification() {
        NotificationHelper.getInstance(appContext).hide();
    }

    /** The lock screen hears each change that the other processes write through the settings provider. */
    private void registerSettingObservers() {
        // Each URI is registered with notifyForDescendants false, so only a change on that exact
        // URI calls its observer.
        ContentResolver resolver = appContext.getContentResolver();
        resolver.registerContentObserver(SettingProvider.categoryNewSelectUri, false, categorySelectObserver);
        resolver.registerContentObserver(SettingProvider.notifyDataChangeUri, false, dataChangeObserver);
        resolver.registerContentObserver(SettingProvider.updatePicUri, false, updatePicObserver);
        resolver.registerContentObserver(SettingProvider.updatePicAreaUri, false, updatePicAreaObserver);
        resolver.registerContentObserver(SettingProvider.installApkUri, false, installApkObserver);
        resolver.registerContentObserver(SettingProvider.updateDownloadCompleteStatusUri, false, downloadCompleteObserver);
        resolver.registerContentObserver(SettingProvider.downloadWallpaperByPushUri, false, pushDownloadObserver);
        resolver.registerContentObserver(SettingProvider.updateLockPicUri, false, lockPicObserver);
        resolver.registerContentObserver(SettingProvider.dismissKeyguardUri, false, dismissKeyguardObserver);
        resolver.registerContentObserver(SettingProvider.lockKeyguardByOtherAppUri, false, lockByOtherAppObserver);
        resolver.registerContentObserver(SettingProvider.unlockToShareUri, false, unlockObserver);
        resolver.registerContentObserver(SettingProvider.updateRedDotStatusUri, false, redDotObserver);
        resolver.registerContentObserver(SettingProvider.ifNeedUnlockUri, false, dismissRedDotObserver);
        resolver.registerContentObserver(SettingProvider.instantAppUnlockUri, false, instantAppObserver);
        resolver.registerContentObserver(SettingProvider.doubleLockUri, false, doubleClickObserver);
        resolver.registerContentObserver(SettingProvider.moreSwitchChangeUri, false, moreSwitchObserver);
        resolver.registerContentObserver(SettingProvider.nextRefreshWallpaperListUri, false, nextRefreshObserver);
        resolver.registerContentObserver(SettingProvider.showToastUri, false, showToastObserver);
        resolver.registerContentObserver(SettingProvider.fpUnlockUri, false, fpUnlockStateObserver);
        resolver.registerContentObserver(SettingProvider.basePushParamsUri, false, pushRestartObserver);
        resolver.registerContentObserver(SettingProvider.settingStatusbarDisableExpandUri, false, statusBarExpandObserver);
        resolver.registerContentObserver(SettingProvider.secureSettingUri, false, secureSettingObserver);
        resolver.registerContentObserver(SettingProvider.lockScreenStateUri, false, lockScreenStateObserver);
    }

    private void startKeyguardInit() {
        // The pool worker only raises the static initialized flag; isInitialized shows whether it
        // has run yet.
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker("KEYGUARD_INIT") {
            @Override
            public void runTask() {
                initialized = true;
            }
        });
    }

    private void initialize(Context context) {
        // appContext must be set first, because the observers registered next and the helpers
        // below all read it.
        appContext = context;
        registerSettingObservers();
        // the detail page's favourite button broadcasts to this process
        DetailFavouriteHelper.register(context);
        Global.init(context);
        SmartDownload.setApplicationContext(context);
        AsyncIoUtils.init(appContext);
        DebugLogUtil.setVersionName(appContext);
        RomDataInitManager.getInstance(appContext).init();
        // The host is built before wallpaperManager.init because init receives it.
        keyguardViewHost = new KeyguardViewHost(appContext);
        wallpaperManager = new KeyguardWallpaperManager();
        wallpaperManager.init(appContext, keyguardViewHost);
        // the force touch support result comes back as message 100
        TouchPressureManager.queryFeatureSwitch(handler.obtainMessage(100));
        // Needed by getSecurityType, which returns 0 until this exists.
        lockPatternUtils = new LockPatternUtils(appContext);
        NotificationChannelUtils.createDefaultNotificationChannel(context);
        // apps installed for activation are notified here, their heads-up shown over the lock screen
        AppActivePresenter.getInstance(context).registerObserver();
        // The heads-up queue registers its receiver last, after the notification channel has been
        // created.
        CustomHeadsUpQueue.getInstance(context).registerReceiver();
    }

    private boolean fingerPrintEnabled;

    private boolean forceTouchSupported = false;

    private boolean systemUiNotifications = false;
    public boolean isSystemUiNotifications() {
        return systemUiNotifications;
    }

    public boolean isWallpaperShown() {
        return wallpaperVisible;
    }

    public int getNotiShownCount() {
        return notiCount;
    }

    private void onForceTouchMessage(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof Integer) {
            // Example: an Integer 1 turns force touch on, loads its thresholds and binds the
            // tracker. An Integer 0 or a negative value leaves it off. An obj that is not an
            // Integer is ignored.
            forceTouchSupported = ((Integer) obj).intValue() > 0;
            DebugLogUtil.d(TAG, "Support force touch feature? " + forceTouchSupported);
            if (forceTouchSupported) {
                initTouchPressure();
                bindTouchPressureTracker();
            }
        }
    }

    /**
     * A new listener at once receives the current switch state and status flags. Passing null only
     * clears the listener.
     */
    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
        if (listener != null) {
            listener.onStatusChanged(keyguardSwitchEnabled, statusCode);
        }
    }

    private boolean occluded;
    private boolean listViewMoving;

    public boolean isScreenOn() {
        // Uses PowerManager.isInteractive and returns false when the service cannot be obtained.
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    public boolean isRealScreenOn() {
        return isScreenOn();
    }

    public boolean isPowerSaveMode() {
        // False when the PowerManager service cannot be obtained.
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    public boolean isOccluded() {
        return occluded;
    }

    /** While locked, the local lock mode keeps the lock screen from being dismissed. */
    public void setLockKeyguard(boolean lock) {
        alternateLock = lock;
    }

    /** The wallpaper list started scrolling. */
    public void onScrollBegin() {
        listViewMoving = true;
    }

    public void onScrollEnd() {
        listViewMoving = false;
    }

    public boolean isNotMoveListView() {
        // True unless onScrollBegin has been called without a matching onScrollEnd.
        return !listViewMoving;
    }

    /** Closes the category screens that were opened over the lock screen. */
    public void finishCategoryActivity() {
        // The same "finish_show_activity" broadcast that showGuide sends after it starts its
        // activity.
        appContext.sendBroadcast(new Intent("finish_show_activity"));
    }

    /** The action runs when the lock screen is next dismissed. */
    public void setOnDismissAction(DismissAction action) {
        dismissAction = action;
    }

    /** Asks the lock screen, in whichever process it runs, to reload its wallpaper list. */
    public static void notifyNextRefreshWallpaperList(Context context) {
        RomCrossActivityManager.getInstance().notifyNextRefreshWallpaperList(context);
    }

    /** A wallpaper is current, so the page shows it. */
    public boolean isWallpaperReady() {
        return KeyguardWallpaperManager.getCurrentWallpaper() != null;
    }

    /** Pages keep the info zone's height out of the wallpaper area. */
    public static boolean isRemoveInfoZoneHeight() {
        return false;
    }

    public boolean isSmartLockscreenWallpaperSupport() {
        // Reads the flag from MultiProcessPrefs, so every process sees the same value.
        return MultiProcessPrefs.isSmartLockscreenWallpaperSupport(appContext);
    }

    /** The status flags of the lock screen, as its listeners are told them. */
    public int getStatusFlags() {
        return statusCode;
    }

    public Runnable getHomeRunnable() {
        return homeRunnable;
    }

    public Runnable getForceStopFaceUnlockRunnable() {
        return faceRecogInterruptedRunnable;
    }

    public Runnable getLaunchCameraRunnable() {
        return launchCameraRunnable;
    }

    public interface DismissAction {
        /** Runs once the lock screen is dismissed. */
        boolean onDismiss();
    }

    private DismissAction pendingDismissAction;

    /**
     * Sets this package's own enabled state to COMPONENT_ENABLED_STATE_ENABLED with flags 0. Any
     * exception is logged, and setup carries on.
     */
    private void freezeApp(Context context) {
        try {
            context.getPackageManager().setApplicationEnabledSetting(context.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        } catch (Exception e) {
            Log.e(TAG, "freezeApp e:" + e);
        }

    }

    /**
     * Expects getAmigoKeyguardPageView() to return a page. The observer calls this through the main-looper
     * handler.
     */
    private void setFingerPrintEnabled(boolean enabled) {
        // The field is written first, so restoreFingerPrint can apply the value again later.
        fingerPrintEnabled = enabled;
        getAmigoKeyguardPageView().setFingerPrintEnable(enabled);
    }

    public void restoreFingerPrint() {
        // Only an enabled state is applied again; a disabled state is not pushed back to the page.
        if (fingerPrintEnabled) {
            setFingerPrintEnabled(true);
        }
    }

    /**
     * Steps run in this order: freezeApp, initialize, startKeyguardInit, then CrystalBallLoader. The
     * context is the wrapper built by the constructor.
     */
    protected void setupManager(Context context) {
        // An exception in any of these steps is printed and ends setup, so the refresh and alarm
        // worker below never starts.
        try {
            freezeApp(context);
            initialize(context);
            startKeyguardInit();
            CrystalBallLoader.getInstance().init(context);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {

            @Override
            public void runTask() {
                // Refreshes the wallpapers asynchronously, then starts the update alarm. The null
                // check skips both if no wallpaper manager exists.
                if (wallpaperManager != null) {
                    wallpaperManager.refreshAsync(true, false);
                    AlarmControlManager.getInstance(appContext).startWallpaperUpdateAlarm();
                }
            }
        });
    }

    private void setInstance() {
        instance = this;
    }


    private void notifyHomeShown() {
        // Reached through message 3 on the main-looper handler.
        UIController.getInstance().onScreenTurnedOnHome(appContext);
    }

    private void initTouchPressure() {
        if (forceTouchSupported) {
            // The instance from TouchPressureManager.getInstance is checked for null before
            // thresholds and the enabled state are loaded.
            TouchPressureManager tracker = TouchPressureManager.getInstance();
            if (tracker != null) {
                tracker.loadPressureThresholds();
                tracker.loadForceTouchEnabled();
            }
        }
    }

    private void bindTouchPressureTracker() {
        // Binds the tracker only once the view host exists; onForceTouchMessage calls this right
        // after initTouchPressure.
        if (null != keyguardViewHost) {
            TouchPressureManager tracker = TouchPressureManager.getInstance();
            keyguardViewHost.setTouchPressureTracker(tracker);
        }
    }

    public KeyguardViewHost getKeyguardViewHost() {
        return keyguardViewHost;
    }

    public View getHKView() {
        Log.d(TAG, "getHKView--");
        return keyguardViewHost;
    }

    public KeyguardWallpaperManager getKeyguardWallpaperManager() {
        Log.d(TAG, "getKeyguardWallpaperManager--");
        return wallpaperManager;
    }

    public AmigoKeyguardPage getAmigoKeyguardPageView() {
        Log.d(TAG, "getAmigoKeyguardPageView--");
        // The page comes from UIController and can be null; reportWallpaperShown checks for that,
        // but some callers do not.
        return UIController.getInstance().getKeyguardPage();
    }

    public int getSecurityType() {
        // Returns the password quality from LockPatternUtils, or 0 before initialize has created
        // it.
        return lockPatternUtils != null ? AmigoKeyguardUtils.getPasswordQuality(lockPatternUtils) : 0;
    }

    public void runDismissRunnable() {
        if (dismissRunnable != null) {
            dismissRunnable.run();
        }
    }

    public void runCancelAction() {
        if (cancelRunnable != null) {
            cancelRunnable.run();
        }
    }

    public void startNotImmediateWork() {
        NotImmediateWorkerPool.getInstance().execute(new Worker() {

            @Override
            public void runTask() {
            }
        });
    }

    public RomNotifier getCrossActivityManager() {
        // Fetched once from RomCrossActivityManager and then reused.
        if (unlockManager == null) unlockManager = RomCrossActivityManager.getInstance();
        return unlockManager;
    }

    void showWallpaperIfReady(boolean isFromUiHandler) {
        // Both this method and hideWallpaperIfNotShown pass the same action code, 5, to the
        // statistics.
        if (canShowWallpaper()) {
            onWallpaperShown(isFromUiHandler, 5);
        }
    }

    void hideWallpaperIfNotShown() {
        // Reports the wallpaper hidden whenever canShowWallpaper is false, for example while the
        // bouncer shows.
        if (!canShowWallpaper()) {
            reportWallpaperHidden(5);
        }
    }

    public void showGuide() {
        // FLAG_ACTIVITY_NEW_TASK is needed because appContext is not an Activity. The finish
        // broadcast follows right after the start.
        appContext.startActivity(new Intent(appContext, CategoryBaseActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent exitActivity = new Intent("finish_show_activity");
        appContext.sendBroadcast(exitActivity);
    }

    public void onNotificationCountChanged(int count) {
        // The count is stored first, so getNotiShownCount stays current even in fullscreen, where
        // the notification and the statistics are skipped.
        notiCount = count;
        if (FullscreenController.isFullscreen()) {
            return;
        }
        DebugLogUtil.d(TAG, "onKeyguardNotiCountChanged Statisticstest notiCount：" + count);
        this.showKeyguardNotification();
        Wallpaper curWallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        TimeBucketStatisticsPolicy.onKeyguardNotiCountChanged(appContext, count, curWallpaper);
    }

    private void obtainStatusExpandSwitchStatus() {
        // The value sent is the inverse of the preference: a preference of false sends true,
        // meaning expansion is disabled.
        Boolean statusBarDisableExpand = !UserSettingsPreference.getStatusBarExpandOnKeyguardSwitchStatus(appContext);
        if (null == handler) {
            DebugLogUtil.e(TAG, "obtainStatusExpandSwitchStatus, mHandler == null, return;");
            return;
        }
        // Sent as message 101, so the listener is called on the main thread.
        handler.obtainMessage(101, statusBarDisableExpand).sendToTarget();
        DebugLogUtil.d(TAG, new StringBuffer("storylocker obtainStatusExpandSwitchStatus statusBarDisableExpand:")
                .append(statusBarDisableExpand).toString());
    }

    public void setStatusBarExpandDisabled(Boolean enabled) {
        if (null == statusBarExpandListener) {
            DebugLogUtil.e(TAG, "storylocker disableStatusExpand, mStatusBarDisableExpandCallback == null ,return");
        } else {
            DebugLogUtil.d(TAG, new StringBuffer("storylocker disableStatusExpand, expand:").append(enabled).toString());
            // The argument is the disable flag from obtainStatusExpandSwitchStatus, passed with a
            // null button.
            statusBarExpandListener.onCheckedChanged(null, enabled);
        }
    }

    public void dismissKeyguard() {
        // Dismisses with no action and with the wallpaper animation on.
        dismissWithAnim(null, true);
    }

    public void onWallpaperShown(boolean isFromUiHandler, int action) {
        DebugLogUtil.d(TAG, "onWallpaperShown");
        // The showing caption is cleared first; handleCaptionLink at the end reads the caption
        // again.
        CaptionLinkManager.getInstance().setShowingCaption(null);
        wallpaperManager
                .onKeyguardShown();
        EventManager.getInstance(appContext).onWallpaperShown(appContext,
                KeyguardWallpaperManager.getCurrentWallpaper());
        // Statistics run after the wallpaper manager and the EventManager have heard of the show.
        // The guide and the caption link come after the statistics.
        reportWallpaperShown(isFromUiHandler, action);
        notifyNewWallpaper();
        handleCaptionLink();
    }


    private void handleCaptionLink() {
        final Caption caption = CaptionLinkManager.getInstance().getCaption();
        // Only a caption whose link state is URL starts the thread.
        if (caption != null && caption.getLinkState() == Caption.LinkState.URL) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The link opens only when neither BrowserActivity nor DetailActivity is
                    // running and the current wallpaper's remove-enable value is 0. The pending
                    // caption is cleared in every case.
                    if (!AmigoKeyguardUtils.isActivityRunning(appContext, BrowserActivity.class)
                            && !AmigoKeyguardUtils.isActivityRunning(appContext, DetailActivity.class)) {

                        Wallpaper myWallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
                        if (myWallpaper != null && myWallpaper.getWallpaperRemoveEnable() == 0) {
                            CaptionLinkManager.getInstance().openCaptionLink(KeyguardWallpaperManager.getCurrentWallpaper());
                        }
                    }
                    CaptionLinkManager.getInstance().setPendingCaption(null);
                }
            });
            thread.start();
        }
    }

    public void dismissWithCallback(final DismissAction action, final Runnable r, final boolean animate) {
        // Posted to the main thread. Without a reflection delegate the posted work does nothing,
        // and the action is not stored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reflectionDelegate != null) {
                    // Stored as pending before the delegate is invoked, with the fixed method
                    // name, its three parameter types and the given Runnable and animate flag.
                    pendingDismissAction = action;
                    reflectionDelegate.invoke("dismissWithAction",
                            new Class[] { String.class, Runnable.class, boolean.class },
                            new Object[] { "getBooleanWithRunAction", r, animate });
                }
            }
        });
    }

    public void dismissWithAnim(final DismissAction action, final boolean useWallpaperAnimation) {
        // With a delegate, the call goes to dismissWithCallback with no Runnable and with animate
        // set to false, so useWallpaperAnimation has no effect on that path.
        if (reflectionDelegate != null) {
            dismissWithCallback(action, null, false);
            return;
        }
        DebugLogUtil.d(TAG, "dismissWithDismissAction withAnim=" + useWallpaperAnimation);
        // Any previous dismiss is cancelled first. The new action then replaces the pending one,
        // whether it is null or not.
        notifySystemUICancelDismissAction();
        dismissAction = action;
        if (keyguardViewHost != null) {
            // The animation flag reaches the host through setKeyguardInteractive, and only when
            // the host exists.
            keyguardViewHost.setKeyguardInteractive(useWallpaperAnimation);
        }
    }

    public void dismissWithDismissAction(final DismissAction action) {
        // Same as dismissWithAnim with the wallpaper animation off.
        dismissWithAnim(action, false);
    }

    private void notifySystemUICancelDismissAction() {
        DebugLogUtil.d(TAG, "notifySystemUICancelDismissAction");
        if (cancelDismissAction != null)
            cancelDismissAction.run();
    }

    public void dismissKeyguardWithAction(final DismissAction action, final boolean toggleCrystal) {
        // Always dismisses with the wallpaper animation; toggleCrystal has no effect here.
        dismissWithAnim(action, true);
    }

    private void clearDismissAction() {
        dismissAction = null;
    }

    public void resetDismissAction() {
        clearDismissAction();
    }

    private void updateLockScreenState() {
        // The setting is read on the calling thread; only the UIController update is posted to the
        // main thread.
        final boolean enabled = SettingHelper.isLockScreenStateEnabled(appContext);
        handler.post(new Runnable() {
            @Override
            public void run() {
                UIController.getInstance().setLockScreenStateEnabled(enabled);
            }
        });
    }

    private void sendShunwanExposeBroadcast(String adId, int imageId) {
        Intent exposeIntent = new Intent();
        exposeIntent.putExtra("com.pritevik.navi.keyguard.thirdparty.EXTRA_AD_ID", adId);
        exposeIntent.putExtra("com.pritevik.navi.keyguard.thirdparty.EXTRA_WALLPAPER_POS", imageId);
        exposeIntent.setAction("com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_EXPOSE");
        // An explicit component, so only ShunwanSdkReceiver in this package receives the
        // broadcast. The image id is sent under the WALLPAPER_POS extra key.
        exposeIntent.setComponent(new ComponentName(appContext, ShunwanSdkReceiver.class));
        appContext.sendBroadcast(exposeIntent);
    }

    public void setTouchEnable(boolean enable) {
        DebugLogUtil.d(TAG, String.format("setTouchEnable(%s)", enable));
        // The list view is checked for null, but the host-view call below assumes
        // keyguardViewHost.getAmigoKeyguardHostView returns a view.
        if (wallpaperManager.getListView() != null)
            wallpaperManager.getListView().setTouchEnable(enable);
        if (keyguardViewHost != null)
            keyguardViewHost.getAmigoKeyguardHostView().setTouchEnable(enable);
    }
}
