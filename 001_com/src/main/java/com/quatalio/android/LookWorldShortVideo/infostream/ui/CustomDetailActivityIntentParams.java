/*
 * Builds the detail page's video and ad settings from a launch Intent, on top of the base fields
 * the superclass constructor reads first. Video fields come from Intent extras, and query
 * parameters of the Intent's data URI fill any that are still empty or zero. Ad and list settings
 * come only from the URI. All values are read once in the constructor into public fields, which
 * callers read directly.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;

import java.util.List;

/**
 * 自定义视频详情页参数，兼容 Router 传参字段，同时扩展额外字段，基础字段在 DetailActivityIntentParams 中
 */

public class CustomDetailActivityIntentParams extends DetailActivityIntentParams {

    /**
     * Query parameter names read from the data URI; the title, thumbnail and play URL values are
     * URL-decoded after reading.
     */
    public static final String QUERY_KEY_V_TITLE = "v_title";
    public static final String QUERY_KEY_V_THUMB = "v_thumb";
    public static final String QUERY_KEY_V_PLAY_URL = "v_play_url";
    public static final String QUERY_KEY_V_DUR = "v_dur";
    public static final String QUERY_KEY_V_PLAY_COUNTS = "v_play_counts";

    public static final String QUERY_KEY_VIDEO_ID = "video_id";
    public static final String QUERY_KEY_SIZE = "size";
    public static final String QUERY_KEY_LIST_AD_ID = "list_ad_id";
    public static final String QUERY_KEY_LIST_AD_POS = "list_ad_pos";
    public static final String QUERY_KEY_FLOAT_AD_ID = "float_ad_id";
    public static final String QUERY_KEY_FLOAT_BANNER_AD_ID = "float_banner_ad_id";
    public static final String QUERY_KEY_FLOAT_AD_DELAY = "float_ad_delay";
    public static final String QUERY_KEY_FLOAT_AD_AUTO_HIDE_SHOW = "ad_auto_hide_show";
    public static final String QUERY_KEY_FLOAT_AD_TYPE = "float_ad_type";
    public static final String QUERY_KEY_V_MIDDLE_AD_ID = "v_middle_ad_id";
    public static final String QUERY_KEY_V_BOTTOM_AD_ID = "v_bottom_ad_id";


    /**
     * Intent extra names for the same video fields; an extra set under one of these keys wins over
     * the matching query parameter.
     */
    public static final String EXTRA_KEY_V_TITLE = "vTitle";
    public static final String EXTRA_KEY_V_THUMB = "vThumb";
    public static final String EXTRA_KEY_V_PLAY_URL = "vPlayUrl";
    public static final String EXTRA_KEY_V_Duration = "vDur";
    public static final String EXTRA_KEY_V_PLAY_COUNTS = "vPlayCounts";
    /**
     * Only this exact value turns on floatAdAutoHideAndShow; any other value, or no parameter at
     * all, leaves it false.
     */
    private static final String FLOAT_AD_AUTO_HIDE_AND_SHOW = "1";

    /**
     * 上报链接：播完上报
     */
    public static final String EXTRA_KEY_REPORT_URLS_V_END = "reportUrlsVEnd";

    public String videoTitle;
    public String videoThumbUrl;

    public String videoPlayUrl;
    public int videoDuration;
    public int videoPlayCounts;

    public String videoId;

    public int size;
    public String listAdId;
    public String floatAdId;
    public String floatBannerAdId;

    public int floatAdDelay;
    public boolean floatAdAutoHideAndShow = false; // 配置广告自动闭合显隐
    public String floatAdType;

    public String vMiddleAdId;
    public String vBottomAdId;
    public List<Integer> listAdPos;

    public List<String> reportUrlsVEnd;


    public CustomDetailActivityIntentParams(@NonNull Intent intent) {
        super(intent);

        // Extras are read before the URI so the fallback checks below can tell whether a caller
        // already supplied a value. getIntExtra yields 0 for a missing extra, the same as an
        // explicit 0.
        videoPlayUrl = intent.getStringExtra(EXTRA_KEY_V_PLAY_URL);

        videoTitle = intent.getStringExtra(EXTRA_KEY_V_TITLE);
        videoThumbUrl = intent.getStringExtra(EXTRA_KEY_V_THUMB);
        videoDuration = intent.getIntExtra(EXTRA_KEY_V_Duration, 0);
        videoPlayCounts = intent.getIntExtra(EXTRA_KEY_V_PLAY_COUNTS, 0);

        // Null when the caller did not put this extra.
        reportUrlsVEnd = intent.getStringArrayListExtra(EXTRA_KEY_REPORT_URLS_V_END);

        // Without a data URI every URI-only field keeps its Java default of null, 0 or false, so
        // size is then 0, not 20.
        Uri uri = intent.getData();
        if (uri != null) {
            videoId = uri.getQueryParameter(QUERY_KEY_VIDEO_ID);

            // 20 is the default handed to CommonUtils.parseInt for the page size; floatAdDelay
            // below passes 0 the same way.
            size = CommonUtils.parseInt(uri.getQueryParameter(QUERY_KEY_SIZE), 20);
            listAdId = uri.getQueryParameter(QUERY_KEY_LIST_AD_ID);
            floatAdId = uri.getQueryParameter(QUERY_KEY_FLOAT_AD_ID);
            floatBannerAdId = uri.getQueryParameter(QUERY_KEY_FLOAT_BANNER_AD_ID);
            floatAdDelay = CommonUtils.parseInt(uri.getQueryParameter(QUERY_KEY_FLOAT_AD_DELAY), 0);
            floatAdAutoHideAndShow = FLOAT_AD_AUTO_HIDE_AND_SHOW.equals(uri.getQueryParameter(QUERY_KEY_FLOAT_AD_AUTO_HIDE_SHOW));
            floatAdType = uri.getQueryParameter(QUERY_KEY_FLOAT_AD_TYPE);

            vMiddleAdId = uri.getQueryParameter(QUERY_KEY_V_MIDDLE_AD_ID);
            vBottomAdId = uri.getQueryParameter(QUERY_KEY_V_BOTTOM_AD_ID);
            // The list_ad_pos value is URL-decoded first and then parsed as a JSON array of ad
            // positions.
            listAdPos = CommonUtils.parseJSONArray(CommonUtils.decodeUrl(uri.getQueryParameter(QUERY_KEY_LIST_AD_POS)));

            // Each fallback runs only when the extra left the field empty, so a title given both
            // ways keeps the extra's value.
            if (TextUtils.isEmpty(videoTitle)) {
                videoTitle = CommonUtils.decodeUrl(uri.getQueryParameter(QUERY_KEY_V_TITLE));
            }
            if (TextUtils.isEmpty(videoThumbUrl)) {
                videoThumbUrl = CommonUtils.decodeUrl(uri.getQueryParameter(QUERY_KEY_V_THUMB));
            }

            if (TextUtils.isEmpty(videoPlayUrl)) {
                videoPlayUrl = CommonUtils.decodeUrl(uri.getQueryParameter(QUERY_KEY_V_PLAY_URL));
            }

            // A duration of 0 counts as missing. With no vDur extra and v_dur=30 in the URI the
            // result is 30, and an explicit vDur of 0 is also replaced by the URI value.
            if (videoDuration == 0) {
                videoDuration = CommonUtils.parseInt(uri.getQueryParameter(QUERY_KEY_V_DUR), 0);
            }

            if (videoPlayCounts == 0) {
                videoPlayCounts = CommonUtils.parseInt(uri.getQueryParameter(QUERY_KEY_V_PLAY_COUNTS), 0);
            }
        }
    }

}
