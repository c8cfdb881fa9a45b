/*
 * Sends monitoring URLs for news items. Click, exposure and video-end reports each run at most
 * once per item, tracked by a flag on the item. Each report macro-replaces the item's URL list
 * through MacroReplaceHelper, sets the flag, and then fires one asynchronous GET per URL whose
 * callback only logs the outcome. A single instance is shared through getInstance.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.request.ReqCallback;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.request.RequestApi;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.StatisticsMonitorUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.macroreplace.MacroReplaceBean;
import com.quatalio.android.LookWorldShortVideo.infostream.macroreplace.MacroReplaceHelper;

import java.util.List;

/**
 * 监测链接上报
 */
public class MonitorReportManager {
    private static String TAG = "MonitorReportManager";

    /**
     * The JVM initializes the holder class on the first getInstance call, which creates the
     * instance exactly once without explicit locking.
     */
    private static class SingletonHolder {
        private static MonitorReportManager instance = new MonitorReportManager();
    }

    public static MonitorReportManager getInstance() {
        return SingletonHolder.instance;
    }

    private MonitorReportManager() {
    }

    /**
     * 点击上报
     */
    public void reportClick(@NonNull InfoStreamNewsBean newsCardItem, MacroReplaceBean macroReplaceBean) {
        // The flag is set only when URLs exist, so an item with no click URLs is checked again on
        // every call. It is set before the requests go out, so a failed request is not retried.
        if (newsCardItem.hasReportClick()) return;

        final List<String> originUrls = newsCardItem.getClickMonitorList();

        if (!CommonUtils.isEmpty(originUrls)) {
            //宏替换
            List<String> targetUrls = MacroReplaceHelper.getMacroReplaceClickIdUrl(macroReplaceBean, "", originUrls);
            newsCardItem.setHasReportClick(true);
            reqReportUrl(newsCardItem, "reportClick", targetUrls);
        }

    }

    /**
     * 曝光上报
     */
    public void reportExposure(@NonNull InfoStreamNewsBean newsCardItem, MacroReplaceBean macroReplaceBean) {
        if (newsCardItem.hasReportExposure()) return;

        final List<String> originUrls = newsCardItem.getExposureMonitorList();

        if (!CommonUtils.isEmpty(originUrls)) {
            //宏替换
            List<String> targetUrls = MacroReplaceHelper.getMacroReplaceClickIdUrl(macroReplaceBean, "", originUrls);
            newsCardItem.setHasReportExposure(true);
            // Only the exposure report also records the item with StatisticsMonitorUtil.
            StatisticsMonitorUtil.addExposureInfoBean(newsCardItem);
            reqReportUrl(newsCardItem, "reportExposure", targetUrls);
        }

    }

    /**
     * 视频完成上报
     */
    public void reportVEnd(@NonNull InfoStreamNewsBean newsCardItem, MacroReplaceBean macroReplaceBean) {
        if (newsCardItem.hasReportVEnd()) return;

        final List<String> originUrls = newsCardItem.getReportUrlsVEnd();
        if (!CommonUtils.isEmpty(originUrls)) {
            List<String> targetUrls = MacroReplaceHelper.getMacroReplaceClickIdUrl(macroReplaceBean, "", originUrls);
            newsCardItem.setHasReportVEnd(true);
            reqReportUrl(newsCardItem, "reportVEnd", targetUrls);
        }

    }

    /**
     * 请求监测链接
     */
    private void reqReportUrl(@NonNull InfoStreamNewsBean newsCardItem, String scene, List<String> urls) {
        // Requests run independently and their results are not collected; scene and item are used
        // only in the log line.
        for (String url : urls) {
            DebugLogUtil.d(TAG, "reqReportUrl start " + url);
            RequestApi.getInstance(SmartInfoStream.getAppCtx()).requestGetAsync(url, new ReqCallback() {
                @Override
                public void onResult(@NonNull RequestApi.RequestResult requestResult) {
                    DebugLogUtil.d(TAG, "reqReportUrl " + scene + "上报" + (requestResult.success ? "成功" : "失败") + "， " + newsCardItem.getTitle());
                }
            });
        }
    }

}
