/*
 * Shows a pull-down guide on the lock screen for the current crystal ball publish. init stores the
 * context, builds the wallpaper holder and the link-click helper, and then queries on a worker
 * pool. The query builds a GuideInfo and posts it to the main thread. There refreshCrystalBallView
 * either adds a full-screen PullDownScreenPanel and registers panelListener with UIController, or
 * removes the panel. UIController then drives the panel through panelListener, and the panel
 * reports pulls back through onPullRelease. Guide timing is stored per publish key in GuidePrefs:
 * a missing entry reads as 0, and -1 marks a confirmed pull.
 */
package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pritevik.navi.keyguard.AmigoKeyguardPage;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.details.assist.BaseCrystalBallLinkClickHelper;
import com.pritevik.navi.keyguard.ui.guide.GuidePrefs;
import com.pritevik.navi.keyguard.view.AbstractWallpaperListener;
import com.pritevik.navi.keyguard.view.BaseKeyguardCrystalBallView;
import com.pritevik.navi.keyguard.view.CrystalBallWallpaperHolder;
import com.pritevik.navi.keyguard.view.PullDownScreenPanel;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.test.entity.EventValues;
import com.pritevik.storylocker.crystalsball.CrystalBallDrawable;
import com.pritevik.storylocker.crystalsball.CrystalBallHolder;
import com.pritevik.storylocker.crystalsball.CrystalBallRecallListener;
import com.pritevik.storylocker.crystalsball.CrystalBallStateListener;
import com.pritevik.storylocker.crystalsball.CrystalBindDataWorkPool;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.Worker;
import com.smart.system.keyguard.R;

//百变球下拉引导

public class PullDownCrystalBallWrapper2 implements CrystalBallRecallListener, CrystalBallStateListener,
        PullDownScreenPanel.ScreenPullDownCallback {

    private static final String TAG = "PullDownScreen";
    /**
     * Suffix of the per-publish preference key that stores the last time the guide was shown.
     */
    private static final String KEY_GUIDE_PULL_DOWN_SCREEN = "guide_pull_down_screen";
    /**
     * Key under which panelListener is registered with UIController; releasePanel unregisters the
     * same key, so the two must match.
     */
    private static final String UI_CONTROLLER_PULL_DOWN_KEY = "PullDownScreenCrystalBall";
    /**
     * Reason tag that onDragged passes to panel.setVisibilityFor, both to show and to hide the
     * panel.
     */
    private static final String VISIBILITY_REASON_FLAG_MOVE = "VISIBILITY_REASON_FLAG_MOVE";

    private Context context;

    @Nullable
    private PullDownScreenPanel panel;

    /**
     * Guide built by the last query. Null means there is no usable publish, and in that case the
     * panel is released as well. It is written on the main thread by refreshCrystalBallView.
     */
    @Nullable
    private GuideInfo guideInfo;

    /**
     * Main-thread handler; postRefreshView uses it so that view work coming from the worker-pool
     * query runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CrystalBallWallpaperHolder crystalBallHolder;
    private BaseCrystalBallLinkClickHelper linkClickHelper;

    /**
     * UIController calls this listener for lock-screen events while the panel exists;
     * addPullDownPanel registers it and releasePanel unregisters it.
     */
    private AbstractWallpaperListener panelListener = new AbstractWallpaperListener() {

        @Override
        public void onOffsetChanged(float viewPortOffset, float pageOffset) {
            // UIController.notifyOffsetChanged arrives here, so scroll offsets get the same
            // show/hide handling as drags.
            onDragged(viewPortOffset, pageOffset);
        }

        @Override
        public void onDragged(float viewPortOffset, float pageOffset) {
            // A zero viewport offset shows the panel again, but only while a guide exists.
            // Otherwise a zero page offset hides it. When both offsets are nonzero, visibility is
            // left unchanged.
            if (viewPortOffset == 0) {
                if (panel != null && guideInfo != null) {
                    panel.setVisibilityFor(VISIBILITY_REASON_FLAG_MOVE, true);
                }
            } else if (pageOffset == 0) {
                if (panel != null) {
                    panel.setVisibilityFor(VISIBILITY_REASON_FLAG_MOVE, false);
                }
            }
        }

        @Override
        public void onShow() {
            // UIController.cancelAnimators sends onShow when the screen turns off, so the panel
            // stops its cycle animation and resets before the next screen-on.
            if (panel != null) {
                DebugLogUtil.d(TAG, "onScreenTurnedOff cancelCycleAnimator");
                panel.cancelAnimation();
                panel.resetState();
            }
        }

        @Override
        public void onHide() {
            DebugLogUtil.d(TAG, String.format("onScreenTurnedOn %s, PullDownPanel:[%s]", guideInfo, panel));
            // UIController.notifyScreenOn sends onHide only at the home position; the guide
            // restarts only if every check in startBallAnimatorIfNeeded passes.
            if (panel != null && guideInfo != null) {
                startBallAnimatorIfNeeded(guideInfo);
            }
        }

        @Override
        public void onScrollEnd() {

            if (panel != null && guideInfo != null) {
                // When a shown guide ends with a scroll, the time is stored so the next showing
                // waits a full interval. For example, a guide shown at time t with the default
                // 3600000 ms may restart from t + 3600000.
                if (panel.isGuideShown()) {
                    panel.cancelAnimation();
                    guideInfo.lastShownTime = System.currentTimeMillis();
                    saveGuideTime(guideInfo.publishKey, guideInfo.lastShownTime);
                }
            }
        }

    };

    /**
     * Rebuilds the guide on the worker pool and posts it to the main thread. crystalBallHolder
     * must already exist, so init has to run before any refresh callback.
     */
    private void queryCrystalBallPublishAsync() {
        CrystalBindDataWorkPool.getInstance().execute(new Worker() {
            protected void runTask() {

                crystalBallHolder.invalidate();
                crystalBallHolder.loadCrystalBallPublish();

                CrystalBallPublish crystalBallPublish = null;
                if (crystalBallHolder.hasCrystalBallPublish()) {
                    // The cast requires the wallpaper holder to be a CrystalBallHolder; if it is
                    // not, it throws ClassCastException.
                    final CrystalBallHolder holder = (CrystalBallHolder) crystalBallHolder;
                    crystalBallPublish = holder.getCurrentCrystalBallPublish();
                }
                GuideInfo info = null;


                //删除当前Guide
                if (guideInfo != null && !isSameBottomBall(guideInfo.publish, crystalBallPublish)) {
                    // Clears the stored time of the old key whenever the publish id changed,
                    // including when the new query found no publish. This happens before the new
                    // key's time is read below.
                    removeGuide(guideInfo.publishKey);
                }


                // The hidden-link check runs after the comparison above, so a hidden publish with
                // the same id keeps its stored time but still yields no guide.
                if (crystalBallPublish != null && BaseKeyguardCrystalBallView.isLinkStateHidden(crystalBallPublish)) {
                    crystalBallPublish = null;
                }

                if (crystalBallPublish != null) {
                    info = new GuideInfo();
                    info.publish = crystalBallPublish;
                    // The key is built from the publish id, the ball id and the suffix, so each
                    // publish gets its own stored time.
                    info.publishKey = crystalBallPublish.getmPublishId() + crystalBallPublish.getmCrystalBall().getId() + KEY_GUIDE_PULL_DOWN_SCREEN;
                    //读取上一次的引导时间
                    info.lastShownTime = getGuideTime(info.publishKey);
                    String bubbleText = crystalBallPublish.getmCrystalBall().getGuideInfo();
                    // An empty guide text from the ball falls back to the string resource.
                    info.bubbleText = TextUtils.isEmpty(bubbleText) ? context.getString(R.string.pull_down_screen_bubble_text) : bubbleText;


                    //引导时间间隔
                    int guideTimeInterval = crystalBallPublish.getmCrystalBall().getGuideTimeInterval();
                    // A value of -1 selects the default of one hour; any other value is used as
                    // milliseconds, so 600000 gives ten minutes.
                    info.guideTimeIntervalMills = guideTimeInterval != -1 ? guideTimeInterval : 3600000L;

                    //是否周期显示
                    info.guidePullDown = isGuideTimeout(info);
                }


                DebugLogUtil.d(TAG, "queryCrystalBallPublishAsync " + info);
                // guidePullDown is computed only here, as a snapshot of the timeout at query time.
                // If the interval had not yet passed, startBallAnimatorIfNeeded stays off until
                // another query runs, even after the interval runs out.
                postRefreshView(info, true);
            }
        });
    }

    /**
     * Removes the panel from the keyguard page and drops its UIController listener and its
     * callback. Does nothing when there is no panel. Afterwards hasPullDownGuide returns false.
     */
    private void releasePanel() {
        if (panel != null) {
            AmigoKeyguardPage keyguardViewHost = KeyguardViewHostManager.getInstance().getAmigoKeyguardPageView();
            panel.cancelAnimation();
            keyguardViewHost.removeView(panel);
            UIController.getInstance().unregisterViewListener(UI_CONTROLLER_PULL_DOWN_KEY);
            panel.setOnViewPullDownCallback(null);
            panel = null;
        }
    }

    @Override
    public void onCrystalBallDBRefreshed() {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onCrystalBallDBRefreshed");

        // Unlike onCrystalBallDataChanged, this does not check crystalBallHolder, so it relies on
        // init having run.
        queryCrystalBallPublishAsync();
    }

    public void onCrystalBallDataChanged() {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onCrystalBallDataChanged");

        // Before init, a data change is ignored.
        if (crystalBallHolder != null) {
            crystalBallHolder.invalidate();
            queryCrystalBallPublishAsync();
        }
    }

    @Override
    public void setBallVisibility(boolean ballVisibility) {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper setBallVisibility" + ballVisibility);
    }

    @Override
    public void onCrystalBallLoadCompleted(CrystalBallDrawable drawable, boolean animated) {

    }

    /**
     * Adds a single match-parent panel to the keyguard page and registers panelListener. A second
     * call while the panel exists does nothing.
     */
    private void addPullDownPanel() {
        if (panel == null) {
            AmigoKeyguardPage keyguardViewHost = KeyguardViewHostManager.getInstance().getAmigoKeyguardPageView();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            PullDownScreenPanel pullDownScreenPanel = new PullDownScreenPanel(keyguardViewHost.getContext());
            keyguardViewHost.addView(pullDownScreenPanel, params);
            pullDownScreenPanel.setOnViewPullDownCallback(this);
            panel = pullDownScreenPanel;
            UIController.getInstance().registerViewListener(UI_CONTROLLER_PULL_DOWN_KEY, panelListener);
        }
    }

    /**
     * The instance lives in InstanceHolder and is created when first requested.
     */
    public static PullDownCrystalBallWrapper2 getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only removes the panel; it comes back when a later query posts a non-null guide.
     */
    public void resetWhenConfigurationChanged() {
        DebugLogUtil.d(TAG, "resetWhenConfigurationChanged --> " + panel);
        releasePanel();

    }

    /**
     * A second call keeps the first holder, the first helper and the context they were built with.
     */
    private void initCrystalBallHolder(Context context) {
        if (crystalBallHolder != null) {
            DebugLogUtil.d(TAG, "initCrystalBallHolder inited");
            return;
        }
        crystalBallHolder = new CrystalBallWallpaperHolder(context, "pull_down_screen");
        crystalBallHolder.setRecallListener(this);
        crystalBallHolder.setStateListener(this);
        linkClickHelper = new BaseCrystalBallLinkClickHelper(context) {
            @Override
            protected int getLinkCategory(int linkType) {
                // Link type 2 maps to category 26; every other type maps to 25.
                if (linkType != 2) {
                    return 25;
                } else {
                    return 26;
                }
            }
        };
        linkClickHelper.setCrystalBallHolder(crystalBallHolder);
    }

    /**
     * Stores the context used for preferences, strings and analytics, then starts the first query.
     */
    public void init(Context context) {
        this.context = context;
        initCrystalBallHolder(context);
        queryCrystalBallPublishAsync();
    }

    private void postRefreshView(@Nullable final GuideInfo info, final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshCrystalBallView(info, show);
            }
        });


    }

    private boolean isGuideTimeout(GuideInfo info) {
        // A stored -1 never times out. A key never stored reads as 0, which times out at once
        // because the current time minus 0 far exceeds any normal interval. For a time stored at t
        // with interval 3600000, the result is true from t + 3600000.
        return info.lastShownTime != -1 && Math.abs(System.currentTimeMillis() - info.lastShownTime) >= info.guideTimeIntervalMills;
    }

    /**
     * Replaces guideInfo even with null. Null releases the panel; otherwise the panel is ensured
     * and the animation is attempted.
     */
    private void refreshCrystalBallView(@Nullable GuideInfo info, boolean show) {

        guideInfo = info;

        if (guideInfo != null) {
            DebugLogUtil.d(TAG, "refreshCrystalBallView --> " + guideInfo.toString());
            addPullDownPanel();
            startBallAnimatorIfNeeded(guideInfo);
        } else {
            releasePanel();
        }

    }


    @Override
    public void onPullStart() {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onViewPullDownBegin");
    }


    @Override
    public void onPullRelease(boolean confirmed, long duration) {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onViewPullDown enable:" + confirmed + ", motion duration:" + duration);
        // A release with no guide only writes the debug log.
        if (guideInfo != null) {
            final CrystalBallPublish publish = guideInfo.publish;
            // A confirmed pull opens the link after a safe-mode check. It then clears
            // guidePullDown and stores -1, so isGuideTimeout stays false for this key until a
            // publish change removes the entry.
            if (confirmed) {
                //onclick
                SafeModeManager.checkSafeMode(publish, new SafeModeManager.SafeModeCallback() {
                    @Override
                    public void call(boolean isSafeMode) {

                        // guideInfo is read when the callback runs, not at the moment the pull
                        // ended.
                        linkClickHelper.prepareLinkClick(guideInfo.publish, isSafeMode);

                        int networkType = NetWorkUtils.getNetworkType(context);
                        HKAgent.onCommonEvent(context, 2120009, new EventValues().append(publish.getmCrystalBall().getId()).append(publish.getmPublishId()).append(networkType));
                    }
                });

                //清楚首页引导时间
                guideInfo.guidePullDown = false;
                saveGuideTime(guideInfo.publishKey, -1);
            }

            // This duration event is sent for every release, confirmed or not.
            HKAgent.onCommonEvent(context, 2120008, new EventValues().append(publish.getmCrystalBall().getId()).append(publish.getmPublishId()).append(duration));
        }
    }

    /**
     * Starts the animation only when a panel exists, the screen is on, the host is at home, the
     * keyguard is showing, guidePullDown is set and the interval has passed. If any check fails,
     * the panel stays idle.
     */
    private void startBallAnimatorIfNeeded(GuideInfo info) {
        boolean isScreenOn = KeyguardViewHostManager.getInstance().isScreenOn();
        boolean isHomePosition = KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion();
        boolean isShowing = KeyguardViewHostManager.getInstance().isShowing();
        boolean guideTimeout = isGuideTimeout(info);

        DebugLogUtil.d(TAG, String.format("startBallAnimatorIfNeeded isScreenOn:%s isHomePosition:%s isShowing:%s guideCycle:%s guideTimeout:%s", isScreenOn, isHomePosition, isShowing, info.guidePullDown, guideTimeout));
        if (panel != null && isScreenOn && isHomePosition && isShowing && info.guidePullDown && guideTimeout) {
            panel.setBubbleText(info.bubbleText);
            panel.startCycleAnimator();
        }
    }

    public boolean dispatchPullDownTouchEvent(MotionEvent event) {
        // Returns false when there is no panel, so the caller keeps handling the event.
        return panel != null ? panel.dispatchTouchEvent(event) : false;
    }

    public boolean onInterceptPullDownTouchEvent(MotionEvent event) {
        return panel != null ? panel.onInterceptTouchEvent(event) : false;
    }

    private void saveGuideTime(String key, long lastShowTime) {
        GuidePrefs.putLong(context, key, lastShowTime);
    }

    private long getGuideTime(String key) {
        return GuidePrefs.getLong(context, key, 0L);
    }

    public boolean hasPullDownGuide() {
        return panel != null && guideInfo != null;
    }

    /**
     * Compares only the publish ids, with null counted as -1. So two nulls match, and so do null
     * and a publish whose id is -1.
     */
    private static boolean isSameBottomBall(CrystalBallPublish publishOld, CrystalBallPublish publishNew) {

        int idOld = publishOld == null ? -1 : publishOld.getmPublishId();
        int idNew = publishNew == null ? -1 : publishNew.getmPublishId();


        DebugLogUtil.d(TAG, "isSameBottomBall ID1 = " + idOld + ", ID2 = " + idNew);

        return idOld == idNew;
    }

    private boolean removeGuide(String publishKey) {
        GuidePrefs.remove(context, publishKey);
        // Always returns true.
        return true;
    }


    private static class GuideInfo {
        /**
         * Set from the timeout at query time and cleared by a confirmed pull;
         * startBallAnimatorIfNeeded requires it to be true.
         */
        boolean guidePullDown;
        long guideTimeIntervalMills = 3600000L;//default 1h
        String bubbleText;
        /**
         * Millisecond time of the last showing: 0 when never stored, -1 after a confirmed pull.
         */
        long lastShownTime;
        String publishKey;
        CrystalBallPublish publish;

        @Override
        public String toString() {
            return "PullDownScreenCrystalBall{" +
                    ", bubbleText='" + bubbleText + '\'' +
                    ", guidePullDown=" + guidePullDown +
                    ", guideTimeIntervalMills=" + guideTimeIntervalMills +
                    '}';
        }
    }

    private static class InstanceHolder {

        /**
         * Created during class initialization of InstanceHolder, which first happens in
         * getInstance, so it is built lazily and exactly once.
         */
        private static PullDownCrystalBallWrapper2 instance = new PullDownCrystalBallWrapper2();
    }
}
