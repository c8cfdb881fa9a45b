/*
 * Feed page driven by parameters read from its launch Intent through
 * CommonUtils.getQueryParameter. onCreate reads position id, content type, tab style and ad
 * padding, then looks up the channels configured for that position. If any exist, it inflates a
 * NewsCardPagerView through SmartInfoStream and adds it to the root FrameLayout; otherwise it
 * finishes. Content type 2 adds a crystal-ball view set up from config data, and start events go
 * to StatsAgent when it is supported. Lifecycle callbacks and key events are forwarded to the
 * pager view whenever it exists.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoWidgetParams;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view.NewsCardPagerView;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.DataMap;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.StatsAgent;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.crystalball.SmallVideoCrystalBallHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.crystalball.SmallVideoCrystalBallView;

import java.util.List;

public class SmartInfoCpuVideoActivity extends AppCompatActivity {
    private static final String TAG = "SmartInfoCpuVideoActivity";

    private static final String KEY_POS_ID = "posId";

    /**
     * 内容类型，为2时显示水晶球
     */
    private static final String KEY_CONTENT_TYPE = "contentType";

    private static final String KEY_TAB_STYLE = "tabStyle";
    private static final String KEY_SUPPORT_AD_PADDING = "supportAdPadding";

    /**
     * Null when no channels were found for the position id, which is why every forwarding method
     * checks it first.
     */
    private NewsCardPagerView mInfoStreamView;
    /**
     * Field defaults are content type 1, tab style 0 and no ad padding; each is kept when its
     * parameter is absent.
     */
    private int mContentType = 1;
    private int mTabStyle = 0;
    private boolean mSupportAdPadding = false;
    private String mPosId;
    private FrameLayout mNewsRootView;

    private void fillBallView() {
        InfoStreamManager manager = InfoStreamManager.getInstance();
        // The crystal-ball setting is a JSON string in the config data InfoStreamManager holds; an
        // empty or missing string means no ball is shown.
        String smallVideoCrystalBall = manager.getConfigResponse().getData().getSmallVideoCrystalBall();
        DebugLogUtil.d(TAG, "fillBallView:" + smallVideoCrystalBall);
        if (!TextUtils.isEmpty(smallVideoCrystalBall)) {
            SmallVideoCrystalBallHelper.BallEntity ballEntity = SmallVideoCrystalBallHelper.BallEntity.fromJson(smallVideoCrystalBall);
            // The helper is created only when the JSON parses and its enabled flag is set. It gets
            // the ball view from this layout and the position id.
            if (ballEntity != null && ballEntity.isEnable()) {
                SmallVideoCrystalBallView ballView = findViewById(R.id.ballView);
                new SmallVideoCrystalBallHelper(this, mPosId, ballView, ballEntity);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mInfoStreamView != null) {
            // The pager view sees the event first; only events it doesn't consume reach the
            // default activity handling.
            if (mInfoStreamView.dispatchKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_info_activity_cpu_video);
        mNewsRootView = findViewById(R.id.newsRootView);
        final Intent intent = getIntent();
        mPosId = CommonUtils.getQueryParameter(intent, KEY_POS_ID, null);
        String tempContentType = CommonUtils.getQueryParameter(intent, KEY_CONTENT_TYPE, null);
        if (tempContentType != null) {
            mContentType = CommonUtils.parseInt(tempContentType, 1);
        }
        String tempTabStyle = CommonUtils.getQueryParameter(intent, KEY_TAB_STYLE, null);
        if (tempTabStyle != null) {
            mTabStyle = CommonUtils.parseInt(tempTabStyle, 0);
        }
        // Only the exact strings "false" and "true" change the flag. Any other value, such as "1",
        // leaves it at its initial false.
        String tempSupportAdPadding = CommonUtils.getQueryParameter(intent, KEY_SUPPORT_AD_PADDING, "false");
        if ("false".equals(tempSupportAdPadding)) {
            mSupportAdPadding = false;
        } else if ("true".equals(tempSupportAdPadding)) {
            mSupportAdPadding = true;
        }

        // Channels come from the channel response InfoStreamManager already holds, keyed by
        // position id; a null position id is passed through as is.
        List<MultiChannel> channelBeans = InfoStreamManager.getInstance().getChannelResponse().getChannelsByPosId(mPosId);
        DebugLogUtil.d(TAG, "SmartInfoCpuVideoActivity " + channelBeans);
        DebugLogUtil.d(TAG, "SmartInfoCpuVideoActivity posId:" + mPosId + ", mTabStyle:" + mTabStyle + ", mSupportAdPadding:" + mSupportAdPadding);

        // 没有频道时直接关闭页面
        if (!CommonUtils.isEmpty(channelBeans)) {
            // The tab style reaches the pager view only through these widget params, and create()
            // runs before the view is added to the root.
            mInfoStreamView = SmartInfoStream.getInstance().inflateView(this, new SmartInfoWidgetParams.Builder()
                    .setPosId(mPosId)
                    .setSupportAdPadding(mSupportAdPadding)
                    .setTabStyle(mTabStyle)
                    .build());
            mInfoStreamView.create();
            mNewsRootView.addView(mInfoStreamView);
        } else {
            // finish() doesn't leave onCreate, so the crystal-ball and stats steps below still run
            // for a page that is closing.
            finish();
        }

        if (mContentType == 2) {
            fillBallView();
        }

        if (StatsAgent.support()) {
            StatsAgent.onEvent(getApplicationContext(), "smart_info_start_activity", DataMap.get()
                    .append("scene", "onCreate")
                    .append("pid", mPosId));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInfoStreamView != null) {
            mInfoStreamView.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (StatsAgent.support()) {
            // The pid logged here is the one read in onCreate; the new Intent's parameters are not
            // read, so nothing else changes on a relaunch.
            StatsAgent.onEvent(getApplicationContext(), "smart_info_start_activity", DataMap.get()
                    .append("scene", "onNewIntent")
                    .append("pid", mPosId));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInfoStreamView != null) {
            mInfoStreamView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInfoStreamView != null) {
            mInfoStreamView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mInfoStreamView != null) {
            mInfoStreamView.stop();
        }
    }

}
