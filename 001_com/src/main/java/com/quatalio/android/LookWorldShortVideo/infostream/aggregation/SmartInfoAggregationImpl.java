/*
 * Presents one aggregation item to the host. It builds the card view lazily, and on the first
 * impression it registers the view with the SDK, reports the exposure to AggregationManager and
 * sends an exposure stat. SDK click events arrive through the status callback and close taps
 * through the card's close icon; both notify the optional listener and send a stat tagged with the
 * scene. The context argument is not kept, and the card is built from the application context.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.aggregation;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.IBasicCPUAggregation;
import com.quatalio.android.LookWorldShortVideo.infostream.ISmartInfoAggregation;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.DataMap;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.StatsAgent;

import java.util.ArrayList;
import java.util.List;

public class SmartInfoAggregationImpl implements ISmartInfoAggregation, View.OnClickListener {
    static final String TAG = "SmartInfoAggregationImpl";

    private AggregationView mView;
    private final BdAggregation mBdAggregation;
    /**
     * Makes the impression path run only once per instance, so exposure is recorded and reported
     * once even if handleImpression is called repeatedly.
     */
    private boolean mHasHandleImpression = false;
    private final String mScene;

    public SmartInfoAggregationImpl(Context context, @NonNull BdAggregation agg, String scene) {
        mBdAggregation = agg;
        mScene = scene;
    }

    private Listener mListener;

    /**
     * Creates and fills the card on first need; getView and the no-argument handleImpression share
     * the same instance.
     */
    private void initView() {

        if (mView == null) {
            mView = new AggregationView(SmartInfoStream.getAppCtx());
            mView.fillView(mBdAggregation);
            mView.getBtnClose().setOnClickListener(this);
        }
    }

    @Override
    public BdAggregation getAggData() {
        return mBdAggregation;
    }

    @Override
    public View getView() {
        initView();
        return mView;
    }

    @Override
    public void handleImpression() {
        initView();
        handleImpression(mView);
    }

    @Override
    public void handleImpression(View view) {

        if (mHasHandleImpression) {
            return;
        }

        mHasHandleImpression = true;

        List<View> clickableViews = new ArrayList<>();
        // The passed view is the only clickable view registered, so a tap anywhere on it is
        // handled by the SDK.
        clickableViews.add(view);
        mBdAggregation.registerViewForInteraction(view, clickableViews, new IBasicCPUAggregation.ICpuHotNativeStatus() {
            @Override
            public void onNotifyPerformance(String eventType) {

                DebugLogUtil.d(TAG, "performance: " + eventType + ",ContentId = "+ mBdAggregation.getContentId() + ",title = "+ mBdAggregation.getTitle());

                // Only the CLICK event type notifies the listener and sends a stat; other event
                // types are only logged.
                if ("CLICK".equals(eventType)) {
                    if (mListener != null) {
                        mListener.onClick();
                    }
                    StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_agg_click", DataMap.get().append("cpAppId", CpuManager.getInstance().getBdCpuAppSid()).append("scene", mScene));
                }
            }
        });

        // Records the exposure, which removes the item from the manager's cache and saves its id,
        // so it is not served again.
        AggregationManager.getInstance().handleExpAggregation(mBdAggregation);
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_agg_exp", DataMap.get().append("cpAppId", CpuManager.getInstance().getBdCpuAppSid()).append("scene", mScene));
    }

    @Override
    public void onClick(View v) {

        // Only the close icon gets this listener, set in initView, so mView already exists
        // whenever this runs.
        if (v == mView.getBtnClose()) {
            if (mListener != null) {
                mListener.onClose();
            }
            StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_agg_close", DataMap.get().append("cpAppId", CpuManager.getInstance().getBdCpuAppSid()).append("scene", mScene));
        }
    }

    @Override
    public void setListener(Listener l) {
        mListener = l;
    }

    @Override
    public String toString() {
        return "SmartInfoAggregationImpl{" +
                "mBdAggregation=" + mBdAggregation +
                ", mHasHandleImpression=" + mHasHandleImpression +
                '}';
    }
}
