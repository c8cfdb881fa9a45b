/*
 * Hosts the Baidu novel feed view from the mobads SDK inside a news card. On the first show it
 * makes sure the novel SDK has been set up, installs a trace delegate, and builds a CPUNovelAd
 * with a per-user id and a locknews extra. It then adds the returned view so that it fills the
 * card. mNovelView is the only state kept, and it decides whether a later show builds the ad
 * again. Touch dispatch asks the parent not to intercept gestures that begin near the top of the
 * card.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.CPUNovelAd;
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.NovelSDKConfig;
import com.baidu.searchbox.novelinterface.NovelTraceApi;
import com.baidu.searchbox.novelinterface.NovelTraceDelegate;
import com.baidu.searchbox.novelinterface.info.NovelInfo;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataLoader;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;

/**
 * 描述：百度小说
 */
public class CpuNovelCardView extends AbsNewsCardView {
    private static final String TAG = "CpuNovelCardView";

    /**
     * Null until the SDK has returned a view, so it doubles as the "already loaded" flag checked
     * in show.
     */
    private View mNovelView;

    public CpuNovelCardView(Context context, @NonNull MultiChannel multiChannel, @NonNull SmartInfoPage smartInfoPage) {
        super(context, multiChannel, smartInfoPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a down event above y = 300 px in this view's coordinates blocks parent
        // interception. A touch at y = 120 keeps the gesture in the card, while one at y = 450
        // leaves the parent free to intercept. The request is not undone here; ViewGroup clears it
        // again when a gesture ends or a new one starts.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getY() < 300.0F) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void show(boolean isVisibleToUser) {
        super.show(isVisibleToUser);
        // If the SDK returned no view last time, the field is still null and every show retries
        // the whole setup.
        if (mNovelView == null) {
            fetchCPUVideo();
        }
    }

    private void fetchCPUVideo() {
        boolean novelInit = NovelSDKConfig.isInitNovelSDK();
        DebugLogUtil.d(TAG, "CpuNovelCardView initNovelSDK:" + novelInit);
        // The SDK is attached only once per process. The application context is cast to
        // Application, and the novel app sid is passed together with the app name from
        // SmartInfoStream.
        if (!novelInit) {
            NovelSDKConfig.attachBaseContext((Application) getContext().getApplicationContext(), CpuManager.getInstance().getBdNovelAppSid(), SmartInfoStream.getInstance().getAppName());
        }
        // The delegate goes through a static API, so each fetch replaces any delegate set before.
        // All of its callbacks only write debug logs.
        NovelTraceApi.setTraceDelegate(new NovelTraceDelegate() {
            @Override
            public void enterReader(NovelInfo novelInfo) {
                DebugLogUtil.d(TAG, "enterReader: " + novelInfo.novelName);
            }

            @Override
            public void feedDuration(float v) {
                DebugLogUtil.d(TAG, "feedDuration: v = " + v);
            }

            @Override
            public void feedQuit(long l) {
                DebugLogUtil.d(TAG, "feedQuit: l = " + l);
            }

            @Override
            public void feedShow(long l) {
                DebugLogUtil.d(TAG, "feedShow: l = " + l);
            }

            @Override
            public void quitReader(NovelInfo novelInfo) {
                DebugLogUtil.d(TAG, "quitReader: " + novelInfo.readerDuration);
            }
        });

        // The request carries the user id from CpuNativeDataLoader and a "locknews" extra taken
        // from CpuUtils.
        CPUWebAdRequestParam adRequestParam = new CPUWebAdRequestParam.Builder()
                .setCustomUserId(CpuNativeDataLoader.getUserId(getContext()))
                .addExtra("locknews", CpuUtils.getLockNewsValue())
                .build();
        CPUNovelAd.CpuNovelListener novelListener = new CPUNovelAd.CpuNovelListener() {
            @Override
            public void onAdImpression() {
                DebugLogUtil.e(TAG, "onAdImpression: ");
            }

            @Override
            public void onAdClick() {
                DebugLogUtil.e(TAG, "onAdClick: ");
            }

            @Override
            public void onReadTime(long l) {
                DebugLogUtil.e(TAG, "onReadTime:  = " + l);
            }
        };
        // The ad object lives only in this local variable, and just its view is kept in
        // mNovelView.
        CPUNovelAd mSDKNovelAd = new CPUNovelAd(getContext(), CpuManager.getInstance().getBdNovelAppSid(), adRequestParam, novelListener);
        mNovelView = mSDKNovelAd.getNovelView();
        if (mNovelView != null) {
            // Match-parent RelativeLayout params centred in the parent make the novel view cover
            // the whole card.
            RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mNovelView, vlp);
        }
    }
}
