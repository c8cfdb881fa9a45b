/*
 * Shows one crystal ball in the keyguard bottom area as a vertical stack: a ball view, a one-line
 * title under it, and a red dot drawn over the ball's top-right corner. A BottomBallHelper built
 * for the XML position tag supplies the current publish. refreshBottom reloads it, binds it to the
 * ball view and passes the result to setBottomAreaCrystalBallViewVisibility, which sets the title,
 * reports show events, joins the red dot manager and tells BottomMenuHelper when the ball appears,
 * disappears or changes. Refreshes are triggered by wallpaper changes and by the first
 * media-mounted broadcast. Clicks go through onBallClick to a link helper whose source-type
 * mapping depends on the position tag, and the ball's icon size type decides which area is
 * clickable.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.view;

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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.KeyguardViewHostManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.assist.BaseCrystalBallLinkClickHelper;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.BottomMenuHelper;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.guide.Guide;
import com.smart.system.keyguard.R;
import com.umeng.collection.UmengManager;

import java.util.ArrayList;

import common.Logger;
import common.UpdateMonitor;
import common.UpdateMonitorCallback;

/**
 * 底部水晶球
 */

public class BottomAreaCrystalBall extends LinearLayout implements CrystalBallRecallListener, CrystalBallStateListener, DateChangeListener, CrystalRedDotListener {
    //水晶球View
    private BaseKeyguardCrystalBallView ballView;
    //水晶球标题
    private TextView titleView;
    //title边距
    private int titleTopPadding;
    //title颜色
    private ColorStateList titleColor;
    //水晶球帮助类
    private BottomBallHelper bottomBallHelper;
    //可见
    private boolean visible;
    /**
     * Publish shown after the last refresh, or null while hidden.
     * setBottomAreaCrystalBallViewVisibility compares against it before callers overwrite it, so
     * it must still hold the old value during that call.
     */
    private CrystalBallPublish previousPublish;
    /**
     * Publish currently bound to the ball view. It stays null until a refresh finds one and is
     * reset to null when setBallVisibility hides the ball.
     */
    private CrystalBallPublish currentPublish;
    //气泡是否在显示
    private boolean bubbleVisible = false;

    private CrystalBallDrawable crystalBallDrawable;

    //红点是否显示
    private boolean redDotVisible = false;
    /**
     * Reused on every draw; updateRedDotBounds overwrites it in place instead of allocating a Rect
     * per frame.
     */
    private Rect redDotBounds = new Rect();
    private Drawable redDotDrawable;
    //点击监听
    private OnClickListener clickListener;
    //区分不同的水晶球跳转的位置
    private BaseCrystalBallLinkClickHelper linkClickHelper;

    public BottomAreaCrystalBall(Context context) {
        this(context, null);
    }

    public BottomAreaCrystalBall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomAreaCrystalBall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BottomAreaCrystalBall);
        // The position tag read here names the wallpaper listener, is passed to the ball helper
        // and selects the link source mapping, so each bottom slot declared in XML is set up
        // separately.
        String bindPositionTag = typedArray.getString(R.styleable.BottomAreaCrystalBall_bind_position_type);

        // The key includes the tag, so each slot registers under its own name.
        BottomMenuHelper.getInstance().addBottomAreaListener("BottomAreaCrystalBall" + bindPositionTag, wallpaperListener);
        bottomBallHelper = new BottomBallHelper(getContext(), bindPositionTag);
        bottomBallHelper.setStateListener(this);
        //注册实现CrystalBallRecallListener接口的监听
        bottomBallHelper.setRecallListener(this);
        // Must come after bottomBallHelper is assigned, because bindCrystalBallData returns early
        // while it is null.
        bindCrystalBallData();
        registerReceiver(getContext());
        linkClickHelper = createLinkClickHelper(bindPositionTag);
        // Read before initTitleView, which applies it as the title's top padding.
        titleTopPadding = getResources().getDimensionPixelSize(R.dimen.bottom_area_item_title_margin_top);
        //初始化cyclone view
        ballView = new BaseKeyguardCrystalBallView(getContext(), currentPublish);
        ballView.setStateListener(this);
        //添加内容View
        addBallView();
        //添加Title
        initTitleView();
        //添加红点
        initRedDot();
    }

    /**
     * 添加cyclone view
     */
    private void addBallView() {
        // Same square icon dimension as BottomAreaItem, so the ball lines up with the other bottom
        // items.
        int ballSize = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_area_item_iconsize);
        LayoutParams layoutParams = new LayoutParams(ballSize, ballSize);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(ballView, layoutParams);
    }

    /**
     * 初始化红点
     */
    private void initRedDot() {
        redDotDrawable = getResources().getDrawable(R.drawable.red_dot);
        updateRedDotBounds();
    }

    /**
     * 初始化百搭文字显示View
     */
    private void initTitleView() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleView = new TextView(getContext());
        titleColor = getContext().getResources().getColorStateList(R.color.caption_text_color);
        titleView.setTextColor(titleColor);
        int titleTextSize = getResources().getDimensionPixelSize(R.dimen.bottom_area_item_textsize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        // At most one line and three ems wide, so long titles can't widen the slot. Null or empty
        // titles are replaced by a default string in setTitleText.
        titleView.setMaxLines(1);
        titleView.setMaxEms(3);
        titleView.setPadding(0, titleTopPadding, 0, 0);
        addView(titleView, layoutParams);
    }

    /**
     * 绑定数据
     */
    private void bindCrystalBallData() {
        if (bottomBallHelper == null) {
            return;
        }

        Worker worker = new Worker() {
        };
        // The worker runs on CrystalBindDataWorkPool, not on the constructing thread.
        CrystalBindDataWorkPool.getInstance().execute(worker);
    }

    private void reportCommonEvent(CrystalBallPublish publish, int eventValue) {
        if (publish == null) {
            Logger.d("BottomAreaCrystalBall", "statistics bottom ball null.");
            return;
        }
        // Parameters are sent in this order: ball id, network type, bubble visibility flag,
        // publish id. A null publish is only logged.
        ArrayList<String> params = new ArrayList<>();
        params.add(String.valueOf(publish.getmCrystalBall().getId()));
        params.add(NetWorkUtils.getNetworkType(getContext()) + "");
        params.add(String.valueOf(getBubbleVisibility()));
        params.add(String.valueOf(publish.getmPublishId()));
        HKAgent.onCommonEvent(getContext(), eventValue, params);
    }

    private void reportUmengEvent(CrystalBallPublish publish, String event) {
        // Sends the ball id as cid and the publish id as pid; a null publish sends nothing.
        if (publish != null) {
            UmengManager.onEvent(getContext(), event, new UmParams()
                    .append("cid", publish.getmCrystalBall().getId())
                    .append("pid", publish.getmPublishId())
                    .build());
        }
    }

    /**
     * 打桩，根据时长来统计水晶球的展示、点击
     */
    private void reportEventByTime(CrystalBallPublish publish, CrystalBallHolder holder, int event) {
        if (publish == null) {
            Logger.d("BottomAreaCrystalBall", "event EXTRA_CRYSTALBALL ball null.");
            return;
        }

        // The local holder type is translated to the server's code. A negative result means there
        // is no mapping, so nothing is reported.
        int holderType = CrystalsBallHelper.getHolderTypeInServer(holder.getHolderType());
        if (holderType < 0) {
            Logger.d("BottomAreaCrystalBall", "unknown type : " + holderType);
            return;
        }

        int crystalBallId = publish.getmCrystalBall().getId();
        // Group id is always sent as 0.
        int groupId = 0;

        HKAgent.onEventByTimeToCrystalBall(getContext(), crystalBallId, groupId, holderType, event);
    }

    private void reportUmengEventForHolder(CrystalBallPublish publish, CrystalBallHolder holder, String event) {
        if (publish == null) {
            return;
        }

        // Same guard as reportEventByTime, so this Umeng event goes out only when the timed event
        // would.
        int holderType = CrystalsBallHelper.getHolderTypeInServer(holder.getHolderType());
        if (holderType < 0) {
            return;
        }

        UmengManager.onEvent(getContext(), event, new UmParams()
                .append("cid", publish.getmCrystalBall().getId())
                .append("pid", publish.getmPublishId())
                .build());
    }

    /**
     * 根据绑定位置创建水晶球跳转帮助类
     * @param bindPositionTag 绑定位置
     */
    private BaseCrystalBallLinkClickHelper createLinkClickHelper(String bindPositionTag) {
        // Each position maps click source types differently. Source 2 becomes 13 for h_bottom, 17
        // for h_bottom_2 and 19 for any other tag; every other source becomes 14, 18 or 20
        // respectively.
        if (bindPositionTag.equals("h_bottom")){
            return new BaseCrystalBallLinkClickHelper(getContext()) {
                @Override
                protected int mapSourceType(int sourceType) {
                    switch (sourceType) {
                        case 2:
                            sourceType = 13;
                            break;
                        default:
                            sourceType = 14;
                            break;
                    }
                    return sourceType;
                }
            };
        } else if (bindPositionTag.equals("h_bottom_2")){
            return new BaseCrystalBallLinkClickHelper(getContext()) {
                @Override
                protected int mapSourceType(int sourceType) {
                    switch (sourceType) {
                        case 2:
                            sourceType = 17;
                            break;
                        default:
                            sourceType = 18;
                            break;
                    }
                    return sourceType;
                }
            };
        } else {
            return new BaseCrystalBallLinkClickHelper(getContext()) {
                @Override
                protected int mapSourceType(int sourceType) {
                    switch (sourceType) {
                        case 2:
                            sourceType = 19;
                            break;
                        default:
                            sourceType = 20;
                            break;
                    }
                    return sourceType;
                }
            };
        }
    }

    /**
     * 比较两个水晶球 publish ID 是否相同
     *
     * @param publish1 publish1
     * @param publish2 publish2
     */
    private boolean isSameBottomBall(CrystalBallPublish publish1, CrystalBallPublish publish2) {
        // A null publish counts as id -1, so two nulls compare equal.
        int id1 = publish1 == null ? -1 : publish1.getmPublishId();
        int id2 = publish2 == null ? -1 : publish2.getmPublishId();
        Logger.d("BottomAreaCrystalBall", "isSameBottomBall ID1 = " + id1 + ", ID2 = " + id2);
        return id1 == id2;
    }

    /**
     * 更新红点位置信息
     */
    private void updateRedDotBounds() {
        if (redDotDrawable == null || ballView == null) {
            return;
        }

        int width = redDotDrawable.getIntrinsicWidth();
        int height = redDotDrawable.getIntrinsicHeight();
        // The dot is centred on the ball's top-right corner. Example: a 20x20 dot with ballView
        // right=150 and top=0 gives bounds (140,-10)-(160,10).
        int left = ballView.getRight() - width / 2;
        int top = ballView.getTop() - height / 2;

        int right = left + width;
        int bottom = top + height;
        //红点中心位于cyclone view的右上角
        redDotBounds.set(left, top, right, bottom);
    }

    /**
     * 壁纸变化时刷新底部水晶球
     */
    private BottomAreaListener wallpaperListener = new BottomAreaListener() {
        @Override
        public void onWallpaperChanged(Wallpaper wallpaper) {
            // Every wallpaper change triggers a non-forced refresh.
            refreshBottom(false);
        }
    };

    /**
     * 延迟刷新Bottom
     *
     * @param isForeRefresh 是否强制刷新
     */
    private void refreshBottomDelayed(final boolean isForeRefresh, long delayMs) {
        // Posted to the view's handler, so the refresh runs on the UI thread once the delay has
        // passed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshBottom(isForeRefresh);
            }
        }, delayMs);
    }

    /**
     * 刷新Bottom
     *
     * @param isForeRefresh 是否强制刷新
     */
    private void refreshBottom(boolean isForeRefresh) {
        // The helper reloads first, so hasCrystalBall and the current publish reflect the latest
        // data.
        bottomBallHelper.refresh();
        if (!bottomBallHelper.hasCrystalBall()) {
            Logger.d("BottomAreaCrystalBall", "refreshBottom no bottom crystalBall.");
            // The ball is hidden before previousPublish is cleared, so the visibility call still
            // sees the old publish and treats this as a disappearance.
            setBottomAreaCrystalBallViewVisibility(false);
            previousPublish = null;
            return;
        }

        currentPublish = bottomBallHelper.getCurrentCrystalBallPublish();
        if (currentPublish == null) {
            Logger.d("BottomAreaCrystalBall", "refreshBottom mCurrentCrystalBallPublish == null");
            setBottomAreaCrystalBallViewVisibility(false);
            previousPublish = null;
            return;
        }
        Logger.d("BottomAreaCrystalBall", String.format("isForeRefresh = %b", isForeRefresh));
        ballView.bindPublish(currentPublish, isForeRefresh);
        // previousPublish is updated only after the visibility call has compared the old and new
        // publishes.
        setBottomAreaCrystalBallViewVisibility(true);
        previousPublish = currentPublish;
        // Reapplies the stored listener now that a publish exists, because the clickable area
        // depends on the new ball's icon size type.
        setOnClickListener(clickListener);
    }

    private void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // The media-mounted broadcast carries a file: URI, so the filter needs this scheme to
        // match it.
        filter.addDataScheme("file");
        context.registerReceiver(mediaReceiver, filter);
        mediaReceiverRegistered = true;
    }

    /**
     * Registered tracks whether mediaReceiver is currently registered. Pending marks that detach
     * removed it and the next attach must register it again.
     */
    private boolean mediaReceiverRegistered = false;
    private boolean mediaMountPending = false;

    private MediaMountedReceiver mediaReceiver = new MediaMountedReceiver();

    private class MediaMountedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                Logger.d("BottomAreaCrystalBall", "UsbReceiver ACTION = MEDIA_MOUNTED.");
                // Refreshes 2 seconds after the first mount and then unregisters, so this view
                // ignores later mounts.
                refreshBottomDelayed(false, 2000);
                unregisterMediaReceiver(getContext());
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the dot is painted on top of the ball.
        super.dispatchDraw(canvas);
        if (currentPublish == null) {
            return;
        }
        CrystalBall crystalBall = currentPublish.getmCrystalBall();
        if (crystalBall == null) {
            return;
        }

        // The dot needs both the ball's own flag and the local visibility. Bounds are recomputed
        // on every draw because ballView may have moved since the last layout.
        if (crystalBall.isRedDotEnable() && redDotVisible && redDotDrawable != null) {
            updateRedDotBounds();
            redDotDrawable.setBounds(redDotBounds);
            redDotDrawable.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UpdateMonitor.getInstance().addCallback(stateListener);
        DateChangeManager.getInstance().addDateChangeListener(this);
        // Re-registers only if detach removed the receiver before any mount arrived; once the
        // receiver has fired it stays unregistered.
        if (mediaMountPending) {
            mediaMountPending = false;
            registerReceiver(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UpdateMonitor.getInstance().removeCallback(stateListener);
        DateChangeManager.getInstance().removeDateChangeListener(this);
        // The media receiver is kept registered only while the view is attached; pending restores
        // it on the next attach.
        if (mediaReceiverRegistered) {
            unregisterMediaReceiver(getContext());
            mediaMountPending = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRedDotBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dims to 75% on press and move, and restores full alpha on up or cancel. The event still
        // reaches super, so click handling works.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.75f);
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
            case MotionEvent.ACTION_MOVE:
                setAlpha(0.75f);
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(1f);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public CrystalBallPublish getCurrentCrystalBallPublish() {
        return currentPublish;
    }

    public void stopBallAnimation() {
        if (crystalBallDrawable != null) {
            crystalBallDrawable.stopAnimation();
        }
    }

    public void startBallAnimation() {
        if (crystalBallDrawable != null) {
            crystalBallDrawable.startAnimation();
        }
    }

    private void setTitleText(String text) {
        // Null or empty titles fall back to the default recommendation string.
        if (text == null || text.isEmpty()) {
            text = getResources().getString(R.string.bottom_area_recommend);
        }
        titleView.setText(text);
    }

    @Override
    public void setBallVisibility(boolean visible) {
        Logger.d("BottomAreaCrystalBall", "setBallVisibility  visibility = " + visible);
        // Only hiding is handled here; a true value leaves the state to the next refresh. The view
        // is hidden before the publishes are cleared, so the visibility call still sees
        // previousPublish.
        if (!visible) {
            setBottomAreaCrystalBallViewVisibility(false);
            currentPublish = null;
            previousPublish = null;
        }
    }

    private void setBottomAreaCrystalBallViewVisibility(boolean visibility) {
        // A request to show with no current publish is treated as a request to hide.
        boolean needSelectBottom = visibility && currentPublish != null;
        if (needSelectBottom) {
            setVisibility(View.VISIBLE);
            setTitleText(currentPublish.getmCrystalBall().getTitle());
            KeyguardViewHostManager keyguardViewHostManager = KeyguardViewHostManager.getInstance();
            // Show events are reported only while the keyguard can show wallpaper and dismiss is
            // enabled, and only when visible was still false from the previous call. Rebinding a
            // ball that is already visible therefore reports nothing.
            if (keyguardViewHostManager != null && keyguardViewHostManager.canShowWallpaper()
                    && keyguardViewHostManager.isDismissEnabled() && !visible) {
                reportCommonEvent(currentPublish, 2120002);
                reportUmengEvent(currentPublish, "crystal_ball_bottom_show");
                reportEventByTime(currentPublish, bottomBallHelper, 512);
                reportUmengEventForHolder(currentPublish, bottomBallHelper, "crystal_ball_extra_show");
            }
            // While shown, the view listens for red dot changes for this publish; hiding removes
            // the listener.
            CrystalRedDotManager.getInstance().addRedDotListener(this, currentPublish);
        } else {
            setVisibility(GONE);
            CrystalRedDotManager.getInstance().removeRedDotListener(this);
        }
        visible = visibility;
        // True when the ball appears (previousPublish was null) or disappears (previousPublish was
        // set). Example: refreshBottom showing a first ball passes true with previousPublish still
        // null, so the menu is notified.
        boolean visibilityChanged = (visibility && previousPublish == null) || (!visibility && previousPublish != null);
        if (visibilityChanged) {
            BottomMenuHelper.getInstance().onBottomBallVisibilityChanged(visibility);
        }
        // The menu guide is reset on any appearance or disappearance, and also when a visible ball
        // is replaced by one with a different publish id.
        if (visibilityChanged || (visibility && !isSameBottomBall(currentPublish, previousPublish))) {
            Guide.dismissMenuGuide();
            BottomMenuHelper.getInstance().updateMenuGuide();
        }
    }

    private void unregisterMediaReceiver(Context context) {
        context.unregisterReceiver(mediaReceiver);
        mediaReceiverRegistered = false;
    }

    /**
     * Registered on attach and removed on detach. Animation stops on incoming, answered and idle
     * calls and restarts when a call ends.
     */
    private UpdateMonitorCallback stateListener = new UpdateMonitorCallback() {
        @Override
        public void onIncomingCall() {
            stopBallAnimation();
        }

        @Override
        public void onCallAnswered() {
            stopBallAnimation();
        }

        @Override
        public void onCallEnded() {
            startBallAnimation();
        }

        @Override
        public void onCallIdle() {
            stopBallAnimation();
        }
    };

    /**
     * 按水晶球图标类型设置点击区域：仅图标、图标和标题、整块
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
        // With no publish the listener is only stored; refreshBottom applies it once a ball is
        // bound.
        if (currentPublish == null) {
            return;
        }
        int type = currentPublish.getmCrystalBall().getCrystalBallIconSize();
        DebugLogUtil.d("BottomAreaCrystalBall", " getCrystalBallIconSize:"
                + currentPublish.getmCrystalBall().getCrystalBallIconSize() +" id:" + currentPublish.getmCrystalBall().getId());
        // Icon size type 0 makes only the ball clickable, type 1 the ball and title, and type 2 or
        // any other value the whole layout. In that last case, child listeners set by an earlier
        // type are left in place.
        switch (type) {
            case 0:
                ballView.setOnClickListener(l);
                titleView.setOnClickListener(null);
                super.setOnClickListener(null);
                break;
            case 1:
                ballView.setOnClickListener(l);
                titleView.setOnClickListener(l);
                super.setOnClickListener(null);
                break;
            case 2:
            default:
                super.setOnClickListener(l);
                break;
        }
    }
    /**
     * 点击xml上水晶球布局的触发的流程, 其中有小图标和整块模式
     */
    public void onBallClick(boolean bubbleVisible) {
        // The click is reported before the link is resolved, and afterwards the red dot is hidden,
        // which records its last show time.
        reportCommonEvent(currentPublish, 2120001);
        reportUmengEvent(currentPublish, "crystal_ball_bottom_click");
        // The ball helper is handed to the link helper on every click, before prepareLinkClick
        // uses it.
        linkClickHelper.setCrystalBallHolder(bottomBallHelper);
        linkClickHelper.prepareLinkClick(currentPublish, bubbleVisible);
        //红点状态变换
        setRedDotVisibility(false);
    }

    public boolean getBubbleVisibility() {

        return bubbleVisible;
    }

    public void setBubbleVisibility(boolean visibility) {
        bubbleVisible = visibility;
    }

    /**
     * 可见时上报底部水晶球展示
     */
    public void reportShow() {
        // Reports only while visible. Unlike the path in setBottomAreaCrystalBallViewVisibility,
        // it checks no keyguard state and sends no holder events.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        reportCommonEvent(currentPublish, 2120002);
        reportUmengEvent(currentPublish, "crystal_ball_bottom_show");
    }

    /**
     * 设置红点显示状态，隐藏时记录红点最后显示时间
     */
    public void setRedDotVisibility(boolean visibility) {

        // Only a shown-to-hidden change stores the current time under the current publish id;
        // repeated hides write nothing.
        if (redDotVisible && !visibility) {
            AppMultiProcessPreferenceBase.setCrystalRedDotLastShowTime(getContext(),
                    currentPublish.getmPublishId(), System.currentTimeMillis());
        }
        if (redDotVisible != visibility) {
            redDotVisible = visibility;
            // postInvalidate lets callers on any thread trigger the redraw that dispatchDraw uses
            // to paint or omit the dot.
            postInvalidate();
        }
    }
}
