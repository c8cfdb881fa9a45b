/*
 * Keeps one shared instance that decides whether a pull-down crystal-ball panel should sit on the
 * keyguard page and drives it. start() must run first: it stores the context and builds the ball
 * holder, which later calls back into this object. Each query runs on a worker pool and turns the
 * holder's current publish into a PullDownState, or null. The result is posted to the main thread,
 * where the panel is added and given that publish, or removed. Gesture callbacks from UIController
 * and pull callbacks from the panel then toggle panel flags, persist guide flags in GuidePrefs,
 * record analytics and start link clicks.
 */
package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritevik.navi.keyguard.AmigoKeyguardPage;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.details.assist.BaseCrystalBallLinkClickHelper;
import com.pritevik.navi.keyguard.ui.guide.GuidePrefs;
import com.pritevik.navi.keyguard.view.AbstractWallpaperListener;
import com.pritevik.navi.keyguard.view.BaseKeyguardCrystalBallView;
import com.pritevik.navi.keyguard.view.CrystalBallWallpaperHolder;
import com.pritevik.navi.keyguard.view.PullDownPanel;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.UmParams;
import com.pritevik.storylocker.analysis.test.entity.EventValues;
import com.pritevik.storylocker.crystalsball.CrystalBallDrawable;
import com.pritevik.storylocker.crystalsball.CrystalBallHolder;
import com.pritevik.storylocker.crystalsball.CrystalBallRecallListener;
import com.pritevik.storylocker.crystalsball.CrystalBallStateListener;
import com.pritevik.storylocker.crystalsball.CrystalBindDataWorkPool;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.Worker;
import com.smart.system.keyguard.R;
import com.umeng.collection.UmengManager;

/**
 * 描述：负责直接管理PullDownPanel的类
 *
 */

public class PullDownCrystalBallWrapper implements CrystalBallRecallListener
        , CrystalBallStateListener
        , PullDownPanel.ViewPullDownCallback {

    private static final String TAG = "PullDownCrystalBallWrapper";
    /**
     * Created eagerly, so every caller of getInstance() shares the same fields, including the
     * panel and state.
     */
    private static PullDownCrystalBallWrapper instance = new PullDownCrystalBallWrapper();
    private CrystalBallWallpaperHolder ballHolder;
    private BaseKeyguardCrystalBallView ballView;
    private PullDownPanel panel;
    /**
     * Bound to the main looper so that view updates queued from worker threads run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The state last applied on the main thread; the pull callbacks read it and do nothing while
     * it is null.
     */
    private PullDownState state;
    private BaseCrystalBallLinkClickHelper linkClickHelper;
    private Context context;
    /**
     * Registered with UIController under TAG only while the panel exists, so these callbacks see a
     * null panel only in a race with removal.
     */
    private AbstractWallpaperListener gestureListener = new AbstractWallpaperListener() {
        @Override
        public void onOffsetChanged(float wallpaperOffset,
                                    float wallpaperOffsetStep) {
            onDragged(wallpaperOffset, wallpaperOffsetStep);
        }

        @Override
        public void onWallpaperChanged(Wallpaper wp) {
            // Only acts once the icon has loaded; a wallpaper whose image type is 3 clears
            // FLAG_WALL, and any other type sets it.
            if (wp != null && panel != null && state != null && state.iconLoaded) {
                if (wp.getImageType() != 3) {
                    panel.setVisibilityFor("FLAG_WALL", true);
                } else {
                    panel.setVisibilityFor("FLAG_WALL", false);
                }
            }
        }

        @Override
        public void onDragged(float xOffset, float xOffsetStep) {
            // An offset of exactly 0 sets FLAG_MOVE if the icon is loaded. A nonzero offset with a
            // zero step clears it: for example, xOffset 0.5 with step 0 hides, while xOffset 0.5
            // with step 0.25 leaves the flag unchanged.
            if (xOffset == 0.0f) {
                if (panel != null && state != null && state.iconLoaded) {
                    panel.setVisibilityFor("FLAG_MOVE", true);
                }
            } else if (xOffsetStep == 0.0f) {
                if (panel != null) {
                    panel.setVisibilityFor("FLAG_MOVE", false);
                }
            }
        }

        @Override
        public void onHide() {
            DebugLogUtil.d(TAG, String.format("onScreenTurnedOn %s, PullDownPanel:[%s]", state, panel));
            // refresh
            if (state != null && !state.iconLoaded) {
                refreshCrystalBallView(state, false);
            }
            // Brings the panel forward, restarts guide effects and logs a show event carrying the
            // ball id and publish id to both analytics trackers.
            if (panel != null && state != null && state.iconLoaded) {
                panel.setForeground(true);
                startBallAnimatorIfNeeded(state);
                final CrystalBallPublish publish = state.publish;
                HKAgent.onCommonEvent(
                        context,
                        2120004,
                        new EventValues()
                                .append(publish.getmCrystalBall().getId())
                                .append(publish.getmPublishId())
                );
                // for umeng
                UmengManager.onEvent(
                        context,
                        "crystal_ball_pull_down_show",
                        new UmParams()
                        .append("cid", publish.getmCrystalBall().getId())
                        .append("pid", publish.getmPublishId())
                        .build()
                );
            }

        }

        @Override
        public void onShow() {
            // Stops the running animation and resets the panel, so it starts clean the next time
            // onHide runs.
            if (panel != null) {
                DebugLogUtil.d(TAG, "onScreenTurnedOff cancelCycleAnimator");
                panel.cancelAnimation();
                panel.reset();
            }
        }

        @Override
        public void onScrollEnd() {
            // Sends the panel back and blanks its bubble; onHide sets foreground true again later.
            if (panel != null) {
                //需要显示的时候再设置
                panel.setForeground(false);
                panel.cancelAnimation();
                //设置一个空值
                panel.setBubbleText(null);
            }
        }
    };

    public static PullDownCrystalBallWrapper getInstance() {
        return instance;
    }

    /**
     * Query the crystal ball
     */
    private void queryCrystalBallPublishAsync() {
        // Runs on the worker pool. It dereferences ballHolder, so start() must already have built
        // the holder.
        CrystalBindDataWorkPool.getInstance().execute(new Worker() {

            @Override
            protected void runTask() {
                // The holder is rebound and shown before it is asked for its primary ball.
                ballHolder.bindAndRefresh();
                ballHolder.showCrystalBall();
                CrystalBallPublish crystalBallPublish = null;
                if (ballHolder.hasPrimaryCrystalBall()) {
                    crystalBallPublish = ((CrystalBallHolder) ballHolder).getCurrentCrystalBallPublish();
                }
                // When the new publish id differs from the stored one, the old ball's guide keys
                // are removed, so isGuideShown falls back to true for them again. A null on either
                // side counts as id -1, so two nulls count as the same ball.
                if (state != null && !isSameBottomBall(state.publish, crystalBallPublish)) {
                    // If the two balls are not the same, the state is restored
                    showGuide(state.guideCycleKey);
                    showGuide(state.guideBubbleKey);
                }
                PullDownState pullDownState = null;
                // A state is built only for a publish whose link state is not hidden; otherwise
                // the null posted below removes the panel.
                if (crystalBallPublish != null && !BaseKeyguardCrystalBallView.isLinkStateHidden(crystalBallPublish)) {
                    pullDownState = new PullDownState();
                    pullDownState.publish = crystalBallPublish;
                    // The key joins the publish id and the ball id as text: publish id 12 with
                    // ball id 3 gives "123", "123guide_cycle" and "123guide_bubble_text".
                    pullDownState.crystalBallKey = String.valueOf(crystalBallPublish.getmPublishId())
                            + String.valueOf(crystalBallPublish.getmCrystalBall().getId());
                    pullDownState.guideCycleKey = pullDownState.crystalBallKey + "guide_cycle";
                    pullDownState.guideBubbleKey = pullDownState.crystalBallKey + "guide_bubble_text";
                    // A key with no stored value reads as true, so both guides show until a pull
                    // callback stores false.
                    pullDownState.guideCycleShown = isGuideShown(pullDownState.guideCycleKey);
                    pullDownState.guideBubbleShown = isGuideShown(pullDownState.guideBubbleKey);
                    pullDownState.bubbleText = crystalBallPublish.getmCrystalBall().getGuideInfo();
                }
                DebugLogUtil.d(TAG, "queryCrystalBallPublishAsync " + pullDownState);
                postRefreshCrystalBallView(pullDownState, true);

            }
        });

    }

    /**
     * Removing the key restores isGuideShown's default of true; the method always returns true.
     */
    private boolean showGuide(String key) {
        GuidePrefs.remove(context, key);
        return true;
    }

    private void removePullDownPanel() {
        // Tears down in reverse of addPullDownPanel: stops the animation, detaches the ball
        // listener, removes the view, unregisters the gesture listener, then clears the field so a
        // later refresh can add a new panel.
        if (panel != null) {
            RelativeLayout page = KeyguardViewHostManager.getInstance().getAmigoKeyguardPageView();
            panel.cancelAnimation();
            ballView.setCrystalBallStateListener(null);
            page.removeView(panel);
            UIController.getInstance().unregisterViewListener(TAG);
            panel.setOnViewPullDownCallback(null);
            panel = null;
        }
    }

    @Override
    public void onCrystalBallDBRefreshed() {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onCrystalBallDBRefreshed");
        queryCrystalBallPublishAsync();
    }

    /**
     * Does nothing before start() has created the holder.
     */
    public void onCrystalBallDataChanged() {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onCrystalBallDataChanged");
        if (ballHolder != null) {
            ballHolder.bindAndRefresh();
            queryCrystalBallPublishAsync();
        }
    }

    @Override
    public void onCrystalBallLoadCompleted(CrystalBallDrawable drawable, boolean needAnim) {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onCrystalBallLoadCompleted drawable:" + drawable);
        // Loading results are dropped when no panel or state is current. A null drawable marks the
        // icon as not loaded, which blocks the show, wallpaper and home-offset handling.
        if (panel == null || state == null) return;
        state.iconLoaded = drawable != null;
        if (state.iconLoaded) {
            panel.setVisibilityFor("FLAG_ICON", true);
            startBallAnimatorIfNeeded(state);
        }
    }

    /**
     * Idempotent: returns early if a panel already exists. The local panel hides the field until
     * it is assigned below.
     */
    private void addPullDownPanel() {
        if (panel != null) return;
        AmigoKeyguardPage page = KeyguardViewHostManager.getInstance().getAmigoKeyguardPageView();
        PullDownPanel panel = new PullDownPanel(page.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        page.addView(panel, params);
        panel.setOnViewPullDownCallback(this);
        this.panel = panel;
        // The ball view lives inside the panel's layout and reports load results back through
        // onCrystalBallLoadCompleted.
        ballView = (BaseKeyguardCrystalBallView) panel.findViewById(R.id.image_ball);
        ballView.setCrystalBallStateListener(this);
        UIController.getInstance().registerViewListener(TAG, gestureListener);
    }

    @Override
    public void setBallVisibility(boolean visibility) {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper setBallVisibility" + visibility);
    }

    @Override
    public void onPullReset() {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onCycleAnimatorClosed");
        final PullDownState state = this.state;
        if (state != null) {
            state.guideCycleShown = false;
            setGuideVisible(state.guideCycleKey, false);
        }
    }

    @Override
    public void onPullCancel() {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onBubbleClosed");
        final PullDownState state = this.state;
        if (state != null) {
            state.guideBubbleShown = false;
            setGuideVisible(state.guideBubbleKey, false);
        }
    }

    @Override
    public void onPullStart() {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onViewPullDownBegin");
        final PullDownState state = this.state;
        // Logs the pull start with the ball id and publish id.
        if (state != null) {
            final CrystalBallPublish publish = state.publish;
            HKAgent.onCommonEvent(
                    context,
                    2120005,
                    new EventValues()
                            .append(publish.getmCrystalBall().getId())
                            .append(publish.getmPublishId())
            );
        }
    }

    @Override
    public void onPullRelease(final boolean down, final long duration) {
        DebugLogUtil.d(TAG, "PullDownCrystalBallWrapper onViewPullDown enable:" + down + ", motion duration:" + duration);
        final PullDownState state = this.state;
        // A release always logs the motion duration. Only a release with down true runs the
        // safe-mode check, whose callback starts the link click on the publish current at callback
        // time and logs the network type.
        if (state != null) {
            final CrystalBallPublish publish = state.publish;
            if (down) {
                // Execute the jump process only if it is pulled down
                SafeModeManager.checkSafeMode(publish, new SafeModeManager.SafeModeCallback() {
                    @Override
                    public void call(boolean b) {
                        linkClickHelper.prepareLinkClick(PullDownCrystalBallWrapper.this.state.publish, b);
                        int networkType = NetWorkUtils.getNetworkType(context);
                        HKAgent.onCommonEvent(
                                context,
                                2120007,
                                new EventValues()
                                        .append(publish.getmCrystalBall().getId())
                                        .append(publish.getmPublishId())
                                        .append(networkType)
                        );
                        // for umeng
                        UmengManager.onEvent(
                                context,
                                "crystal_ball_pull_down_click",
                                new UmParams()
                                .append("cid", publish.getmCrystalBall().getId())
                                .append("pid", publish.getmPublishId())
                                .build()
                        );
                    }
                });
            }
            HKAgent.onCommonEvent(
                    context,
                    2120006,
                    new EventValues()
                            .append(publish.getmCrystalBall().getId())
                            .append(publish.getmPublishId())
                            .append(duration)
            );
        }
    }

    /**
     * Compares publish ids only, with -1 standing in for a null publish.
     */
    private static boolean isSameBottomBall(CrystalBallPublish publish1, CrystalBallPublish publish2) {
        int id1 = publish1 == null ? -1 : publish1.getmPublishId();
        int id2 = publish2 == null ? -1 : publish2.getmPublishId();
        DebugLogUtil.d(TAG, "isSameBottomBall ID1 = " + id1 + ", ID2 = " + id2);
        return id1 == id2;
    }

    /**
     * Drops the panel but keeps the state; the next refresh adds a fresh panel.
     */
    public void resetWhenConfigurationChanged() {
        DebugLogUtil.d(TAG, "resetWhenConfigurationChanged --> " + panel);
        removePullDownPanel();
    }

    /**
     * Runs once per process instance; later calls return early. The helper gets click source 22
     * for wallpaper type 2 and 21 for any other type.
     */
    private void initCrystalBallHolder(Context context) {
        if (ballHolder != null) {
            DebugLogUtil.d(TAG, "initCrystalBallHolder inited");
            return;
        }
        ballHolder = new CrystalBallWallpaperHolder(context, "pull_down");
        ballHolder.setRecallListener(this);
        ballHolder.addStateListener(this);
        linkClickHelper = new BaseCrystalBallLinkClickHelper(context) {
            @Override
            protected int getClickFrom(int wallpaperType) {
                return wallpaperType != 2 ? 21 : 22;
            }
        };
        linkClickHelper.setCrystalBallHolder(ballHolder);
    }

    /**
     * Entry point: it sets the context used by GuidePrefs and analytics, builds the holder and
     * then starts the first query.
     */
    public void start(Context context) {
        this.context = context;
        initCrystalBallHolder(context);
        queryCrystalBallPublishAsync();
    }

    /**
     * Forwards touches only while a panel exists and is visible; otherwise it reports the event as
     * not handled.
     */
    public boolean dispatchPullDownTouch(MotionEvent ev) {
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            return panel.handleTouch(ev);
        }
        return false;
    }

    private void setGuideVisible(String key, boolean visible) {
        GuidePrefs.putBoolean(context, key, visible);
    }

    private boolean isGuideShown(String key) {
        // Defaults to true, so a key with no stored value counts as a guide that still needs
        // showing.
        return GuidePrefs.getBoolean(context, key, true);
    }

    /**
     * Moves the refresh onto the main thread, keeping the state assignment and view changes out of
     * the worker.
     */
    private void postRefreshCrystalBallView(final PullDownState state, final boolean fromDBRefresh) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshCrystalBallView(state, fromDBRefresh);
            }
        });
    }

    private void startBallAnimatorIfNeeded(PullDownState state) {
        boolean isScreenOn = KeyguardViewHostManager.getInstance().isScreenOn();
        boolean isHomePosition = KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion();
        boolean isShowing = KeyguardViewHostManager.getInstance().isShowing();
        DebugLogUtil.d(TAG, "startBallAnimatorIfNeeded isScreenOn:" + isScreenOn + ", isHomePosition:"
                + isHomePosition + ", isShowing:" + isShowing);
        // Guide effects start only when the screen is on, the host is at its home position and the
        // keyguard is showing; otherwise they wait for the next onHide or icon load.
        if (isScreenOn && isHomePosition && isShowing) {
            if (state.guideCycleShown) {
                panel.startCycleAnimator();
            }
            if (state.guideBubbleShown) {
                panel.setBubbleText(this.state.bubbleText);
            }
        }
    }

    private void refreshCrystalBallView(PullDownState state, boolean fromDBRefresh) {
        // A non-null state replaces the current one and ensures the panel exists. It then clears
        // FLAG_ICON until the ball view reports a loaded drawable. A null state removes the panel.
        if (state != null) {
            DebugLogUtil.d(TAG, "refreshCrystalBallView --> " + state.toString());
            this.state = state;
            addPullDownPanel();
            panel.setVisibilityFor("FLAG_ICON", false);
            ballView.setPublish(state.publish, fromDBRefresh);
        } else {
            removePullDownPanel();
        }
    }

    /**
     * A snapshot of one publish: its guide keys, the persisted guide flags, its bubble text and
     * whether its icon has loaded.
     */
    private static class PullDownState {

        String bubbleText;
        String crystalBallKey;
        String guideCycleKey;
        String guideBubbleKey;
        boolean guideCycleShown;
        boolean guideBubbleShown;
        boolean iconLoaded;
        CrystalBallPublish publish;

        @Override
        public String toString() {
            return "PullDownCrystalBall{" +
                    "crystalBallKey='" + crystalBallKey + '\'' +
                    ", bubbleText='" + bubbleText + '\'' +
                    ", guideCycle=" + guideCycleShown +
                    ", guideBubbleText=" + guideBubbleShown +
                    ", iconSuccess=" + iconLoaded +
                    '}';
        }
    }

}
