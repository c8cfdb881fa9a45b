/*
 * Hosts an SDK scrolling video list inside a news card. Construction builds that list only when
 * the context is an Activity; otherwise the card holds a centered load-failure text instead.
 * onCardCreateNoLoad registers the Activity with the SDK. show rebuilds the list if an earlier
 * releaseCard dropped it, then reads the SDK channel id from the channel's first entry and
 * initializes and refreshes the list with that id and the position id. releaseCard unregisters the
 * Activity and removes the list, and mRootView is the state these methods share: null means no
 * list exists.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.xiaodutv.BDVSDK;
import com.xiaodutv.libbdvsdk.widget.ScrollVideoRelativeLayout;
import com.xiaodutv.libnetmodule.model.ChannelLabelListData;

import java.util.ArrayList;
import java.util.List;

public class BDNewsCardView extends AbsNewsCardView {
    private static final String TAG = "BDNewsCardView";
    private Context mContext;
    /**
     * Stays -1 until show parses a channel id; afterwards it holds the last id parsed and is the
     * id releaseCard resets the list to.
     */
    private int mChannelId = -1;
    private ScrollVideoRelativeLayout mRootView;
    private TextView mFailText;
    private MultiChannel mChannel;
    private String mPositionId = "default";
    private List<ChannelLabelListData.ChannelLabel> mChannels = new ArrayList<>();
    private BDVSDK.OnVideoChannelLoadListener mOnVideoChannelLoadListener = new BDVSDK.OnVideoChannelLoadListener() {
        /**
         *  加载渠道成功
         *  列表数据不为空的情况下，可以通过下标来获取对应的渠道id
         */
        @Override
        public void onLoadSuccess(List<ChannelLabelListData.ChannelLabel> list) {
            // A null or empty result leaves mChannels as it was, which starts as an empty list.
            if (list != null && list.size() > 0) {
                mChannels = list;
                for (int i = 0; i < mChannels.size(); i++) {
                    DebugLogUtil.d(TAG, "channelList id = " + mChannels.get(i).id);
                }
            }
        }

        /**
         *  加载渠道失败
         */
        @Override
        public void onLoadFailed() {

        }
    };

    public BDNewsCardView(Context context, MultiChannel multiChannel, SmartInfoPage infoPage) {
        super(context, multiChannel, infoPage);
        mContext = context;
        initBDCardView();
    }

    public void showFailTip() {
        mFailText.setVisibility(View.VISIBLE);
    }

    public void hideFailTip() {
        mFailText.setVisibility(View.GONE);
    }

    /**
     * Used only when the context is not an Activity: the text is centered in the card at
     * wrap-content size and 15 sp, with a color parsed from an ARGB string.
     */
    private void initFailView() {
        mFailText.setText(R.string.smart_info_data_load_fail);
        mFailText.setTextSize(15);
        mFailText.setTextColor(Color.parseColor("#66000000"));
        RelativeLayout.LayoutParams textViewParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParam.addRule(CENTER_IN_PARENT);
        mFailText.setLayoutParams(textViewParam);
        this.addView(mFailText);
    }

    /**
     * Creates a new failure TextView on every call but adds it to the card only on the
     * non-Activity path. With an Activity, the list fills the card, with horizontal margins from
     * the card content margin dimension and no vertical margins.
     */
    public final void initBDCardView() {
        mFailText = new TextView(mContext);
        if (!(mContext instanceof Activity)) {
            DebugLogUtil.d(TAG, "can't support bd video view.");
            initFailView();
            return;
        }
        mRootView = ScrollVideoRelativeLayout.createView(mContext);
        mRootView.setActivity((Activity) mContext);
        RelativeLayout.LayoutParams listViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.smart_info_card_content_margin);
        listViewParam.setMargins(margin, 0, margin, 0);
        listViewParam.addRule(CENTER_HORIZONTAL);
        mRootView.setLayoutParams(listViewParam);
        this.addView(mRootView);
    }

    @Override
    public void create() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void hide() {
        DebugLogUtil.d(TAG, "hide -->");
        super.hide();
    }

    /**
     * hideFailTip runs only when the list exists. The SDK environment is set whenever the context
     * is an Activity, and releaseCard later unsets it.
     */
    @Override
    public void onCardCreateNoLoad() {
        DebugLogUtil.d(TAG, "onCardCreateNoLoad -->");
        if (mRootView != null) {
            hideFailTip();
        }
        if (mContext instanceof Activity) {
            BDVSDK.setEnv((Activity) mContext);
        }
    }

    @Override
    public void releaseCard() {
        DebugLogUtil.d(TAG, "releaseCard -->");
        if (mRootView == null) {
            return;
        }
        // Order matters: leave the SDK environment, clear and reset the view to the last channel
        // id, refresh, then remove the view from the card and drop the reference so the next show
        // builds a new view in its place.
        BDVSDK.unsetEnv((Activity) mContext);
        mRootView.clearData();
        mRootView.resetChannelId(mChannelId);
        mRootView.refresh();
        removeView(mRootView);
        mRootView = null;
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void show(boolean isForeground) {
        DebugLogUtil.d(TAG, "show -->");
        super.show(isForeground);
        // mRootView is null after releaseCard, so the view is rebuilt here before use. A card
        // without an Activity never has one and keeps its one failure text.
        if (mRootView == null && mContext instanceof Activity) {
            initBDCardView();
        }

        if (mRootView != null) {
            try {
                // Integer.valueOf turns an id such as "12" into 12. Any exception, for example a
                // non-numeric id or a missing first channel, is printed, and mChannelId keeps its
                // previous value, which is -1 on the first show.
                mChannelId = Integer.valueOf(mMultiChannel.getFirstChannel().getSdkChannelId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRootView.init(mChannelId, getPositionId());
            mRootView.refresh();//刷新数据
            DebugLogUtil.d(TAG, "show mChannelId = " + mChannelId + " posId = " + getPositionId());
        } else {
            showFailTip();
        }
    }

    private void loadChannels() {
        BDVSDK.setOnVideoChannelLoadListener(mOnVideoChannelLoadListener);
        BDVSDK.loadVideoChannel("");
    }
}
