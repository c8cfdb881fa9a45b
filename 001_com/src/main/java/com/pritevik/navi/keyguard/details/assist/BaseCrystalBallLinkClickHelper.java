/*
 * Turns a click on a crystal ball publish into an action: opening its link in a web view or an
 * external browser, launching an app, or starting an instant app, and reports click and display
 * stats on the way. prepareLinkClick passes the ball's link state and open-net flag to the
 * inherited onClick, and handleOnClick runs beforeOpen and then openCrystalBall, which picks a
 * path by link state. The holder set through setCrystalBallHolder is shared state: it feeds every
 * stats report and the instant-app open mode. When a link interceptor is present, it can veto each
 * launch just before it happens.
 */
package com.pritevik.navi.keyguard.details.assist;

import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.StatsTypeEnum;
import com.pritevik.storylocker.analysis.UmParams;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.crystalsball.CrystalBallHolder;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.instantapp.statistics.BaseStatisticsImpl;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.details.BrowserActivity;
import com.umeng.collection.UmengManager;



import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.instantapp.InstantAppStarter;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;

/**
 * @Desc 水晶球数据跳转处理逻辑
 */
public class BaseCrystalBallLinkClickHelper extends LinkClickHelper<CrystalBallPublish> {

    private static final String TAG = "BaseCrystalBallLinkClickHelper";

    /**
     * Optional veto hook, checked before every browser, web view or app launch; when it returns
     * true for the url, intent or app info, that launch is skipped.
     */
    private LinkInterceptor linkInterceptor;
    /**
     * Holder the ball is shown in; while it is null no click or display stats are sent and
     * START_INSTANT_APP does nothing.
     */
    private CrystalBallHolder crystalBallHolder;

    public BaseCrystalBallLinkClickHelper(Context context) {
        super(context);
    }


    /**
     * Maps the holder's type to the server's type; a negative result means the type is unknown, so
     * it only logs and sends nothing. Otherwise it sends the event with code 514, the one LAUNCH
     * links send before starting the app.
     */
    private void reportCrystalBallShown(CrystalBall crystalBall, CrystalBallHolder holder) {
        int type = CrystalsBallHelper.getHolderTypeInServer(holder.getHolderType());
        if (type < 0) {
            DebugLogUtil.d(TAG, "unknown type " + type);
            return;
        }

        HKAgent.onEventByTimeToCrystalBall(mContext, crystalBall.getId(), 0, type, 514);
    }

    /**
     * Same type mapping and unknown-type early return as the shown report, but sends event code
     * 513 and also an Umeng "crystal_ball_extra_click" event carrying the ball id and server type.
     */
    private void reportCrystalBallClicked(CrystalBall crystalBall, CrystalBallHolder holder) {
        int type = CrystalsBallHelper.getHolderTypeInServer(holder.getHolderType());
        if (type < 0) {
            DebugLogUtil.d(TAG, "unknown type " + type);
            return;
        }

        HKAgent.onEventByTimeToCrystalBall(mContext, crystalBall.getId(), 0, type, 513);

        UmengManager.onEvent(mContext,
                "crystal_ball_extra_click",
                new UmParams().append("cid", crystalBall.getId()).append("type", type).build());
    }

    /**
     * Runs right before a clicked ball's link opens; the lock screen's helpers override it to
     * prepare their view.
     */
    protected void beforeOpen() {
    }

    /**
     * beforeOpen runs first so a subclass has its view ready before any link path below starts an
     * activity.
     */
    @Override
    protected void handleOnClick(CrystalBallPublish publish, boolean isLocked) {
        beforeOpen();
        openCrystalBall(publish, isLocked);
    }

    /**
     * A null publish is ignored. A publish without a ball still reaches onClick, with a null link
     * state and the open-net flag false.
     */
    public void prepareLinkClick(CrystalBallPublish publish, boolean isLocked) {
        if (publish == null) {
            return;
        }

        CrystalBall crystalBall = publish.getmCrystalBall();
        Caption.LinkState linkState = null;
        boolean isOpenAppNet = false;
        if (crystalBall != null) {
            linkState = crystalBall.getLinkState();
            isOpenAppNet = AppInfoStrAnalyzeUtil.analyzeOpenNetSwitch(crystalBall.getAppOpen());
        }

        super.onClick(publish, linkState, isOpenAppNet, isLocked);
    }

    /**
     * Expects the publish to carry a ball with a link state, since both are read without a null
     * check. The click is reported before the switch, so it is counted even when a path below is
     * intercepted or skipped.
     */
    private void openCrystalBall(CrystalBallPublish publish, boolean isLocked) {
        if (publish == null) {
            DebugLogUtil.d("BaseCrystalBallLinkClickHelper", "openCrystalsBall publish = null");
            return;
        }

        CrystalBall crystalBall = publish.getmCrystalBall();
        Caption.LinkState linkState = crystalBall.getLinkState();
        DetailOpenApp detailOpenApp = AppInfoStrAnalyzeUtil.analyzeAppInfo(crystalBall.getAppOpen());

        //不离开app开关
        if (detailOpenApp != null && detailOpenApp.getIntent() != null) {
            // Copies the ball's stay-in-app switch onto the parsed app's intent so the launch
            // paths below carry it; without a parsed intent nothing is copied.
            detailOpenApp.getIntent().putExtra("crystalball_do_not_leave_switch", crystalBall.getDoNotLeaveSwitch());
        }

        if (crystalBallHolder != null) {
            reportCrystalBallClicked(crystalBall, crystalBallHolder);
        }

        switch (linkState) {
            case URL:
                String loadUrl = crystalBall.getDetailUrl();
                openLink(publish, loadUrl, crystalBall, isLocked);
                break;
            // The url comes from the parsed app info rather than the ball's detail url, so an
            // unparsable app string opens nothing.
            case APP_URL:
                if (detailOpenApp == null) {
                    DebugLogUtil.d("BaseCrystalBallLinkClickHelper", "openCrystalsBall analyzeAppInfo = null");
                    return;
                }

                openLink(publish, detailOpenApp.getUrl(), crystalBall, isLocked);
                break;
            // Reports the display event before the interceptor check, so it is sent even when the
            // launch is vetoed.
            case LAUNCH:
                if (crystalBallHolder != null) {
                    reportCrystalBallShown(crystalBall, crystalBallHolder);
                }

                if (linkInterceptor != null && linkInterceptor.shouldInterceptLink(detailOpenApp)) {
                    break;
                }
                launchApp(detailOpenApp, isLocked);
                break;
            case START_INSTANT_APP:
                // Needs a holder and a parsed app; without either the start is skipped.
                if (crystalBallHolder == null || detailOpenApp == null) {
                    DebugLogUtil.d("BaseCrystalBallLinkClickHelper", "openCrystalsBall startInstantApp holder or appInfo = null");
                    break;
                }
                startInstantApp(crystalBall, detailOpenApp);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the open mode from the stats type mapped from the holder: the toolbar and time balls
     * open in the default mode, the info top and float balls in mode 1, and any other type is only
     * logged. The holder must not be null; the caller checks this.
     */
    private void startInstantApp(CrystalBall crystalBall, DetailOpenApp appInfo) {
        StatsTypeEnum statsType = CrystalsBallHelper.getStatisticsTypeByHolderType(crystalBallHolder.getHolderType());
        BaseStatisticsImpl statistics = new BaseStatisticsImpl(appInfo.getPackageName(), statsType, crystalBall.getId());

        switch (statsType) {
            case MAIN_TOOLBAR_CRYSTALBALL:
            case MAIN_TOOLBAR_CRYSTALBALL_2:
            case MAIN_TOOLBAR_CRYSTALBALL_3:
            case TIME_CRYSTALBALL:
                startInstantApp(appInfo, statistics, false);
                break;
            case INFO_TOP_CRYSTALBALL:
            case INFO_FLOAT_CRYSTALBALL:
                startInstantApp(appInfo, statistics, true);
                break;
            default:
                DebugLogUtil.d("BaseCrystalBallLinkClickHelper", "startInstantApp, type unknow: " + statsType);
                break;
        }
    }

    /** Starts the instant app through its engine; the info balls open it in mode 1. */
    private void startInstantApp(DetailOpenApp appInfo, BaseStatisticsImpl statistics, boolean modeOne) {
        InstantAppStarter.Builder builder = new InstantAppStarter.Builder(mContext, appInfo.getPackageName());
        builder.setStatistics(statistics);
        // Without this flag the builder keeps its default open mode.
        if (modeOne) {
            builder.setOpenMode(1);
        }
        builder.build().launch();
    }

    /** A crystal ball has no wallpaper link of its own to record. */
    @Override
    protected void onLinkClicked(Wallpaper item) {
    }

    /**
     * Chooses one of three ways to open the url. Open mode 2 sends it to an external browser and
     * then dismisses the keyguard. Without an app string the web view gets source type
     * getSourceType(1) and feature 0. Otherwise it gets getSourceType(2), feature 1 and the parsed
     * app info. In this class that means source type 2 for the plain page and 1 for the page tied
     * to an app.
     */
    private void openLink(CrystalBallPublish publish, String url, CrystalBall crystalBall, boolean isLocked) {
        // open mode 2: hand the url to an external browser
        if (2 == crystalBall.getDetailUrlOpenMode()) {
            if (linkInterceptor != null && linkInterceptor.shouldInterceptLink(url)) {
                return;
            }

            startBrowser(url);
            // Dismissed after the browser start so the browser is shown once the lock screen goes
            // away.
            dismissKeyguard(mContext);
        } else if (TextUtils.isEmpty(crystalBall.getAppOpen())) {
            Intent intent = buildBrowserIntent(publish, url, getSourceType(1), 0, null);

            if (linkInterceptor != null && linkInterceptor.shouldInterceptLink(intent)) {
                return;
            }
            startWebView(intent, isLocked, DetailScene.CrystalBall);
        } else {
            // Parsed again from the same app string so the page receives the app's details through
            // the intent.
            DetailOpenApp app = AppInfoStrAnalyzeUtil.analyzeAppInfo(crystalBall.getAppOpen());

            Intent intent = buildBrowserIntent(publish, url, getSourceType(2), 1, app);

            if (linkInterceptor != null && linkInterceptor.shouldInterceptLink(intent)) {
                return;
            }
            startWebView(intent, isLocked, DetailScene.CrystalBall);
        }
    }

    /**
     * Builds the intent the in-app browser reads: the url goes into both load_link and
     * detail_link. Ball fields are added only when the publish and its ball are present, so a null
     * ball still yields a working intent with just the url, source and position id. Each webplus
     * switch is true only when its value is exactly 1, and force_x5_core only when the open mode
     * is 3.
     */
    private Intent buildBrowserIntent(CrystalBallPublish crystalBall, String url, int sourceType, int sourceFeature, DetailOpenApp detailOpenApp) {
        Intent intent = new Intent();
        DebugLogUtil.d(TAG, "url------:" + url + " source type = " + sourceType);
        intent.putExtra("load_link", url);
        intent.putExtra("detail_link", url);
        intent.putExtra("source_type", sourceType);
        if (crystalBall != null && crystalBall.getmCrystalBall() != null) {
            intent.putExtra("crystalball_id", crystalBall.getmCrystalBall().getId());
            intent.putExtra("crystalball_icon_url", crystalBall.getmCrystalBall().getIconUrl());
            intent.putExtra("crystalball_publish_id", crystalBall.getmPublishId());
            intent.putExtra("crystalball_do_not_leave_switch", crystalBall.getmCrystalBall().getDoNotLeaveSwitch());

            //webplus开关数据
            intent.putExtra("webplus_ad_top_switch", crystalBall.getmCrystalBall().getAdTopSwitch() == 1);
            intent.putExtra("webplus_ad_bottom_permanent_switch", crystalBall.getmCrystalBall().getAdBottomPermanentSwitch() == 1);
            intent.putExtra("webplus_ad_bottom_suspension_switch", crystalBall.getmCrystalBall().getAdBottomSuspensionSwitch() == 1);
            intent.putExtra("webplus_ad_bottom_tail_switch", crystalBall.getmCrystalBall().getAdBottomTailSwitch() == 1);
            intent.putExtra("webplus_force_x5_core", crystalBall.getmCrystalBall().getDetailUrlOpenMode() == 3);
            intent.putExtra("search_bar_switch", crystalBall.getmCrystalBall().getSearchBarSwitch() == 1);
            DebugLogUtil.d(TAG, "open type " + crystalBall.getmCrystalBall().getDetailUrlOpenMode());
        }
        // May be null on the plain-page path, which passes no app info.
        intent.putExtra("app_info", detailOpenApp);
        intent.putExtra("source_feature", sourceFeature);
        intent.putExtra("pos_id", BrowserActivity.getAdPositionId(sourceType));
        return intent;
    }


    /**
     * Order matters: a locked pictorial launch first tries the safe-mode intent and stops only if
     * that start succeeds. Otherwise it falls through to the normal start. The storylocker's own
     * package starts directly. Apps marked as shown over the lock also start directly. Any other
     * app starts only after the keyguard is out of the way.
     */
    private void launchApp(DetailOpenApp detailOpenApp, boolean isFromLock) {
        if (detailOpenApp == null) {
            DebugLogUtil.e("BaseCrystalBallLinkClickHelper", "dealwithLaunchApp detailOpenApp == null return");
            return;
        }

        String openType = detailOpenApp.getLaunchMode();
        String safeModeIntent = detailOpenApp.getIntentForSafeMode();//安全模式下的url
        DebugLogUtil.d("BaseCrystalBallLinkClickHelper", "dealwithLaunchApp launchMode:" + openType
                + ", withSafeMode:" + isFromLock + ", intentForSafeMode:" + safeModeIntent);

        if (isFromLock && DetailOpenApp.LAUNCH_MODE_PICTORIAL.equals(detailOpenApp.getLaunchMode())
                && !TextUtils.isEmpty(safeModeIntent)) {
            Intent safeIntent = AmigoKeyguardUtils.parseIntentUri(safeModeIntent);
            if (AppRecommendHelper.startIntentActivity(mContext, safeIntent)) {
                return;
            }
        }
        if (isOwnApk(mContext, detailOpenApp)) {
            AppRecommendHelper.startAppByDetail(mContext, detailOpenApp);
            DebugLogUtil.d(TAG, "launchApp is storyLocker");
        } else {
            if (!detailOpenApp.isAppShowWhenLock()) {
                KeyguardViewHostManager viewHostManager = KeyguardViewHostManager.getInstance();
                if (viewHostManager != null) {
                    if (!viewHostManager.isShowing()) {
                        AppRecommendHelper.startAppByDetail(mContext, detailOpenApp);
                    } else {
                        // The keyguard is showing, so the start is deferred to the dismiss action
                        // and runs once the keyguard is dismissed.
                        viewHostManager.dismissWithDismissAction(new KeyguardViewHostManager
                                .DismissAction() {

                            @Override
                            public boolean onDismiss() {
                                AppRecommendHelper.startAppByDetail(mContext, detailOpenApp);
                                return false;
                            }

                        });
                    }
                } else {
                    // With no view host manager, the keyguard is dismissed through this class's
                    // own path, and then the app is started at once.
                    dismissKeyguard(mContext);
                    AppRecommendHelper.startAppByDetail(mContext, detailOpenApp);
                }
            } else {
                AppRecommendHelper.startAppByDetail(mContext, detailOpenApp);
            }
        }
    }

    public void setCrystalBallHolder(CrystalBallHolder holder) {
        this.crystalBallHolder = holder;
    }

    /**
     * Maps the landing-page open mode to a source type: 2 gives 1, any other value gives 2;
     * subclasses may override this.
     */
    protected int getSourceType(int landingPageOpenMode) {
        switch (landingPageOpenMode) {
            case 2:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    protected void onAppLaunched(Context context, Wallpaper wallpaper, DetailOpenApp detailOpenApp) {

    }

    /**
     * In restricted-input keyguard mode the unlock is requested from the cross-activity manager;
     * otherwise the view host manager dismisses the keyguard, and nothing happens when that
     * manager does not exist.
     */
    @Override
    protected void dismissKeyguard(Context context) {
        if (AmigoKeyguardUtils.isInKeyguardRestrictedInput(context)) {
            RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(context);
        } else {
            KeyguardViewHostManager keyguardViewHostManager = KeyguardViewHostManager.getInstance();
            if (keyguardViewHostManager != null) {
                keyguardViewHostManager.dismissKeyguard();
            }
        }
    }
}
