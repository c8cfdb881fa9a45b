/*
 * A card that hosts NovelSDK's novel fragment inside itself. It uses the same gating as the news
 * card: show must have been called and the view must be attached, and whichever happens last adds
 * the fragment. The fragment is added once, with the card's generated id as the container and the
 * tag "novel".
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bytedance.novel.pangolin.NovelSDK;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.ViewUtils;

/**
 * <p>
 * 穿山甲小说
 */
public class TTNovelCardView extends AbsNewsCardView {

    public static final String TAG = "TTNovelCardView";

    private ChannelBean mChannelResp;

    /**
     * Set only after a commit is issued and never reset, so re-attaching the view does not add a
     * second fragment.
     */
    private boolean mNovelFragmentAttached = false;

    private boolean mShowCalled = false;

    public TTNovelCardView(Context context, MultiChannel channelBean, SmartInfoPage smartInfoPage) {
        super(context, channelBean, smartInfoPage);

        mChannelResp = channelBean.getFirstChannel();
        // This id becomes the fragment container id, so FragmentManager looks up this view by it.
        setId(ViewUtils.generateViewId());
        DebugLogUtil.d(TAG, "TTNewsCardView view id:" + getId());
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLogUtil.d(TAG, "onAttachedToWindow " + getId());
        createTTNewsIfNeed();
    }

    @Override
    public void show(boolean continuous) {
        super.show(continuous);
        mShowCalled = true;
        createTTNewsIfNeed();
    }

    private void createTTNewsIfNeed() {
        if (!mShowCalled) {
            DebugLogUtil.d(TAG, "createTTNewsIfNeed show not called");
            return;
        }
        if (mNovelFragmentAttached) {
            DebugLogUtil.d(TAG, "createTTNewsIfNeed mNovelFragmentAttached");
            return;
        }

        if (!isAttachedToWindow()) {
            DebugLogUtil.d(TAG, "createTTNewsIfNeed view is not AttachedToWindow");
            return;
        }

        // A context that is not a FragmentActivity is skipped without a log line and the flag
        // stays false, so each later show or attach tries again.
        if (getContext() instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(getId(), NovelSDK.INSTANCE.getNovelFragment(), "novel")
                    .commitAllowingStateLoss();
            mNovelFragmentAttached = true;
        }
    }
}
