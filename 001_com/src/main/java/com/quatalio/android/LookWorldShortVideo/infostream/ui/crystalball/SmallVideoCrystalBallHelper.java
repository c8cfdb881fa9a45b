/*
 * Drives a floating "crystal ball" prompt over the short-video page from a BallEntity config. The
 * constructor registers the click handler and starts init. init loads the icon on a worker thread,
 * checking or refreshing a single cached copy against the optional MD5, and then fills and shows
 * the view on the UI thread if the Activity is still alive. A tap collapses the view and tries
 * each deeplink, first as an app-market link and then as an app launch; if none starts, it opens
 * the native detail page with the config's URL. Impressions and clicks go to StatsAgent, and a
 * collapse is remembered in preferences.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.ui.crystalball;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.annotations.SerializedName;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamPreferences;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.StoreManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.download.DownloadManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.NotImmediateWorkerPool;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.UiThreadUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.Worker;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.AppMarketUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.BitmapUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.ColorUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FileUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.MD5Util;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.DataMap;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.StatsAgent;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.DetailActivityIntentParams;

import java.io.File;
import java.util.List;

/**
 * 短视频水晶球交互辅助类
 */

public class SmallVideoCrystalBallHelper implements View.OnClickListener {

    private Activity mActivity;
    private SmallVideoCrystalBallView mBallView;
    private String mPosId;
    private BallEntity mBallEntity;


    /**
     * The click listener is set before init so taps are handled as soon as the view is shown; the
     * view is only made visible later, from fillBallView.
     */
    public SmallVideoCrystalBallHelper(@NonNull Activity activity, @NonNull String posId, @NonNull SmallVideoCrystalBallView ballView, @NonNull BallEntity ballEntity) {
        mActivity = activity;
        mPosId = posId;
        mBallView = ballView;
        mBallEntity = ballEntity;
        mBallView.setOnClickListener(this);
        init();

    }

    /**
     * Runs on the UI thread after the icon loads; viewExpand is the remembered state, true unless
     * the user collapsed the ball before.
     */
    private void fillBallView(@Nullable Bitmap bmp, @NonNull BallEntity ballEntity, boolean viewExpand) {
        DebugLogUtil.d(TAG, "fillBallView bmp:" + bmp + ", " + ballEntity);
        mBallView.setIcon(bmp);
        mBallView.setText(TextUtils.isEmpty(ballEntity.txt) ? "打开App看视频更流畅" : ballEntity.txt);
        // The configured bgColor string is parsed, with the colour constant here passed to
        // ColorUtils.parseColor as its fallback.
        mBallView.setBgColor(ColorUtils.parseColor(ballEntity.bgColor, 0xcce60000));
        mBallView.setViewExpand(viewExpand);
        mBallView.setVisibility(View.VISIBLE);
        mBallView.setOnViewChangedListener(new SmallVideoCrystalBallView.OnViewChangedListener() {
            @Override
            public void onExpand(boolean isExpand) {
                // Only a collapse is stored, so once the user collapses the ball, later fills
                // start collapsed; nothing here sets the preference back to true.
                if (!isExpand) {
                    InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx()).setBooleanPreferences(SP_KEY_VIEW_EXPAND, false);
                }
            }
        });

        // One impression event per fill, recording whether the ball started expanded as 1 or 0.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), EVENT_ID_IMPRESSION,
                DataMap.get()
                        .append("posId", mPosId)
                        .append("viewExpand", viewExpand ? 1 : 0)
        );
    }

    public static final String TAG = "SmallVideoCrystalBallHelper";
    private static final String SP_KEY_VIEW_EXPAND = "small_video_crystal_ball_expand";
    private static final String EVENT_ID_IMPRESSION = "smart_info_video_crystal_ball_impression";
    private static final String EVENT_ID_CLICK = "smart_info_video_crystal_ball_click";

    /**
     * Without an iconUrl nothing is loaded, and this class never fills or shows the view.
     */
    private void init() {
        if (!TextUtils.isEmpty(mBallEntity.iconUrl)) {
            NotImmediateWorkerPool.getInstance().execute(new Worker("get_icon") {
                @Override
                protected void runTask() {
                    final Bitmap bmp = loadIcon(mBallEntity.iconUrl, mBallEntity.iconMd5);
                    if (bmp != null) {
                        // The preference is read on the worker thread, before switching to the UI
                        // thread.
                        final boolean viewExpand = InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx()).getBooleanPreferences(SP_KEY_VIEW_EXPAND, true);
                        UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The Activity may have finished while the icon downloaded;
                                // filling its view is then skipped.
                                if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
                                    fillBallView(bmp, mBallEntity, viewExpand);
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Returns the decoded icon, or null when it can be neither found nor saved. The cache file is
     * named by the MD5 of the URL, so a new URL gets a new file.
     */
    @WorkerThread
    private Bitmap loadIcon(String url, @Nullable String md5) {
        String cacheDir = mActivity.getCacheDir()
                + File.separator + "smart_info"
                + File.separator + "small_video_crystal_ball_icon"
                + File.separator;
        String fileName = MD5Util.getMD5String(url);
        String filePath = cacheDir + fileName;
        File file = new File(filePath);

        boolean isExist = file.exists();
        DebugLogUtil.d(TAG, "loadIcon iconUrl :" + url + ", exists:" + isExist);
        if (isExist) {
            // With an expected md5, a cached file whose content hash differs is deleted and
            // downloaded again; with no md5, any cached file is used as it is.
            if (md5 != null) {
                String localMD5 = MD5Util.getFileMD5String(file);
                DebugLogUtil.d(TAG, "loadIcon 本地存在icon md5 :" + localMD5 + ", iconMd5:" + md5);
                if (!md5.equalsIgnoreCase(localMD5)) {
                    file.delete();
                    isExist = false;
                }
            }
        }

        if (!isExist) {
            boolean isDownSave = false;
            byte[] iconBuffer = DownloadManager.getInstance(mActivity.getApplicationContext()).downloadBitmap(url, false);
            if (iconBuffer != null) {
                boolean isDownMatchMD5 = true;
                // A download whose hash does not match the expected md5 is not saved, so the
                // method then returns null.
                if (md5 != null) {
                    String downMD5 = MD5Util.getMD5String(iconBuffer);
                    DebugLogUtil.d(TAG, "loadIcon 网络下载icon md5 :" + downMD5 + ", iconMd5:" + md5);
                    isDownMatchMD5 = md5.equalsIgnoreCase(downMD5);
                }
                if (isDownMatchMD5) {
                    isDownSave = StoreManager.saveDownloadFile(iconBuffer, filePath);
                    DebugLogUtil.d(TAG, "loadIcon 网络下载icon 写入成功:" + isDownSave);
                }

            }

            // Every other file in the cache folder is removed, keeping at most the icon for the
            // current URL; this runs after each download attempt, even a failed one.
            File path = new File(cacheDir);
            File[] files = path.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!fileName.equals(f.getName())) {
                        FileUtils.delete(f);
                    }
                }
            }

            // Only a successful save makes the file readable below.
            isExist = isDownSave;
        }

        return isExist ? BitmapUtils.decodeFileOriginal(filePath) : null;
    }


    @Override
    public void onClick(View v) {
        if (v == mBallView) {
            // When the ball was expanded, collapsing also stores the collapsed state through the
            // listener set in fillBallView.
            mBallView.collapse();
            // finalPage records the outcome for stats: 1 means the detail page was opened, 2 an
            // app was launched, 3 an app market was opened.
            int finalPage = 1;
            if (!CommonUtils.isEmpty(mBallEntity.deeplink)) {
                // Links are tried in order, and the first one that starts something ends the loop.
                // For each link the market route is tried before a plain app launch; for example,
                // with two links where only the second starts an app, finalPage becomes 2.
                for(int i=0;i<mBallEntity.deeplink.size();i++){
                    String url = mBallEntity.deeplink.get(i);
                    if (AppMarketUtils.startAppMarket(mActivity, url)) {
                        finalPage = 3;
                        break;
                    } else {
                        if (CommonUtils.startApp(mActivity, url)) {
                            finalPage = 2;
                            break;
                        }
                    }
                }
            }
            // The detail page is the fallback when there are no deeplinks or none of them started.
            // It uses url even if that is empty, since isEnable accepts a config with deeplinks
            // only.
            if (finalPage == 1) {
                final String jumpUrl = mBallEntity.url;
                Intent intent = toIntent(mPosId, jumpUrl, "");
                mActivity.startActivity(intent);
            }
            StatsAgent.onEvent(SmartInfoStream.getAppCtx(), EVENT_ID_CLICK,
                    DataMap.get()
                            .append("posId", mPosId)
                            .append("finalPage", finalPage)
            );
        }
    }

    /**
     * 打开原生详情页
     *
     * @param url 文章 URL
     */
    private static final Intent toIntent(String posId, String url, String channelId) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("smartapp://smartinfo/detail"));
        intent.setPackage(SmartInfoStream.getAppCtx().getPackageName());
        intent.putExtra(DetailActivityIntentParams.INTENT_POS_ID, posId);
        intent.putExtra(DetailActivityIntentParams.INTENT_ADWEBVIEW_URL, url);
        intent.putExtra(DetailActivityIntentParams.INTENT_CHANNEL_ID, channelId);

        return intent;
    }

    /**
     * Config for the ball, filled by Gson from JSON fields of the same names.
     */
    public static class BallEntity {
        @SerializedName("iconUrl")
        String iconUrl;
        @SerializedName("txt")
        String txt;
        @SerializedName("bgColor")
        String bgColor;
        @SerializedName("url")
        String url;
        @SerializedName("deeplink")
        List<String> deeplink;
        @SerializedName("iconMd5")
        String iconMd5;

        /**
         * Returns null when parsing throws, after printing the stack trace.
         */
        public static BallEntity fromJson(String json) {
            BallEntity ball = null;
            try {
                ball = SmartInfoStream.GSON.fromJson(json, BallEntity.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ball;
        }

        /**
         * A ball is usable only with an icon and at least one target, either a URL or a non-empty
         * deeplink list.
         */
        public boolean isEnable() {
            return !TextUtils.isEmpty(iconUrl)
                    && (!TextUtils.isEmpty(url) || !CommonUtils.isEmpty(deeplink));
        }

        @Override
        public String toString() {
            return "BallEntity{" +
                    "iconUrl='" + iconUrl + '\'' +
                    ", txt='" + txt + '\'' +
                    ", bgColor='" + bgColor + '\'' +
                    ", url='" + url + '\'' +
                    ", deeplink='" + deeplink + '\'' +
                    '}';
        }
    }
}
