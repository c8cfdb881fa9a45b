/*
 * Keeps a persisted record of when fullscreen-playback tips were clicked, and answers whether the
 * tip may be shown in the video player or on a detail page. The eager singleton loads the record
 * from the "fullscreen_tips" preference once; the allow methods read only the in-memory record,
 * and the two setters update it and write it back as JSON. A flag derived from the record marks
 * the state where fullscreen was clicked both in the player and on a detail page, after which the
 * player tip is neither shown nor recorded. Dates are strings from DateUtils.currentDate()
 * compared with equals, so a recorded click blocks the player tip only while that method still
 * returns the same string.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamPreferences;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DateUtils;
import com.smart.system.commonlib.GsonUtils;

/**
 * 全屏播放tips展示/关闭时间记录，用于在指定时间段内自动提示
 */
@Keep
public class FullscreenTipsUtils {
    static final String TAG = "FullscreenTipsUtils";

    /**
     * Built during class initialization, so init and its preference read run on first use of the
     * class.
     */
    private static FullscreenTipsUtils INSTANCE = new FullscreenTipsUtils();

    public static FullscreenTipsUtils getInstance() {
        return INSTANCE;
    }

    /**
     * JSON shape of the stored record; the serialized names are the stored keys, so renaming them
     * loses previously saved values. Date fields stay null until the matching click is recorded.
     */
    @Keep
    private static class FullscreenTipsRecord {

        @SerializedName("vp_full_btn")
        @Expose
        String vpFullBtnClickDate;

        @SerializedName("vp_close_btn")
        @Expose
        String vpCloseBtnClickDate;

        /**
         * Counts recorded fullscreen clicks on the detail-page tip opened from the fullscreen
         * button; setClickDateInDetailPage stops raising it at 3.
         */
        @SerializedName("detail_vp_full_btn_click_count")
        @Expose
        int detailVpFullBtnClickCount = 0;

        @SerializedName("detail_vp_full_btn")
        @Expose
        String detailVpFullBtnClickDate;

        @SerializedName("detail_vp_close_btn")
        @Expose
        String detailVpCloseBtnClickDate;

        @SerializedName("detail_others_full_btn")
        @Expose
        String detailOthersFullBtnClickDate;

        @SerializedName("detail_others_close_btn")
        @Expose
        String detailOthersCloseBtnClickDate;

        @Override
        public String toString() {
            return "FullscreenTipsRecord{" +
                    "vpFullBtnClickDate='" + vpFullBtnClickDate + '\'' +
                    ", vpCloseBtnClickDate='" + vpCloseBtnClickDate + '\'' +
                    ", detailVpFullBtnClickCount=" + detailVpFullBtnClickCount +
                    ", detailVpFullBtnClickDate='" + detailVpFullBtnClickDate + '\'' +
                    ", detailVpCloseBtnClickDate='" + detailVpCloseBtnClickDate + '\'' +
                    ", detailOthersFullBtnClickDate='" + detailOthersFullBtnClickDate + '\'' +
                    ", detailOthersCloseBtnClickDate='" + detailOthersCloseBtnClickDate + '\'' +
                    '}';
        }
    }

    //当前记录
    private FullscreenTipsRecord mRecords;

    //标记已经转化成详情页播放
    private boolean mIsEndInVideoPlayer;

    private FullscreenTipsUtils() {
        init();
    }

    /**
     * When fromJsonSafe returns null an empty record is used instead, so mRecords is non-null for
     * every later method.
     */
    private void init() {
        String json = InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx()).getStringPreferences("fullscreen_tips", null);
        FullscreenTipsRecord record = GsonUtils.fromJsonSafe(json, FullscreenTipsRecord.class);
        if(record == null) {
            record = new FullscreenTipsRecord();
        }

        // The conversion flag is not stored itself, so it is recomputed here from the saved dates
        // with the same rule the setters apply.
        mRecords = record;
        //是否已转化成详情页播放
        mIsEndInVideoPlayer = mRecords.vpFullBtnClickDate != null &&
                (
                        mRecords.detailVpFullBtnClickDate != null ||
                                mRecords.detailOthersFullBtnClickDate != null
                );
        DebugLogUtil.d(TAG, "init json:" + json + ", mIsEndInVideoPlayer:" + mIsEndInVideoPlayer);
    }

    /**
     * 允许在视频播放器内展示
     */
    public boolean allowShowInVideoPlayer() {

        //已经转化到详情页的，不展示
        if(mIsEndInVideoPlayer) return false;

        String curDate = DateUtils.currentDate();
        String vpFullBtnClickDate = mRecords.vpFullBtnClickDate;

        DebugLogUtil.d(TAG, "allowShowInDetailPage mRecords:" + mRecords + ", curDate:" + curDate);
        // Example: with vpCloseBtnClickDate equal to today's string this returns false; once
        // currentDate() returns a different string the tip is allowed again. A null date never
        // equals curDate.
        if (curDate.equals(vpFullBtnClickDate) || curDate.equals(mRecords.vpCloseBtnClickDate)) {
            return false;
        }
       return true;
    }

    /**
     * 允许在详情页展示
     */
    public boolean allowShowInDetailPage(String itemClickArea) {

        // From the fullscreen button the tip is allowed while the count is 0, 1 or 2; from any
        // other area it is allowed only until either button has ever been clicked, with no date
        // comparison.
        DebugLogUtil.d(TAG, "allowShowInDetailPage itemClickArea:" + itemClickArea + ", mRecords:" + mRecords);

        //从点击全屏按钮过来
        if("FullscreenBtn".equals(itemClickArea)) {
            //展示3次
            return mRecords.detailVpFullBtnClickCount < 3;
        }

        //其他地方
        return mRecords.detailOthersFullBtnClickDate == null && mRecords.detailOthersCloseBtnClickDate == null;
    }

    /**
     * 设置展示tips的的点击情况
     */
    public void setClickDateInVideoPlayer(boolean fullBtnClick, boolean closeBtnClick) {

        //已转化为在详情页播放，不用再记录
        if(mIsEndInVideoPlayer) return;

        // Both flags may be true in one call; the record is written back on every call that passes
        // the conversion check, even when both flags are false.
        String curDate = DateUtils.currentDate();
        if (fullBtnClick) {
            mRecords.vpFullBtnClickDate = curDate;

            //已在详情页点击全屏、或其他地方触发的tips已点击全屏按钮，则标记为已转化成详情页播放
            if(mRecords.detailVpFullBtnClickDate != null || mRecords.detailOthersFullBtnClickDate != null) {
                // The flag is only ever set to true, here or in setClickDateInDetailPage, and
                // never cleared.
                mIsEndInVideoPlayer = true;
            }
        }
        if (closeBtnClick) {
            mRecords.vpCloseBtnClickDate = curDate;
        }

        String json = GsonUtils.toJson(mRecords);
        InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx()).setStringPreferences("fullscreen_tips", json);
    }

    /**
     * 设置展示tips的的点击时间
     */
    @Keep
    public void setClickDateInDetailPage(String itemClickArea, boolean fullBtnClick, boolean closeBtnClick) {
        // Unlike the player setter, the close dates and the other-area full date are set only
        // once, and preferences are written only when something changed.
        boolean isChange = false;

        //从点击全屏按钮过来
        if("FullscreenBtn".equals(itemClickArea)) {
            // Example: at count 2 a full click stores today's date and raises the count to 3; any
            // later full click changes nothing, and the detail-page check then returns false.
            if(fullBtnClick && mRecords.detailVpFullBtnClickCount < 3) {
                mRecords.detailVpFullBtnClickDate = DateUtils.currentDate();
                mRecords.detailVpFullBtnClickCount++;
                isChange = true;

                //已在播放器中点击全屏，则标记为已转化成详情页播放
                if(mRecords.vpFullBtnClickDate != null) {
                    mIsEndInVideoPlayer = true;
                }
            }

            if(closeBtnClick && mRecords.detailVpCloseBtnClickDate == null) {
                mRecords.detailVpCloseBtnClickDate = DateUtils.currentDate();
                isChange = true;
            }
        } else { //其他地方
            // Other areas record only the first full click, so allowShowInDetailPage blocks them
            // permanently afterwards.
            if(fullBtnClick && mRecords.detailOthersFullBtnClickDate == null) {
                mRecords.detailOthersFullBtnClickDate = DateUtils.currentDate();
                isChange = true;

                //已在播放器中点击全屏，则标记为已转化成详情页播放
                if(mRecords.vpFullBtnClickDate != null) {
                    mIsEndInVideoPlayer = true;
                }
            }

            if(closeBtnClick && mRecords.detailOthersCloseBtnClickDate == null) {
                mRecords.detailOthersCloseBtnClickDate = DateUtils.currentDate();
                isChange = true;
            }
        }

        DebugLogUtil.d(TAG, "setClickDateInDetailPage itemClickArea:" + itemClickArea + ", fullBtnClick:" + fullBtnClick + ", closeBtnClick:" + closeBtnClick + ", changed:" + isChange  + ", mIsEndInVideoPlayer:" + mIsEndInVideoPlayer);
        // Skipping the write when nothing changed leaves the stored JSON untouched on repeat
        // clicks.
        if(isChange) {
            String json = GsonUtils.toJson(mRecords);
            InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx()).setStringPreferences("fullscreen_tips", json);
        }
    }

}
