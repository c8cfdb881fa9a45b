package com.quatalio.android.LookWorldShortVideo.infostream.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamListResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.network.FeedRelationService;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.CustomDetailActivityIntentParams;
import com.smart.system.videoplayer.SmartDataSource;
import com.smart.system.videoplayer.SmartVideoView;

import java.util.ArrayList;

/**
 * The detail page of an item that names its own ("smartapp://smartinfo/customdetail?..."): the
 * video plays on top, its title under it and, below, the related videos from the relation
 * service, each opening its own detail page. The subclass gives the page's frame.
 */
public abstract class CustomDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CustomDetailActivity";
    static final String CUSTOM_DETAIL = "smartapp://smartinfo/customdetail";

    protected CustomDetailActivityIntentParams mIntentParams;
    private SmartVideoView mVideoView;
    private LinearLayout mRelatedList;

    /**
     * Opens the item's own detail page where it names one; false where it names none.
     */
    public static boolean start(Activity activity, String posId, String channelId, InfoStreamNewsBean bean,
                                boolean relation, boolean slowPlay, @Nullable Bundle extras) {
        String customIntent = bean.getCustomIntent();
        if (TextUtils.isEmpty(customIntent) || !customIntent.startsWith(CUSTOM_DETAIL)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customIntent));
        intent.setPackage(activity.getPackageName());
        intent.putExtra("intent_pos_id", posId);
        intent.putExtra("intent_channel_id", channelId);
        intent.putExtra("relation", relation);
        intent.putExtra("slow_play", slowPlay);
        intent.putExtra(CustomDetailActivityIntentParams.EXTRA_KEY_V_TITLE, bean.getTitle());
        intent.putExtra(CustomDetailActivityIntentParams.EXTRA_KEY_V_THUMB, bean.getVideoThumbUrl());
        intent.putExtra(CustomDetailActivityIntentParams.EXTRA_KEY_V_PLAY_URL, bean.getVideoUrl());
        intent.putExtra(CustomDetailActivityIntentParams.EXTRA_KEY_V_Duration, (int) (bean.getVideoDuration() / 1000));
        intent.putExtra(CustomDetailActivityIntentParams.EXTRA_KEY_V_PLAY_COUNTS, bean.getPlayCounts());
        if (bean.getReportUrlsVEnd() != null) {
            intent.putStringArrayListExtra(CustomDetailActivityIntentParams.EXTRA_KEY_REPORT_URLS_V_END,
                    new ArrayList<>(bean.getReportUrlsVEnd()));
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            DebugLogUtil.e(TAG, "start failed", e);
            return false;
        }
    }

    /**
     * Sets the page's frame; addCustomContentView then puts the content in it.
     */
    protected abstract void setContentView();

    protected abstract void addCustomContentView(View contentView);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntentParams = new CustomDetailActivityIntentParams(getIntent());
        setContentView();
        ScrollView scroll = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        mVideoView = new SmartVideoView(this);
        mVideoView.setUp(new SmartDataSource(mIntentParams.videoPlayUrl, mIntentParams.videoTitle, false,
                mIntentParams.videoDuration * 1000L));
        int width = getResources().getDisplayMetrics().widthPixels;
        content.addView(mVideoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width * 9 / 16));
        content.addView(text(mIntentParams.videoTitle, 18, Color.BLACK));
        mRelatedList = new LinearLayout(this);
        mRelatedList.setOrientation(LinearLayout.VERTICAL);
        content.addView(mRelatedList);
        addCustomContentView(scroll);
        loadRelated();
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(this);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding / 2, padding, padding / 2);
        return tv;
    }

    private void loadRelated() {
        if (TextUtils.isEmpty(mIntentParams.videoId)) {
            return;
        }
        final String posId = mIntentParams.getPosId();
        final String channelId = mIntentParams.getChannelId();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            InfoStreamListResponse response = null;
            try {
                response = new FeedRelationService(getApplicationContext(), mIntentParams.videoId, mIntentParams.size).getData();
            } catch (NetException e) {
                DebugLogUtil.d(TAG, "relation failed " + e);
            }
            final InfoStreamListResponse result = response;
            handler.post(() -> {
                if (isFinishing() || result == null || result.getData() == null) {
                    return;
                }
                for (final InfoStreamNewsBean bean : result.getData()) {
                    TextView item = text(bean.getTitle(), 15, Color.DKGRAY);
                    item.setOnClickListener(v -> start(CustomDetailActivity.this, posId, channelId, bean, true, false, null));
                    mRelatedList.addView(item);
                }
            });
        }, "custom_detail_relation").start();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        SmartVideoView.releaseAllVideos();
    }
}
