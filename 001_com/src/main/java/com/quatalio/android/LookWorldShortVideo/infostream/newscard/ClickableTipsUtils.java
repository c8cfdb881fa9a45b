/*
 * Shows one looping Lottie hint, created on first use and shared by all card view holders, on at
 * most one holder at a time; mViewHolderId tracks that holder, with -1 meaning none.
 * addClickableTipsView moves the view into a holder's layout, and handleClick or
 * removeClickableTipsView take it out when that same holder asks. A stored last-alive-days value
 * lets checkAliveDaysCase report each qualifying day count only once. Adding, clicking and
 * removing return early when SmartInfoStream reports the feature off.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamPreferences;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;

public class ClickableTipsUtils implements View.OnAttachStateChangeListener {
    private static String  TAG = "ClickableTipsUtils";
    private static ClickableTipsUtils INSTANCE = new ClickableTipsUtils();
    @Nullable
    private LottieAnimationView mClickableTipsView;
    private int mViewHolderId = -1;
    /**
     * In-memory copy of the stored value; -1 means it has not yet been read from preferences,
     * whose default is 0.
     */
    private int mLastAliveDays = -1;

    private ClickableTipsUtils() {
    }

    public static ClickableTipsUtils getInstance() {
        return INSTANCE;
    }

    private int getSpLastAliveDays() {
        if(mLastAliveDays == -1) {
            mLastAliveDays =InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx())
                    .getIntPreferences("clickable_tips_last_alive_days",0);
        }
        return mLastAliveDays;
    }

    private void setSpLastAliveDays(int days) {
        mLastAliveDays = days;
        InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx())
                .setIntPreferences("clickable_tips_last_alive_days",days);
    }

    /**
     * A repeat call for the holder already showing the hint is ignored. Otherwise the view is
     * first detached from its current parent, since a view can have only one parent.
     */
    public void addClickableTipsView(Context ctx, int viewHolderId, FrameLayout parentView) {
        DebugLogUtil.d(TAG,"showClickableTipsView parentView:"+parentView+", viewHolderId:"+viewHolderId+", mViewHolderId:"+mViewHolderId);
        //功能关闭
        if (!SmartInfoStream.getSupportClickableTips()) {
            return;
        }
        //已展示
        if (this.mViewHolderId == viewHolderId) {
            return;
        }
        // Created once, with the first caller's context, and kept by the singleton afterwards.
        if (mClickableTipsView == null) {
            mClickableTipsView = new LottieAnimationView(ctx);
            mClickableTipsView.setImageAssetsFolder("images/");
            mClickableTipsView.setAnimation("smart_info_clickable_tips.json");
            mClickableTipsView.setRepeatCount(LottieDrawable.INFINITE);
            mClickableTipsView.addOnAttachStateChangeListener(this);
        }
        CommonUtils.removeFromParent(mClickableTipsView);
        int height = DeviceUtils.dp2px(ctx,100);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(DeviceUtils.dp2px(ctx,72), height);
        // The view is 72x100 dp, with top and bottom margins both minus half its height (-50 dp
        // each), 30 dp from the right edge and centered vertically.
        flp.bottomMargin = flp.topMargin = -height/2;
        flp.rightMargin = DeviceUtils.dp2px(ctx,30);
        flp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // The running state is read before the view is re-added, so an animation already in
        // progress is not restarted.
        boolean isAnimating = mClickableTipsView.isAnimating();
        DebugLogUtil.d(TAG,"showClickableTipsView isAnimating:"+isAnimating);
        parentView.addView(mClickableTipsView, flp);
        if (!isAnimating) {
            mClickableTipsView.playAnimation();
        }
        mViewHolderId = viewHolderId;
    }

    /**
     * True when the current alive days are positive, pass CommonUtils.isPowerOf2 and exceed the
     * last recorded value. After handleClick records 4, for example, it stays false for 4 or less
     * and can turn true only for a larger qualifying count.
     */
    public boolean checkAliveDaysCase() {
        //有效天数(2 ^ xx)
        int aliveDays = SmartInfoStream.getAliveDays();
        if (aliveDays > 0 && CommonUtils.isPowerOf2(aliveDays)) {
            int lastAliveDays = getSpLastAliveDays();
            DebugLogUtil.d(TAG, "checkAliveDaysCase lastAliveDays:" + lastAliveDays + ", aliveDays:" + aliveDays);
            if (lastAliveDays < aliveDays) {
                return true;
            }
        }
        return false;
    }

    public boolean equalsViewHolderId(int viewHolderId) {
        return viewHolderId == mViewHolderId;
    }

    /**
     * Acts only when the clicked holder is the one showing the hint. It removes the hint, and in
     * the alive-days case it stops the animation and stores the current alive days so that
     * checkAliveDaysCase will not fire again for that count.
     */
    public void handleClick(int viewHolderId, boolean isAliveDaysCase) {
        //功能关闭
        if (!SmartInfoStream.getSupportClickableTips()) {
            return;
        }
        DebugLogUtil.d(TAG,"handleTips viewHolderId:"+viewHolderId+", mViewHolderId:"+mViewHolderId);
        //已展示
        if (mViewHolderId == viewHolderId) {
            removeClickableTipsView(viewHolderId, isAliveDaysCase);
            if (isAliveDaysCase) {
                setSpLastAliveDays(SmartInfoStream.getAliveDays());
            }
            mViewHolderId = -1;
        }
    }

    /**
     * The attach and detach callbacks only log the animation state.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        if (mClickableTipsView != null) {
            boolean isAnimating = mClickableTipsView.isAnimating();
            DebugLogUtil.d(TAG, "onViewAttachedToWindow isAnimating:" + isAnimating);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (mClickableTipsView != null) {
            boolean isAnimating = mClickableTipsView.isAnimating();
            DebugLogUtil.d(TAG, "onViewDetachedFromWindow isAnimating:" + isAnimating);
        }
    }

    public void removeClickableTipsView(int viewHolderId) {
        removeClickableTipsView(viewHolderId,false);
    }

    /**
     * Ignored unless this holder shows the hint. Outside the alive-days case the animation is not
     * cancelled, so a later add may find it still running and skip playAnimation.
     */
    public void removeClickableTipsView(int viewHolderId, boolean isAliveDaysCase) {
        //功能关闭
        if (!SmartInfoStream.getSupportClickableTips()) {
            return;
        }
        DebugLogUtil.d(TAG,"hideClickableTipsView viewHolderId:"+viewHolderId+", mViewHolderId:"+mViewHolderId);
        if (mViewHolderId != viewHolderId) {
            //未展示
            return;
        }
        if (mClickableTipsView != null) {
            if (isAliveDaysCase) {
                mClickableTipsView.cancelAnimation();
            }
            CommonUtils.removeFromParent(mClickableTipsView);
            mViewHolderId = -1;
        }
    }

}
