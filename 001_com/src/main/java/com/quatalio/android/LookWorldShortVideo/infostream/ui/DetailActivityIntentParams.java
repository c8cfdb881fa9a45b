/*
 * Wraps the Intent that opens the detail page, reading its extras once in the constructor into
 * private fields exposed by getters. posId and url fall back to the data URI's pos_id and url
 * query parameters when their extras are empty, and url is URL-decoded. putNews is the writing
 * side: it puts a news item, the favourite-button flag and, for items with a video, a
 * FullscreenVideo under the same keys the constructor reads back.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.FullscreenVideo;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 启动 DetailActivity Intent 参数包装类
 */
@Keep
public class DetailActivityIntentParams {

    /**
     * Extra names shared by senders and this reader; SmallVideoCrystalBallHelper builds its detail
     * Intent with the pos id, URL and channel id keys.
     */
    public static final String INTENT_ADWEBVIEW_URL = "intent_adwebview_url";
    public static final String INTENT_ACCESS_CP = "intent_access_cp";
    public static final String INTENT_POS_ID = "intent_pos_id";
    public static final String INTENT_CHANNEL_ID = "intent_channel_id";
    public static final String EXTRA_KEY_RELATION = "relation";
    public static final String EXTRA_KEY_START_SCENE = "start_scene";
    public static final String EXTRA_KEY_SUPPORT_FAV_BTN = "supportFavBtn";
    public static final String EXTRA_KEY_SLOW_PLAY = "slow_play";
    public static final String EXTRA_KEY_FULL_SCREEN_VIDEO = "fullscreen_video";


    /**
     * These query names are private because they are only read here, as fallbacks for posId and
     * url.
     */
    private static final String QUERY_KEY_POS_ID = "pos_id";
    private static final String QUERY_KEY_URL = "url";

    //资讯资源列表资讯数据
    public static final String EXTRA_KEY_BASE_NEWS = "baseNews";

    private String posId;
    @Nullable
    private String url;

    @NonNull
    private String channelId;
    private int cp;
    private boolean relation;
    private int startScene;
    private boolean supportFav;
    /**
     * Left null unless the slow_play extra is present, so callers can tell "not set" apart from an
     * explicit false.
     */
    private Boolean slowPlay = null; // 视频控制字段
    private FullscreenVideo fullV;

    /**
     * 详情页的启动场景
     */
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface StartScene {
        /**
         * Values for the start_scene extra; the constructor uses -1 when the extra is absent,
         * which matches none of them.
         */
        int listPage = 1;// 列表页直接进入
        int favPage = 2; // 收藏页进入
        int hisPage = 3; // 历史页进入
    }

    //原始intent
    @NonNull
    private Intent intent;

    //上个界面传入的数据
    @Nullable
    protected InfoStreamNewsBean baseNews;

    /**
     * Every field except intent is copied out of the Intent here, so later changes to the Intent's
     * extras are not seen by the getters.
     */
    public DetailActivityIntentParams(@NonNull Intent intent) {
        this.intent = intent;
        posId = intent.getStringExtra(INTENT_POS_ID);
        url = intent.getStringExtra(INTENT_ADWEBVIEW_URL);
        channelId = intent.getStringExtra(INTENT_CHANNEL_ID);
        // -1 marks a missing cp extra.
        cp = intent.getIntExtra(INTENT_ACCESS_CP, -1);
        relation = intent.getBooleanExtra(EXTRA_KEY_RELATION, false);
        startScene = intent.getIntExtra(EXTRA_KEY_START_SCENE, -1);
        // The Serializable extras are cast directly, so a value of another type under these keys
        // throws ClassCastException here.
        baseNews = (InfoStreamNewsBean) intent.getSerializableExtra(EXTRA_KEY_BASE_NEWS);
        supportFav = intent.getBooleanExtra(EXTRA_KEY_SUPPORT_FAV_BTN, false);
        fullV = (FullscreenVideo)intent.getSerializableExtra(EXTRA_KEY_FULL_SCREEN_VIDEO);

        // hasExtra keeps slowPlay null when the extra is absent, since getBooleanExtra alone would
        // turn absence into false.
        if(intent.hasExtra(EXTRA_KEY_SLOW_PLAY)){
            slowPlay = intent.getBooleanExtra(EXTRA_KEY_SLOW_PLAY, false);
        }

        Uri uri = intent.getData();
        if (uri != null) {
            // An empty extra is treated like a missing one, so the URI can supply posId.
            if (TextUtils.isEmpty(posId)) {
                posId = uri.getQueryParameter(QUERY_KEY_POS_ID);

            }

            // An empty url query value is skipped, leaving url as the extra's empty or null value;
            // a non-empty one is decoded.
            if (TextUtils.isEmpty(url)) {
                String uriUrl = uri.getQueryParameter(QUERY_KEY_URL);
                if (!TextUtils.isEmpty(uriUrl)) {
                    url = CommonUtils.decodeUrl(uriUrl);
                }
            }
        }
    }

    /**
     * Puts the item for the detail page: the item with its favourite button, and its video for the
     * full-screen button where it has one.
     */
    public static Intent putNews(@NonNull Intent intent, String posId, @NonNull InfoStreamNewsBean bean) {
        intent.putExtra(EXTRA_KEY_BASE_NEWS, bean);
        intent.putExtra(EXTRA_KEY_SUPPORT_FAV_BTN, true);
        // A FullscreenVideo is only added when the item has a non-empty video URL, so getFullV
        // returns null for items without one.
        if (!TextUtils.isEmpty(bean.getVideoUrl())) {
            intent.putExtra(EXTRA_KEY_FULL_SCREEN_VIDEO, new FullscreenVideo(posId, bean.getJjChannelId(),
                    bean.getTitle(), bean.getVideoUrl(), bean.getVideoThumbUrl(), bean.getVideoDuration()));
        }
        return intent;
    }

    /**
     * 资讯数据
     */
    @Nullable
    public InfoStreamNewsBean getBaseNews() {
        return baseNews;
    }

    @NonNull
    public String getPosId() {
        return posId;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    public int getCp() {
        return cp;
    }

    public boolean isRelation() {
        return relation;
    }

    public int getStartScene() {
        return startScene;
    }

    public boolean isSupportFav() {
        return supportFav;
    }

    @Nullable
    public Boolean getSlowPlay() {
        return slowPlay;
    }

    @Nullable
    public FullscreenVideo getFullV(){
        return fullV;
    }
}
