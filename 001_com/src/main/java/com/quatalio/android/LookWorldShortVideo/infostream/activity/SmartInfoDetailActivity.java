/*
 * Shows a news item's page in an ad-capable web view and lets the user toggle whether that item is
 * a favourite. onCreate reads all its inputs from DetailActivityIntentParams, sets up and loads
 * the web view, and then asks DbUtils for the stored favourite state. The favourite button does
 * nothing until that lookup sets mBoolFavStatus. Each toggle is written back through DbUtils and
 * also set as the activity result, together with the item's customId, so the caller can refresh
 * its own row. Back navigation steps through web history before closing, and the web view is
 * paused, resumed and destroyed along with the activity.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.db.DbUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.FullscreenVideo;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.DetailActivityIntentParams;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.SwipeBackLayout;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.ViewUtils;
import com.smart.system.webview.WebPlusClientCallBack;
import com.smart.system.webview.view.AdWebView;

public class SmartInfoDetailActivity extends AppCompatActivity implements View.OnClickListener
{
    public static final String ADWEBVIEW_LOCATION_1 = "1";
    /**
     * Result code that the favourites list checks in onActivityResult before it reads the customId
     * and favStatus extras set by handleFavClick.
     */
    public static final int RESULT_CODE = 1001;
    private static final String TAG = "ActivitySmartInfoDetail";
    private AdWebView mWebView;

    private DetailActivityIntentParams mIntentParams;

    private InfoStreamNewsBean mCurBaseNews;

    private Button mBtnFav;
    /**
     * Null until the database lookup answers, and it stays null when favourites are unsupported.
     * After that it holds the current favourite state. handleFavClick ignores taps while it is
     * null.
     */
    @Nullable
    private Boolean mBoolFavStatus = null;

    private boolean mHasStartFullscreenVideoActivity;
    private String mUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ViewUtils.setStatusIconColor(getWindow(), true);
        ViewUtils.setStatusBarColor(getWindow(), Color.TRANSPARENT, Color.WHITE);
        setContentView(R.layout.smart_info_activity_detail);
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
        {
            // swipe-back is disabled on Android 8.0
            swipeBackLayout.setSwipeEnable(false);
        }
        mBtnFav = (Button) findViewById(R.id.btnDebug);
        findViewById(R.id.btnBack).setOnClickListener(this);
        Intent intent = getIntent();
        mIntentParams = new DetailActivityIntentParams(intent);
        mCurBaseNews = mIntentParams.getBaseNews();
        mUrl = mIntentParams.getUrl();
        mWebView = findViewById(R.id.ad_web_view);
        mWebView.setWebPlusClientCallBack(mWebPlusClientCallBack);
        // Appends a fixed suffix to the incoming position id. For example, if getPosId() returns
        // "pos_fav", the result is "pos_fav/8010000/1", and the same string is used for init and
        // for the statistics args.
        String positionId = mIntentParams.getPosId() + "/8010000/" + ADWEBVIEW_LOCATION_1;
        DebugLogUtil.d(TAG, "webViewPosId:" + positionId + " channelId:" + mIntentParams.getChannelId()
                + ", mBoolFavStatus:" + mBoolFavStatus);
        mWebView.init(this, positionId, String.valueOf(mIntentParams.getCp()), 15);
        mWebView.setStatisticsArgs(positionId, mIntentParams.getChannelId());
        mWebView.loadUrl(mUrl);
        // For related-content entries, a long toast appears 2000 ms after loading starts. It is
        // posted on the web view, so it runs on the UI thread.
        if (mIntentParams.isRelation())
        {
            mWebView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(getApplicationContext(), "上滑查看相关视频", Toast.LENGTH_LONG).show();
                }
            }, 2000L);
        }
        DebugLogUtil.d(TAG, "onCreate  mCurBaseNews:" + mCurBaseNews
                + ", supportFavBtn:" + mIntentParams.isSupportFav());
        // The lookup runs only when favourites are supported and a news bean was passed. Otherwise
        // the button is labelled as unsupported and mBoolFavStatus stays null, so any tap returns
        // early in handleFavClick.
        if (mIntentParams.isSupportFav() && mCurBaseNews != null)
        {
            DbUtils.checkFavoriteStatus(mCurBaseNews.getCustomId(), new FnRunnable<Boolean>()
            {
                @Override
                protected void call(@Nullable Boolean ShowRecord)
                {
                    DebugLogUtil.d(TAG, "onCreate  checkFavoriteStatus:" + ShowRecord);
                    // A null result keeps the button inert and shows the not-yet-favourited label.
                    mBoolFavStatus = ShowRecord;
                    mBtnFav.setText(ShowRecord != null && ShowRecord ? "取消收藏" : "点击收藏");
                }
            });
        } else
        {
            mBtnFav.setText("不支持收藏");
            mBtnFav.setClickable(false);
        }
        mBtnFav.setOnClickListener(this);
        findViewById(R.id.btnFullscreen).setOnClickListener(this);
        // The fullscreen button is hidden when no FullscreenVideo was passed, so startFullscreen
        // is reached only while getFullV() is non-null.
        findViewById(R.id.btnFullscreen).setVisibility(mIntentParams.getFullV() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Flips the state and updates the label at once, before the database write finishes. For
     * example, false becomes true, the button shows the remove label, and the result carries
     * favStatus true. The null guard also keeps mCurBaseNews from being read when the lookup never
     * ran.
     */
    private void handleFavClick()
    {
        if (mBoolFavStatus == null)
        {
            return;
        }
        boolean favStatus = !mBoolFavStatus;
        mBoolFavStatus = favStatus;
        // Stays disabled until DbUtils runs the completion Runnable, so rapid taps cannot start
        // overlapping writes.
        mBtnFav.setClickable(false);
        mBtnFav.setText(favStatus ? "取消收藏" : "点击收藏");
        // The favourites page that opened this page updates its row from the result.
        setResult(RESULT_CODE, new Intent().putExtra("customId", mCurBaseNews.getCustomId()).putExtra("favStatus", favStatus));
        DbUtils.updateFavorite(mCurBaseNews, favStatus, new Runnable()
        {
            @Override
            public void run()
            {
                mBtnFav.setClickable(true);
            }
        });
    }

    private WebPlusClientCallBack mWebPlusClientCallBack = new WebPlusClientCallBack()
    {
        @Override
        public void onPageFinished(String url, int currentIndex, int progress)
        {
            super.onPageFinished(url, currentIndex, progress);
            DebugLogUtil.d(TAG, "onPageFinished" +
                    " url:" + url +
                    ", currentIndex:" + currentIndex +
                    ", progress:" + progress);
        }
    };

    @Override
    public void onBackPressed()
    {
        // Web history is used up first. The activity closes only once the web view cannot go back
        // any further.
        if (mWebView.canGoBack())
        {
            mWebView.goBack();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        // The favourite button is matched by reference; the back and fullscreen buttons are
        // matched by id.
        if (v == mBtnFav)
        {
            handleFavClick();
        } else if (v.getId() == R.id.btnBack)
        {
            finish();
        } else if (v.getId() == R.id.btnFullscreen)
        {
            startFullscreen(v);
        }
    }

    /**
     * Sets the ad delay values on the FullscreenVideo held by mIntentParams in place, so repeated
     * taps reapply the same numbers. It then opens FullscreenVideoActivity.
     */
    public void startFullscreen(View view)
    {
        FullscreenVideo fullV = mIntentParams.getFullV();
        fullV
                .setTopAdDelay(5)
                .setBottomAdDelay(10)
                .setBottomAdRepeatDelay(10)
                .setTinyAdRepeatDelay(20)
                .setTinyAdDelay(5);
        FullscreenVideoActivity.start(this, 1, fullV, true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DebugLogUtil.d(TAG, "onResume");
        mWebView.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Detaches the web view from its parent, clears its history and child views, and destroys it,
     * all before super.onDestroy runs.
     */
    @Override
    public void onDestroy()
    {
        if (mWebView != null)
        {
            ViewParent parent = mWebView.getParent();
            if (parent != null)
            {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
