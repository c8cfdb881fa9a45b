/*
 * Recommend-channel page that shows one CP_BD_CPU_NATIVE feed in a NewsCardView. onCreate reads
 * the same Intent extras as HotWordsActivity and logs them. It builds a CpuNativeDataLoader from
 * the position id and the app sid held by CpuManager, and describes the feed as a ChannelBean
 * inside a MultiChannel. The card is added to the root layout and configured through a chain of
 * setters. Only after that is it started with onCardCreateNoLoad and then show(true).
 */
package com.quatalio.android.LookWorldShortVideo.infostream.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoWidgetParams;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataLoader;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.NewsCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.SwipeBackLayout;
import com.smart.system.commonlib.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SmartInfoCpuRecChannelActivity extends BaseActivity {

    private static final String TAG = "SmartInfoCpuRecChannelActivity";

    /**
     * Intent extra keys; the strings match those in HotWordsActivity, so one set of extras can
     * start either page.
     */
    public static final String EXTRA_CHANNEL_CP = "channelCp";
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_CHANNEL_NAME = "channelName";
    public static final String EXTRA_POS_ID = "posId";
    public static final String EXTRA_HOT_WORD = "hotWord";
    public static final String EXTRA_TEXT_SIZE = "textSize";
    public static final String EXTRA_LIST_AD_POS = "listAdPos";
    public static final String EXTRA_LIST_AD_ID = "listAdId";
    public static final String EXTRA_SUPPORT_AD_PADDING = "supportAdPadding";
    public static final String EXTRA_IS_DARK = "isDark";
    public static final String EXTRA_IMAGE_CORNER_RADIUS = "imageCornerRadius";

    private int mChannelCp;
    private String mChannelId;
    private String mChannelName;
    private String mPosId;
    private String mHotWord;
    private int mTextSize;
    private List<Integer> mAdPos;
    private String mListAdId;
    /**
     * Starts true and is replaced in onCreate by the extra, whose default is also true.
     */
    private boolean mSupportAdPadding = true;
    private boolean mIsDark;
    private int mImageCornerRadius;

    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.d(TAG, "SmartInfoCpuRecChannelActivity.onCreate");
        ViewUtils.setStatusBarColor(this, Color.WHITE, Color.WHITE, true);
        setContentView(R.layout.smart_info_activity_recommend_channel);
        SwipeBackLayout swipeBackLayout = findViewById(R.id.swipeBackLayout);
        // Swipe-back is disabled only on API 26 (Android 8.0).
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            swipeBackLayout.setSwipeEnable(false);
        }

        // Defaults when an extra is missing: cp 0, dark false, text size 18, ad padding true,
        // corner radius 0. The String extras and the ad-position list are null.
        mChannelCp = getIntent().getIntExtra(EXTRA_CHANNEL_CP, 0);
        mChannelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        mChannelName = getIntent().getStringExtra(EXTRA_CHANNEL_NAME);
        mPosId = getIntent().getStringExtra(EXTRA_POS_ID);
        mHotWord = getIntent().getStringExtra(EXTRA_HOT_WORD);
        mIsDark = getIntent().getBooleanExtra(EXTRA_IS_DARK, false);
        mTextSize = getIntent().getIntExtra(EXTRA_TEXT_SIZE, 18);
        mAdPos = getIntent().getIntegerArrayListExtra(EXTRA_LIST_AD_POS);
        mListAdId = getIntent().getStringExtra(EXTRA_LIST_AD_ID);
        mSupportAdPadding = getIntent().getBooleanExtra(EXTRA_SUPPORT_AD_PADDING, true);
        mImageCornerRadius = getIntent().getIntExtra(EXTRA_IMAGE_CORNER_RADIUS, 0);


        // Logs the parsed extras in one debug line; isDark, textSize and imageCornerRadius are not
        // included.
        DebugLogUtil.d(TAG, "onCreate mChannelCp:"+mChannelCp
        +", mChannelId:"+mChannelId
        +", mChannelName:"+mChannelName
        +", mPosId:"+mPosId
        +", mHotWord:"+mHotWord
        +", mAdPos:"+mAdPos
        +", mListAdId:"+mListAdId
        +", mSupportAdPadding:"+mSupportAdPadding);

        // The loader is created before the card and handed to it later through
        // setCpuNativeDataLoader. It uses this activity as context, the caller's position id and
        // the app sid from the CpuManager singleton.
        CpuNativeDataLoader cpuNativeData = new CpuNativeDataLoader(this, mPosId, CpuManager.getInstance().getBdCpuAppSid());

        ChannelBean hotListChannel = new ChannelBean();
        hotListChannel.setAccessType(ChannelBean.ACCESS_TYPE_SDK);
        hotListChannel.setId(mChannelId);
        hotListChannel.setAccessCp(ChannelBean.CP_BD_CPU_NATIVE);
        hotListChannel.setAccessType(ChannelBean.ACCESS_TYPE_SDK);
        hotListChannel.setHotWord(mHotWord);
        // As on the hot-list page, the SDK channel is always the recommend channel; the caller's
        // channel id only identifies the bean and the MultiChannel.
        hotListChannel.setSdkChannelId(String.valueOf(CpuChannel.CHANNEL_RECOMMEND.getValue()));
        hotListChannel.setPositionId(mPosId);
        hotListChannel.setName(mChannelName);
        hotListChannel.setListADPositionIds(mAdPos);
        hotListChannel.setListADPlaceId(mListAdId);
        hotListChannel.setTopicEnable(false);
        hotListChannel.setTopicAggEnable(false);

        MultiChannel multiChannel = new MultiChannel();
        multiChannel.setId(mChannelId);
        multiChannel.addChannel(hotListChannel);
        multiChannel.setListADPositionIds(new ArrayList<>());
        multiChannel.setPositionId(mPosId);
        multiChannel.setName(mChannelName);
        multiChannel.setListADPositionIds(mAdPos);
        multiChannel.setListADPlaceId(mListAdId);
        multiChannel.setTopicEnable(false);
        multiChannel.setTopicAggEnable(false);

        SmartInfoPage infoPage = new SmartInfoPage();
        // Dark style is forced off here, in line with setDarkMode(false) on the card below.
        infoPage.setSmartInfoWidgetParams(new SmartInfoWidgetParams.Builder()
                .setPosId(mPosId)
                .setSupportAdPadding(mSupportAdPadding)
                .setDarkStyle(false)
                .setImageCornerRadius(mImageCornerRadius)
                .build());
        // The card is built from the merge layout resource and added to fill the root LinearLayout
        // before any of the settings below are applied.
        NewsCardView newsCardHolder = new NewsCardView(this, multiChannel, infoPage, R.layout.smart_info_news_card_view_layout_merge);
        ((LinearLayout)findViewById(R.id.rootView)).addView(newsCardHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        newsCardHolder.setSupportCache(false);
        newsCardHolder.setHotWordCardView(false);
        // FOCUS_BLOCK_DESCENDANTS lets the card itself take focus while none of its child views
        // can receive it.
        newsCardHolder.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        newsCardHolder.setDarkMode(false);
        newsCardHolder.setSideMargin(0);
        newsCardHolder.setNoTitle(true);
        newsCardHolder.setContainerType(2);
        newsCardHolder.setCpuNativeDataLoader(cpuNativeData);
        newsCardHolder.setIgnoreJumpOtherPage(true);
        // Every setter, the data loader included, is applied before these two calls, which run
        // last and in this order.
        newsCardHolder.onCardCreateNoLoad();
        newsCardHolder.show(true);

    }
}
