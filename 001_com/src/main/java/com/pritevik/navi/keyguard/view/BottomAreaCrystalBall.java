/*
 * Shows one crystal ball publish as a ball view with a one-line title underneath, plus an optional
 * red dot at the ball's top-right corner. Data comes from a CrystalBallWallpaperHolder: loading
 * binds it on a worker pool, then refreshBottom runs on the UI thread, takes the holder's current
 * publish and hands it to the ball view, and load results come back through
 * onCrystalBallLoadCompleted, which decides whether the area is shown. currentPublish and
 * lastPublish are shared by these steps, and comparing their publish ids tells a new ball from a
 * repeat. Screen, date, wallpaper and media-mount events each either change the animation or
 * schedule another refresh.
 */
package com.pritevik.navi.keyguard.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pritevik.navi.keyguard.KeyguardStateListener;
import com.pritevik.navi.keyguard.KeyguardUpdateMonitor;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.details.assist.BaseCrystalBallLinkClickHelper;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.UmParams;
import com.pritevik.storylocker.crystalsball.CrystalBallDrawable;
import com.pritevik.storylocker.crystalsball.CrystalBallHolder;
import com.pritevik.storylocker.crystalsball.CrystalBallRecallListener;
import com.pritevik.storylocker.crystalsball.CrystalBallStateListener;
import com.pritevik.storylocker.crystalsball.CrystalBindDataWorkPool;
import com.pritevik.storylocker.crystalsball.CrystalRedDotListener;
import com.pritevik.storylocker.crystalsball.CrystalRedDotManager;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.date.DateChangeListener;
import com.pritevik.storylocker.date.DateChangeManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.Worker;
import com.smart.system.keyguard.R;
import com.umeng.collection.UmengManager;

import java.util.ArrayList;
import java.util.List;

public class BottomAreaCrystalBall extends LinearLayout implements CrystalBallRecallListener,CrystalBallStateListener,DateChangeListener,CrystalRedDotListener {
    private TextView titleView;
    private BaseKeyguardCrystalBallView bottomCrystalBallView;
    private CrystalBallDrawable drawable;

    /**
     * currentPublish is what refreshBottom last took from the holder; lastPublish is the one last
     * shown by onCrystalBallLoadCompleted. Both are set to null when a load fails or the ball must
     * hide, while refreshBottom's hide paths clear only lastPublish.
     */
    private CrystalBallPublish currentPublish;
    private CrystalBallPublish lastPublish;

    /**
     * Despite its name, this holds the last visibility passed to
     * setBottomAreaCrystalBallViewVisibility; while it is true, a repeated show call skips the
     * show reports.
     */
    private boolean wallpaperHidden;

    /**
     * Kept so refreshBottom can reapply it once a publish exists, since setOnClickListener only
     * routes the listener when currentPublish is set.
     */
    private OnClickListener clickListener;

    private ColorStateList titleColor;
    /**
     * Only read back by getBubbleVisibility and sent as one entry of the common event list.
     */
    private boolean bubbleVisible = false;
    private Drawable redDot;
    /**
     * Reused rectangle, recomputed by updateRedDotBounds on each size change and before each draw
     * of the dot.
     */
    private Rect redDotBounds = new Rect();
    private boolean redDotVisible = false;

    /**
     * Keeps the ball animation running only while the screen is on and the keyguard is up;
     * registered in onAttachedToWindow and removed in onDetachedFromWindow.
     */
    private KeyguardStateListener screenStateListener = new KeyguardStateListener() {
        @Override
        public void onScreenTurnedOff() {
            stopAnimation();
        }

        @Override
        public void onKeyguardHidden() {
            stopAnimation();
        }

        @Override
        public void onScreenTurnedOn() {
            startAnimation();
        }

        @Override
        public void onKeyguardGoingAway() {
            stopAnimation();
        }
    };

    /**
     * Any wallpaper change triggers a non-forced refresh.
     */
    private AbstractWallpaperListener wallpaperListener = new AbstractWallpaperListener() {
        @Override
        public void onWallpaperChanged(Wallpaper wallpaper) {
            refreshBottom(false);
        }
    };

    /**
     * Handles one media-mount broadcast: it schedules a non-forced refresh 2000 ms later, marks
     * the mount handled so onAttachedToWindow will not register again, and then unregisters
     * itself.
     */
    private class MediaMountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                DebugLogUtil.d(KEY_LOG_TAG,"UsbReceiver ACTION = MEDIA_MOUNTED.");
                refreshDelayed(false,2000);
                mediaMountHandled = true;
                unregisterMediaReceiver(getContext());
            }
        }
    };

    private MediaMountReceiver mediaReceiver = new MediaMountReceiver();
    /**
     * Guards registerReceiver and unregisterMediaReceiver so each is a no-op when already in that
     * state, which lets the constructor, attach, detach and the receiver itself call them in any
     * order.
     */
    private boolean mediaReceiverRegistered = false;
    private boolean mediaMountHandled = false;

    private CrystalBallWallpaperHolder crystalBallHolder;

    private BaseCrystalBallLinkClickHelper linkClickHelper;


    private static final String KEY_LOG_TAG = "BottomAreaCrystalBall";
    private int titleMarginTop;

    public BottomAreaCrystalBall(Context context) {
        this(context,null);
    }

    public BottomAreaCrystalBall(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * The bind_position_type attribute keys the wallpaper listener registration, the holder and
     * the link helper. loadBallAsync starts before the ball view exists, but its refresh is posted
     * to this view's message queue, so it runs later on the UI thread after the child views are
     * built.
     */
    public BottomAreaCrystalBall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BottomAreaCrystalBall);
        String bindPosition = a.getString(R.styleable.BottomAreaCrystalBall_bind_position_type);

        UIController.getInstance().registerViewListener("BottomAreaCrystalBall" + bindPosition,wallpaperListener);

        crystalBallHolder = new CrystalBallWallpaperHolder(getContext(),bindPosition);
        crystalBallHolder.setRecallListener(this);
        crystalBallHolder.addStateListener(this);
        loadBallAsync();
        registerReceiver(getContext());
        linkClickHelper = createLinkClickHelper(bindPosition);

        titleMarginTop = getResources().getDimensionPixelSize(R.dimen.bottom_area_item_title_margin_top);
        // currentPublish is still null at this point; refreshBottom supplies the real publish
        // through setPublish.
        bottomCrystalBallView = new BaseKeyguardCrystalBallView(getContext(),currentPublish);
        bottomCrystalBallView.setCrystalBallStateListener(this);
        addBallView();
        addTitleView();
        // Needs bottomCrystalBallView, created above, because the dot's bounds are taken from the
        // ball view's edges.
        initRedDot();
    }

    /**
     * Each bind position gets a helper whose getSourceType maps link type 2 to one code and every
     * other link type to a second: "h_bottom" gives 13 and 14, "h_bottom_2" gives 17 and 18, and
     * any other position gives 19 and 20.
     */
    private BaseCrystalBallLinkClickHelper createLinkClickHelper(String bindPosition) {
        BaseCrystalBallLinkClickHelper helper;
        if (bindPosition.equals("h_bottom")){
            helper = new BaseCrystalBallLinkClickHelper(getContext()) {
                @Override
                protected int getSourceType(int linkType) {
                    if (linkType == 2) {
                        return 13;
                    } else {
                        return 14;
                    }
                }
            };
        }else if (bindPosition.equals("h_bottom_2")){
            helper = new BaseCrystalBallLinkClickHelper(getContext()) {
                @Override
                protected int getSourceType(int linkType) {
                    if (linkType == 2) {
                        return 17;
                    } else {
                        return 18;
                    }
                }
            };
        }else {
            helper = new BaseCrystalBallLinkClickHelper(getContext()) {
                @Override
                protected int getSourceType(int linkType) {
                    if (linkType == 2) {
                        return 19;
                    } else {
                        return 20;
                    }
                }
            };
        }
        return helper;
    }

    /**
     * Fails on a null drawable or a missing ball view; onCrystalBallLoadCompleted then hides the
     * area and clears both publishes.
     */
    private boolean isBallValid(CrystalBallDrawable drawable) {
        if (drawable == null){
            DebugLogUtil.d(KEY_LOG_TAG,"checkBallCorrect drawable = null.");
            return false;
        }
        if (bottomCrystalBallView == null){
            DebugLogUtil.d(KEY_LOG_TAG,"checkBallCorrect mBottomCrystalBallView = null.");
            return false;
        }
        return true;
    }

    /**
     * Compares publish ids with null treated as -1: ids 7 and 7 count as the same ball, null and
     * null also match, and null against id 7 does not.
     */
    private boolean isSameBall(CrystalBallPublish publish1, CrystalBallPublish publish2) {
        int ID1 = publish1 == null ? -1 : publish1.getmPublishId();
        int ID2 = publish2 == null ? -1 : publish2.getmPublishId();
        DebugLogUtil.d(KEY_LOG_TAG,"isSameBottomBall ID1 = " + ID1 + ", ID2 = " + ID2);
        return ID1 == ID2;
    }

    public void stopAnimation(){
        if (drawable != null) {
            drawable.stopAnimation();
        }
    }

    public void startAnimation(){
        if (drawable != null) {
            drawable.startAnimation();
        }
    }

    /**
     * Used on day change so the ball view drops its loading path before the delayed forced
     * refresh.
     */
    private void clearHolder() {
        bottomCrystalBallView.clearLoadingPath();
    }

    /**
     * Runs bindAndRefresh on the calling thread, unlike loadBallAsync, then posts an immediate
     * forced refresh.
     */
    public void onCrystalBallDataChanged() {
        if (crystalBallHolder != null){
            DebugLogUtil.d(KEY_LOG_TAG,"onDataChanged -->");
            crystalBallHolder.bindAndRefresh();
            refreshDelayed(true,0);
        }
    }

    @Override
    public void onCrystalBallDBRefreshed() {
        DebugLogUtil.d(KEY_LOG_TAG,"onDBRefreshed push -->");
        // Posted so refreshBottom and its view updates run on this view's thread rather than the
        // caller's.
        post(new Runnable() {
            @Override
            public void run() {
                refreshBottom(true);
            }
        });
    }

    /**
     * Clears the loading path first, then forces a refresh after 10000 ms.
     */
    public void onOneDayChange(Context context) {
        DebugLogUtil.d(KEY_LOG_TAG,"onOneDayChange -->");
        clearHolder();
        refreshDelayed(true,10000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the registrations made in onAttachedToWindow and drops the media receiver, so a
        // detached view gets no further callbacks from them.
        super.onDetachedFromWindow();
        KeyguardUpdateMonitor.getInstance().unregisterCallback(screenStateListener);
        DateChangeManager.getInstance().removeDateChangeListener(this);
        unregisterMediaReceiver(getContext());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The red dot is drawn after the children so it sits above the ball; it needs a current
        // publish whose ball has red dots enabled, redDotVisible set and a loaded drawable.
        super.dispatchDraw(canvas);

        if (currentPublish == null) {
            return;
        }
        CrystalBall ball = currentPublish.getmCrystalBall();
        if (ball == null) {
            return;
        }
        if (ball.isRedDotEnable() && redDotVisible && null != redDot) {
            updateRedDotBounds();
            redDot.setBounds(redDotBounds);
            redDot.draw(canvas);
        }
    }

    public CrystalBallPublish getCurrentCrystalBallPublish() {
        return currentPublish;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        KeyguardUpdateMonitor.getInstance().registerCallback(screenStateListener);
        DateChangeManager.getInstance().addDateChangeListener(this);
        // The receiver is registered again on each attach until one mount broadcast has been
        // handled.
        if (!mediaMountHandled) {
            registerReceiver(getContext());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the dot position because the ball view's edges move with layout.
        updateRedDotBounds();
    }

    /**
     * Binds holder data on CrystalBindDataWorkPool, then posts a forced refresh back to the UI
     * thread; does nothing without a holder.
     */
    private void loadBallAsync(){
        if (crystalBallHolder == null){
            return;
        }
        Worker worker = new Worker() {
            protected void runTask() {
                crystalBallHolder.bindAndRefresh();
                refreshDelayed(true,0);
            }
        };
        CrystalBindDataWorkPool.getInstance().execute(worker);
    }

    /**
     * postDelayed runs refreshBottom on this view's UI thread, so worker tasks and the broadcast
     * receiver can call this directly.
     */
    private void refreshDelayed(final boolean isFore, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshBottom(isFore);
            }
        },delayMillis);
    }

    /**
     * Dims to 0.75 alpha on down and move, restores full alpha on up and cancel, and always passes
     * the event to the superclass so click handling still works.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.75f);
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(1f);
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
            case MotionEvent.ACTION_MOVE:
                setAlpha(0.75f);
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setBubbleVisibility(boolean bubbleVisibility) {
        this.bubbleVisible = bubbleVisibility;
    }


    /**
     * Centers the dot on the ball view's top-right corner: a ball right edge of 120, a top of 0
     * and a 20x20 dot give bounds (110, -10, 130, 10). Does nothing until both the dot and the
     * ball view exist.
     */
    private void updateRedDotBounds() {
        if (null != redDot && null != bottomCrystalBallView) {
            int left = bottomCrystalBallView.getRight() - redDot.getIntrinsicWidth() / 2;
            int top = bottomCrystalBallView.getTop() - redDot.getIntrinsicHeight() / 2;
            int right = left + redDot.getIntrinsicWidth();
            int bottom = top + redDot.getIntrinsicHeight();
            redDotBounds.set(left, top, right, bottom);
        }
    }

    /**
     * Square ball view whose side comes from bottom_area_item_iconsize, centered horizontally as
     * the first child.
     */
    private void addBallView() {
        int dimension = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_area_item_iconsize);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(dimension, dimension);
        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(bottomCrystalBallView, iconLayoutParams);
    }

    private void initRedDot(){
        redDot = getResources().getDrawable(R.drawable.red_dot);
        updateRedDotBounds();
    }

    /**
     * The top spacing is applied as padding on the title itself rather than as a layout margin;
     * the text is limited to one line of at most 3 ems.
     */
    private void addTitleView() {
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleView = new TextView(getContext());
        titleColor = getContext().getResources().getColorStateList(R.color.caption_text_color);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.bottom_area_item_textsize));
        titleView.setMaxLines(1);
        titleView.setMaxEms(3);
        titleView.setPadding(0,titleMarginTop,0,0);
        addView(titleView,textLayoutParams);
    }

    /**
     * A null or empty title falls back to the bottom_area_recommend string.
     */
    private void setTitle(String title) {
        if (title == null || title.isEmpty()){
            title = getResources().getString(R.string.bottom_area_recommend);
        }
        titleView.setText(title);
    }

    /**
     * Showing needs a non-null currentPublish; otherwise the area is hidden and stops listening
     * for red-dot changes. Show reports go out only when the keyguard wallpaper is shown, the
     * screen is really on and the previous call was not also a show. Callers update lastPublish
     * only after this returns, so the checks below compare against the previously shown publish.
     */
    private void setBottomAreaCrystalBallViewVisibility(boolean visibility){
        boolean stateChanged = false;
        if (visibility && currentPublish != null) {
            setVisibility(VISIBLE);
            setTitle(currentPublish.getmCrystalBall().getTitle());
            KeyguardViewHostManager keyguard = KeyguardViewHostManager.getInstance();
            if (keyguard != null && keyguard.isWallpaperShown() && keyguard.isRealScreenOn() && !wallpaperHidden){
                reportCommonEvent(currentPublish, 2120002);
                reportUmengEvent(currentPublish, "crystal_ball_bottom_show");
                reportTimeEvent(currentPublish, crystalBallHolder, 512);
                reportExtraUmengEvent(currentPublish, crystalBallHolder, "crystal_ball_extra_show");
            }
            CrystalRedDotManager.getInstance().addRedDotListener(this,currentPublish);
        }else {
            setVisibility(GONE);
            CrystalRedDotManager.getInstance().removeRedDotListener(this);
        }

        wallpaperHidden = visibility;
        // A state change means showing with no lastPublish or hiding with one; it toggles the
        // panel, and either a state change or a new publish id dismisses the menu guide and
        // refreshes all views.
        if (visibility && lastPublish == null || !visibility && lastPublish != null){
            stateChanged = true;
        }
        if (stateChanged){
            UIController.getInstance().setPanelEnabled(visibility);
        }
        if (stateChanged || visibility && !isSameBall(currentPublish,lastPublish)){
            Guide.dismissMenuGuide();
            UIController.getInstance().refreshAllViews();
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Only routes the listener when there is a publish; otherwise it is just stored and
        // refreshBottom applies it later. Icon size 0 makes only the ball clickable, 1 makes the
        // ball and the title clickable, and 2 or any other value makes the whole layout clickable.
        clickListener = l;
        if (currentPublish != null) {
            int iconSize = currentPublish.getmCrystalBall().getCrystalBallIconSize();
            DebugLogUtil.d(KEY_LOG_TAG," getCrystalBallIconSize:"
                    + currentPublish.getmCrystalBall().getCrystalBallIconSize()
                    + " id:" + currentPublish.getmCrystalBall().getId());
            switch (iconSize){
                case 0:
                    bottomCrystalBallView.setOnClickListener(l);
                    titleView.setOnClickListener(null);
                    super.setOnClickListener(null);
                    break;
                case 1:
                    bottomCrystalBallView.setOnClickListener(l);
                    titleView.setOnClickListener(l);
                    super.setOnClickListener(null);
                    break;
                case 2:
                    super.setOnClickListener(l);
                    break;
                default:
                    super.setOnClickListener(l);
            }
        }
    }

    @Override
    public void setBallVisibility(boolean visibility) {
        DebugLogUtil.d(KEY_LOG_TAG,"setBallVisibility  visibility = " + visibility);
        if (!visibility) {
            setBottomAreaCrystalBallViewVisibility(false);
            currentPublish = null;
            lastPublish = null;
        }
    }

    /**
     * Reports the click, gives the helper the holder before it prepares the link, then hides the
     * red dot, which also records when it was last shown.
     */
    public void onBallClick(boolean isDrawCircle) {
        reportCommonEvent(currentPublish,2120001);
        reportUmengEvent(currentPublish,"crystal_ball_bottom_click");
        linkClickHelper.setCrystalBallHolder(crystalBallHolder);
        linkClickHelper.prepareLinkClick(currentPublish,isDrawCircle);
        setRedDotVisibility(false);
    }

    @Override
    public void onCrystalBallLoadCompleted(CrystalBallDrawable crystalBallDrawable, boolean isPush) {
        DebugLogUtil.d(KEY_LOG_TAG,"onLoadCompleted --> " + isPush);
        this.drawable = crystalBallDrawable;
        if (!isBallValid(crystalBallDrawable)){
            DebugLogUtil.d(KEY_LOG_TAG,"onLoadCompleted checkCrystalBallCorrect fail.");
            setBottomAreaCrystalBallViewVisibility(false);
            currentPublish = null;
            lastPublish = null;
            return;
        }
        // newBall holds whether currentPublish and lastPublish share a publish id.
        boolean newBall = isSameBall(currentPublish,lastPublish);
        if (isPush || !newBall) {
            if (bottomCrystalBallView.isBallNeedHide()) {
                setBottomAreaCrystalBallViewVisibility(false);
                currentPublish = null;
                lastPublish = null;
            } else {
                setBottomAreaCrystalBallViewVisibility(true);
                lastPublish = currentPublish;
            }
        } else {
            DebugLogUtil.d(KEY_LOG_TAG,"onLoadCompleted is same ball and push ? = " + isPush);
        }
    }


    public void setRedDotVisibility(boolean visibility) {
        // Only a visible-to-hidden change stores the current time under the publish id, when
        // there is a current publish. Redraw happens only when the flag actually changes.
        if (redDotVisible && !visibility && currentPublish != null) {
            AppMultiProcessPreferenceBase.setCrystalRedDotLastShowTime(getContext(), currentPublish.getmPublishId(), System.currentTimeMillis());
        }
        if (redDotVisible != visibility) {
            redDotVisible = visibility;
            postInvalidate();
        }
    }

    public boolean getBubbleVisibility() {
        return bubbleVisible;
    }

    /**
     * Asks the holder to show its ball, then hides the area and clears lastPublish if there is no
     * primary ball or no current publish. Otherwise it passes the publish to the ball view,
     * forcing a reload when isForceRefresh is set, and reapplies the stored click listener for the
     * new publish's icon size.
     */
    private void refreshBottom(boolean isForceRefresh){

        crystalBallHolder.showCrystalBall();
        if (!crystalBallHolder.hasPrimaryCrystalBall()){
            DebugLogUtil.d(KEY_LOG_TAG,"refreshBottom no bottom crystalBall.");
            setBottomAreaCrystalBallViewVisibility(false);
            lastPublish = null;
            return;
        }
        currentPublish = crystalBallHolder.getCurrentCrystalBallPublish();
        if (currentPublish == null){
            DebugLogUtil.d(KEY_LOG_TAG,"refreshBottom mCurrentCrystalBallPublish == null");
            setBottomAreaCrystalBallViewVisibility(false);
            lastPublish = null;
            return;
        }
        DebugLogUtil.d(KEY_LOG_TAG,String.format("isForeRefresh = %b",isForceRefresh));
        bottomCrystalBallView.setPublish(currentPublish,isForceRefresh);
        setOnClickListener(clickListener);
    }

    /**
     * Sends the two show events again whenever the area is visible, without the keyguard and
     * screen checks used when showing.
     */
    public void reportShow() {
        if (getVisibility() != VISIBLE){
            return;
        }
        reportCommonEvent(currentPublish, 2120002);
        reportUmengEvent(currentPublish, "crystal_ball_bottom_show");
    }

    /**
     * Red-dot visibility follows the callback's flag directly.
     */
    public void onVisibilityChange(boolean visibility) {
        setRedDotVisibility(visibility);
    }

    /**
     * The event list order is ball id, network type, bubble flag, then publish id.
     */
    private void reportCommonEvent(CrystalBallPublish ball,int event_id){
        if (ball == null){
            DebugLogUtil.d(KEY_LOG_TAG,"statistics bottom ball null.");
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(String.valueOf(ball.getmCrystalBall().getId()));
        list.add(NetWorkUtils.getNetworkType(getContext()) + "");
        list.add(String.valueOf(getBubbleVisibility()));//气泡是否显示
        list.add(String.valueOf(ball.getmPublishId()));
        HKAgent.onCommonEvent(getContext(),event_id,list);
    }

    private void reportUmengEvent(CrystalBallPublish publish,String event){
        if (publish != null){
            UmengManager.onEvent(getContext(),event, new UmParams()
                    .append("cid",publish.getmCrystalBall().getId())
                    .append("pid",publish.getmPublishId())
                    .build());
        }
    }


    /**
     * Skipped when the publish is null or when the holder's type has no server mapping, signalled
     * by a negative value; the second argument passed is always 0.
     */
    private void reportTimeEvent(CrystalBallPublish currentPublish, CrystalBallHolder holder, int event_id) {
        if (currentPublish == null) {
            DebugLogUtil.d(KEY_LOG_TAG,"event EXTRA_CRYSTALBALL ball null.");
            return;
        }
        int holderSeverType = CrystalsBallHelper.getHolderTypeInServer(holder.getHolderType());
        if (holderSeverType < 0){
            DebugLogUtil.d(KEY_LOG_TAG ,"unknown type : " + holderSeverType);
            return;
        }
        HKAgent.onEventByTimeToCrystalBall(getContext(),
                currentPublish.getmCrystalBall().getId(),
                0,
                holderSeverType,
                event_id);
    }

    /**
     * Applies the same two guards as reportTimeEvent, then logs the ball id as cid and the publish
     * id as pid under the given event name.
     */
    private void reportExtraUmengEvent(CrystalBallPublish bottomPublish, CrystalBallHolder holder, String event) {
        if (bottomPublish == null) {
            return;
        }
        int holderSeverType = CrystalsBallHelper.getHolderTypeInServer(holder.getHolderType());
        if (holderSeverType < 0){
            return;
        }
        UmengManager.onEvent(getContext(),event,new UmParams()
                .append("cid",bottomPublish.getmCrystalBall().getId())
                .append("pid",bottomPublish.getmPublishId())
                .build());
    }

    /**
     * The file data scheme is needed for the filter to match media-mount broadcasts, which carry a
     * file URI.
     */
    private void registerReceiver(Context context) {
        if (mediaReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addDataScheme("file");
        context.registerReceiver(mediaReceiver, filter);
        mediaReceiverRegistered = true;
    }

    private void unregisterMediaReceiver(Context context) {
        if (!mediaReceiverRegistered) {
            return;
        }
        context.unregisterReceiver(mediaReceiver);
        mediaReceiverRegistered = false;
    }
}
