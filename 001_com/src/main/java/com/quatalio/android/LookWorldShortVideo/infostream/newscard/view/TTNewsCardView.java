/*
 * A news card that lazily builds one content wrapper, chosen by the first channel's cp key and sdk
 * channel id. createTTNewsIfNeed runs from both show and onAttachedToWindow. It builds only once
 * show has been called, no wrapper exists yet, the context is an Activity and the view is
 * attached, so whichever of show and attach comes last triggers creation. destroy and
 * onBackPressed delegate to the wrapper when one exists.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.app.Activity;
import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.tt.TTContentWrapper;
import com.quatalio.android.LookWorldShortVideo.infostream.tt.TTDoubleFeedVideo;
import com.quatalio.android.LookWorldShortVideo.infostream.tt.TTDrawVideo;
import com.quatalio.android.LookWorldShortVideo.infostream.tt.TTGridVideo;
import com.quatalio.android.LookWorldShortVideo.infostream.tt.TTNews;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.ViewUtils;

/**
 * <p>
 * 穿山甲信息流
 */
public class TTNewsCardView extends AbsNewsCardView {

    public static final String TAG = "TTNewsCardView";

    /**
     * Only the first channel of the MultiChannel is used.
     */
    private ChannelBean mChannelResp;
    private TTContentWrapper mTTContentWrapper;
    /**
     * Set in show and never cleared; hide does not reset it.
     */
    private boolean mShowCalled = false;

    public TTNewsCardView(Context context, MultiChannel channelResp, SmartInfoPage smartInfoPage) {
        super(context, channelResp, smartInfoPage);
        mChannelResp = channelResp.getFirstChannel();
        // Each wrapper constructor receives getId(), so the id must be assigned here before
        // createTTNewsIfNeed can run.
        setId(ViewUtils.generateViewId());
        DebugLogUtil.d(TAG, "TTNewsCardView view id:" + getId());
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLogUtil.d(TAG, "onAttachedToWindow " + getId());
        // Covers the case where show ran before the view was attached.
        createTTNewsIfNeed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.d(TAG, "onAttachedToWindow " + getId());
    }

    private void createTTNewsIfNeed() {
        if (!mShowCalled) {
            DebugLogUtil.d(TAG, "createTTNewsIfNeed show not called");
            return;
        }
        // Keeps a single wrapper per card across repeated show and attach calls.
        if (mTTContentWrapper != null) {
            DebugLogUtil.d(TAG, "createTTNewsIfNeed mTTContentWrapper has init");
            return;
        }
        // Wrappers are constructed with an Activity, so a card with any other context never gets
        // content.
        if (!(getContext() instanceof Activity)) {
            DebugLogUtil.d(TAG, "createTTNewsIfNeed ctx is not Activity");
            return;
        }

        if (!isAttachedToWindow()) {
            DebugLogUtil.d(TAG, "createTTNewsIfNeed view is not AttachedToWindow");
            return;
        }

        Activity context = (Activity) getContext();
        // For example, cp key "chuanshanjia-xiaoshipin" with sdk channel id "grid" builds a
        // TTGridVideo. Unmatched keys or ids leave the wrapper null, so each later show or attach
        // repeats the checks.
        if ("chuanshanjia-xiaoshipin".equals(mChannelResp.getCpKey())) {
            String sdkChannelId = mChannelResp.getSdkChannelId();
            if ("draw".equals(sdkChannelId)) {
                mTTContentWrapper = new TTDrawVideo(context, getId(), mChannelResp);
            } else if ("grid".equals(sdkChannelId)) {
                mTTContentWrapper = new TTGridVideo(context, getId(), mChannelResp);
            } else if ("double_feed".equals(sdkChannelId)) {
                mTTContentWrapper = new TTDoubleFeedVideo(context, getId(), mChannelResp);
            }
        } else if ("chuanshanjia-shipin".equals(mChannelResp.getCpKey()) || "chuanshanjia-tuwen".equals(mChannelResp.getCpKey())) {
            // Both of these cp keys share the TTNews wrapper.
            mTTContentWrapper = new TTNews(context, getId(), mChannelResp);
        }

    }

    @Override
    public void show(boolean continuous) {
        super.show(continuous);
        // The flag must be set before the call, or the helper would return early.
        mShowCalled = true;
        createTTNewsIfNeed();
    }

    @Override
    public void hide() {
        // Adds nothing to the base behaviour; the wrapper is not notified.
        super.hide();
    }

    @Override
    public void destroy() {
        // Does nothing when no wrapper was built.
        if (mTTContentWrapper != null) {
            mTTContentWrapper.onDestroy();
        }
    }

    @Override
    public boolean onBackPressed(boolean finishActivity) {
        if (mTTContentWrapper != null) {
            // Returns the wrapper's answer; finishActivity is not consulted.
            return mTTContentWrapper.onBackPressed();
        }
        return false;
    }

}
