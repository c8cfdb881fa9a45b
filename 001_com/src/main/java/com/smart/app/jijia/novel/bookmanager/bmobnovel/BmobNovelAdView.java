/*
 * Builds a Baidu novel content view and mounts it into a caller-supplied container, reporting ad
 * clicks and impressions as stats events. loadView resolves the app id from config, makes sure a
 * persistent 16-character user id exists, attaches the novel SDK if it is not yet initialised,
 * then creates the CPUNovelAd and adds its view full-size. destroy releases the ad held by the
 * last loadView call and clears the field.
 */
package com.smart.app.jijia.novel.bookmanager.bmobnovel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.CPUNovelAd;
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.NovelSDKConfig;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;

import java.util.UUID;

public class BmobNovelAdView {
    private static final String TAG = "a";
    private CPUNovelAd novelAd;
    private long createTime = System.currentTimeMillis();

    public void loadView(Activity activity, ViewGroup container) {
        DebugLogUtil.debug(TAG, "loadBmobCityView: " + TextUtils.isEmpty(ConfigDataHelper.getConfig().getBmobAppsId()));
        // A missing configured id stops the load only in audit state 0; every other audit state
        // falls through to the fixed id below.
        if(ConfigDataHelper.getConfig().getAuditState() == 0 && TextUtils.isEmpty(ConfigDataHelper.getConfig().getBmobAppsId())) {
            return;
        }

        // Audit state 0 uses the configured id, and any other state uses the fixed string, so the
        // same id reaches both the SDK attach and the CPUNovelAd.
        String AD_APP_ID = ConfigDataHelper.getConfig().getAuditState() == 0 ? ConfigDataHelper.getConfig().getBmobAppsId():"YOUR_BAIDU_APP_ID";
        String AD_APP_NOVEL_FEED_ID = "YOUR_BAIDU_APP_NAME";

        // The id is generated once and persisted, so every later load sends the same custom user
        // id.
        String bmob_outerid = PreferenceUtil.getString("bmob_outerid", "");
        if(TextUtils.isEmpty(bmob_outerid)) {
            // A UUID without dashes is 32 hex characters, and only the first 16 are kept.
            bmob_outerid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            PreferenceUtil.applyString("bmob_outerid", bmob_outerid);
        }
        if (!NovelSDKConfig.isInitNovelSDK()) {
            NovelSDKConfig.attachBaseContext(MyApplication.getInstance(), AD_APP_ID, AD_APP_NOVEL_FEED_ID);
        }
        CPUWebAdRequestParam param = new CPUWebAdRequestParam.Builder().setCustomUserId(bmob_outerid)
                .setSubChannelId(ConfigDataHelper.getConfig().getChannelId()).build();
        // Click and impression callbacks become stats events tagged with the activity, while read
        // time is only logged.
        novelAd = new CPUNovelAd(activity, AD_APP_ID, param, new CPUNovelAd.CpuNovelListener() {
            @Override
            public void onAdClick() {
                DebugLogUtil.debug(TAG, "onAdClick: ");
                StatsAgent.onEvent(activity, "bmob_novel_ad_click");
            }

            @Override
            public void onAdImpression() {
                DebugLogUtil.debug(TAG, "onAdImpression: ");
                StatsAgent.onEvent(activity, "bmob_novel_ad_impression");
            }

            @Override
            public void onReadTime(long l) {
                DebugLogUtil.debug(TAG, "onReadTime:  = " + l);
            }
        });
        View novel = novelAd.getNovelView();
        DebugLogUtil.debug(TAG, "novelView=" + (novel == null));
        // When the view or container is null nothing is shown, but novelAd stays set so destroy
        // still releases it.
        if (novel != null && container!=null) {
            novel.invalidate();
            container.addView(novel, new FrameLayout.LayoutParams(-1, -1));
            container.setVisibility(View.VISIBLE);
            // A second invalidate runs on the main thread 1000 ms after the view is added.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    novel.invalidate();
                }
            }, 1000);
        }
    }

    public void destroy() {
        DebugLogUtil.debug(TAG, "onDestroy");
        if (novelAd != null) {
            // Nulling the field makes a repeated destroy call do nothing.
            novelAd.destory();
            novelAd = null;
        }
    }
}
