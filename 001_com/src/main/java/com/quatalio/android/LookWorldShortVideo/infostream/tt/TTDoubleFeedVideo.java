/*
 * Hosts a grid-style video feed widget for one channel inside an activity's container view and
 * turns its callbacks into stats events. The constructor stores the channel, builds the widget
 * through DPHolder with a grid listener and an ad listener, then swaps the widget's fragment into
 * the container. Most callbacks only write a debug log. Request results, item clicks, video play,
 * ad show, ad click and ad play start also send a StatsAgent event tagged with the channel's
 * position id, cp key, sdk channel id and name. onDestroy releases the widget, and back presses
 * are never consumed.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.tt;

import android.app.Activity;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPGridListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.DataMap;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.StatsAgent;

import java.util.List;
import java.util.Map;

public class TTDoubleFeedVideo extends TTContentWrapper {
    /**
     * Created in initGridWidget during construction, before the fragment transaction needs it;
     * released in onDestroy.
     */
    private IDPWidget mIDPWidget;
    /**
     * Source of the four fields attached to every stats event; listeners read it when callbacks
     * fire, so it must be set before they can run.
     */
    private ChannelBean mChannel;
    public static final String TAG = "TTDoubleFeedVideo";

    /**
     * mChannel is assigned before initGridWidget so the listeners built there see the channel, and
     * initGridWidget must run before the transaction because the fragment comes from mIDPWidget.
     */
    public TTDoubleFeedVideo(Activity activity, @IdRes int containerId, ChannelBean channel) {
        mChannel = channel;

        initGridWidget();

        // Support activities get the androidx fragment from getFragment(); any other activity
        // falls back to the framework FragmentManager with getFragment2(). replace drops whatever
        // fragment already sits in containerId, and commitAllowingStateLoss commits even after the
        // activity saved its state, at the cost of the change being lost if that state is
        // restored.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity)
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(containerId, mIDPWidget.getFragment())
                    .commitAllowingStateLoss();
        } else {
            activity.getFragmentManager()
                    .beginTransaction()
                    .replace(containerId, mIDPWidget.getFragment2())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Builds grid params with both listeners attached and obtains the widget from the DPHolder
     * singleton; the params object is not kept in a field.
     */
    private void initGridWidget() {
        mIDPWidget = DPHolder.getInstance().buildDoubleFeedWidget(DPWidgetGridParams.obtain().listener(new IDPGridListener() {
            @Override
            public void onDPRequestStart(@Nullable Map<String, Object> extraInfo) {
                DebugLogUtil.d(TAG, "onDPRequestStart");
            }

            @Override
            public void onDPRequestSuccess(List<Map<String, Object>> list) {
                // A successful load sends smart_info_tt_news_req with ret 1 and reqNum from
                // CommonUtils.getListSize(list); the same event name is used on failure, so ret is
                // what separates the two.
                StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "smart_info_tt_news_req",
                        DataMap.get()
                                .append("posId", mChannel.getPositionId())
                                .append("cpKey", mChannel.getCpKey())
                                .append("sdkChannel", mChannel.getSdkChannelId())
                                .append("chName", mChannel.getName())
                                .append("ret", "1")
                                .append("reqNum", CommonUtils.getListSize(list)));

                DebugLogUtil.d(TAG, "onDPRequestSuccess  list = " + list);
            }

            @Override
            public void onDPRequestFail(int code, String msg, @Nullable Map<String, Object> extraInfo) {
                // Failure reports ret 0 and a reqNum of "0"; code, msg and extraInfo go only to
                // the debug log, not into the stats event.
                StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "smart_info_tt_news_req",
                        DataMap.get()
                                .append("posId", mChannel.getPositionId())
                                .append("cpKey", mChannel.getCpKey())
                                .append("sdkChannel", mChannel.getSdkChannelId())
                                .append("chName", mChannel.getName())
                                .append("ret", "0")
                                .append("reqNum", "0"));
                DebugLogUtil.d(TAG, "onDPRequestFail  code = " + code + ", msg = " + msg + ", map = " + extraInfo);
            }

            @Override
            public void onDPClientShow(@Nullable Map<String, Object> extraInfo) {
                DebugLogUtil.d(TAG, "onDPClientShow");
            }

            @Override
            public void onDPGridItemClick(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPGridItemClick map = " + map.toString());

                // Item taps are counted with the channel fields only; the callback map is logged
                // but not forwarded to stats.
                StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "smart_info_tt_news_item_click",
                        DataMap.get()
                                .append("posId", mChannel.getPositionId())
                                .append("cpKey", mChannel.getCpKey())
                                .append("sdkChannel", mChannel.getSdkChannelId())
                                .append("chName", mChannel.getName()));
            }

            @Override
            public void onDPClickLike(boolean isLiked, Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPClickLike isLike = " + isLiked + ", map = " + map.toString());
            }

            @Override
            public void onDPClickComment(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPClickComment map = " + map.toString());
            }

            @Override
            public void onDPClickAvatar(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPClickAvatar map = " + map.toString());
            }

            @Override
            public void onDPClickAuthorName(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPClickAuthorName map = " + map.toString());
            }

            @Override
            public void onDPRefreshFinish() {
                DebugLogUtil.d(TAG, "onDPRefreshFinish");
            }

            @Override
            public void onDPVideoPlay(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPVideoPlay map = " + map.toString());

                // Each video play start sends smart_info_tt_news_video_play; pause, continue, over
                // and completion below are logged only.
                StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "smart_info_tt_news_video_play",
                        DataMap.get()
                                .append("posId", mChannel.getPositionId())
                                .append("cpKey", mChannel.getCpKey())
                                .append("sdkChannel", mChannel.getSdkChannelId())
                                .append("chName", mChannel.getName()));
            }

            @Override
            public void onDPVideoPause(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPVideoPause map = " + map.toString());
            }

            @Override
            public void onDPVideoContinue(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPVideoContinue map = " + map.toString());
            }

            @Override
            public void onDPVideoOver(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPVideoOver map = " + map.toString());
            }

            @Override
            public void onDPVideoCompletion(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPVideoCompletion map = " + map.toString());
            }

            // Report results are ignored here, with not even a debug log.
            @Override
            public void onDPReportResult(boolean isSucceed, Map<String, Object> map) {
            }
        }).adListener(new IDPAdListener() {
            // Ad request, fill and playback progress callbacks are only logged, while show, click
            // and play start below each send their own stats event.
            @Override
            public void onDPAdRequest(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPAdRequest map =  " + map.toString());
            }

            @Override
            public void onDPAdRequestSuccess(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPAdRequestSuccess map = " + map.toString());
            }

            @Override
            public void onDPAdRequestFail(int code, String s, Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPAdRequestFail map = " + map.toString());
            }

            @Override
            public void onDPAdFillFail(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPAdFillFail map = " + map.toString());
            }

            @Override
            public void onDPAdShow(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPAdShow map = " + map.toString());

                // Sends smart_info_tt_news_ad_show with the same four channel fields as the other
                // events.
                StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "smart_info_tt_news_ad_show",
                        DataMap.get()
                                .append("posId", mChannel.getPositionId())
                                .append("cpKey", mChannel.getCpKey())
                                .append("sdkChannel", mChannel.getSdkChannelId())
                                .append("chName", mChannel.getName()));
            }

            @Override
            public void onDPAdClicked(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPAdClicked map = " + map.toString());
                // Ad clicks map to smart_info_tt_news_ad_click.
                StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "smart_info_tt_news_ad_click",
                        DataMap.get()
                                .append("posId", mChannel.getPositionId())
                                .append("cpKey", mChannel.getCpKey())
                                .append("sdkChannel", mChannel.getSdkChannelId())
                                .append("chName", mChannel.getName()));

            }


            @Override
            public void onDPAdPlayStart(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPAdPlayStart map = " + map.toString());

                // Ad play start maps to smart_info_tt_news_ad_play; the later ad play states are
                // logged only.
                StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "smart_info_tt_news_ad_play",
                        DataMap.get()
                                .append("posId", mChannel.getPositionId())
                                .append("cpKey", mChannel.getCpKey())
                                .append("sdkChannel", mChannel.getSdkChannelId())
                                .append("chName", mChannel.getName()));

            }

            @Override
            public void onDPAdPlayPause(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPAdPlayPause map = " + map.toString());
            }

            @Override
            public void onDPAdPlayContinue(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPAdPlayContinue map = " + map.toString());
            }

            @Override
            public void onDPAdPlayComplete(Map<String, Object> map) {
                DebugLogUtil.d(TAG, "onDPAdPlayComplete map = " + map.toString());
            }
        }));
    }

    /**
     * Returns false unconditionally, so this wrapper never reports having handled a back press,
     * unlike TTDrawVideo, which asks its widget.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Releases the widget built in the constructor when one is present.
        if (mIDPWidget != null) {
            mIDPWidget.destroy();
        }
    }
}
