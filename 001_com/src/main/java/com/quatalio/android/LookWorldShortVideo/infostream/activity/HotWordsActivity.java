/*
 * Full-screen hot-list page that reads its settings from Intent extras and turns them into a
 * single-channel feed description for the CP_BD_CPU_NATIVE SDK source. That description goes to a
 * HotWordsCardView that fills the root layout. The channel is a ChannelBean wrapped in a
 * MultiChannel; both get the same id, position id, name and ad settings, with topics switched off.
 * A SmartInfoPage carries the widget params, and the back button finishes the page.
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
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.HotWordsCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.SwipeBackLayout;
import com.smart.system.commonlib.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热榜
 */
public class HotWordsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys a caller uses to start this page; SmartInfoCpuRecChannelActivity declares
     * the same key strings.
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
    private String mHotWord;
    private boolean mIsDark;
    private int mTextSize;
    private List<Integer> mAdPos;
    private String mListAdId;
    private String mPosId;
    /**
     * Starts true and is overwritten in onCreate by the extra, whose default is also true.
     */
    private boolean mSupportAdPadding = true;
    private int mImageCornerRadius;
    private HotWordsCardView mHotWordsCardView;
    private LinearLayout mRootView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setStatusBarColor(this, Color.WHITE, Color.WHITE, true);
        setContentView(R.layout.smart_info_activity_hot_words);
        SwipeBackLayout swipeBackLayout = findViewById(R.id.swipeBackLayout);
        // Swipe-back is disabled only on API 26 (Android 8.0); other versions keep it.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            swipeBackLayout.setSwipeEnable(false);
        }

        mRootView = findViewById(R.id.rootView);
        // Missing extras fall back as follows: channel cp 0, dark false, text size 18, ad padding
        // true, corner radius 0. The String extras and the ad-position list come back null when
        // absent, so the channel can be built with a null id, name or ad list.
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

        ChannelBean hotListChannel = new ChannelBean();
        hotListChannel.setAccessType(ChannelBean.ACCESS_TYPE_SDK);
        hotListChannel.setId(mChannelId);
        hotListChannel.setName("热榜");
        hotListChannel.setAccessCp(ChannelBean.CP_BD_CPU_NATIVE);
        hotListChannel.setAccessType(ChannelBean.ACCESS_TYPE_SDK);
        hotListChannel.setHotWord(mHotWord);
        // The SDK channel id is always the recommend channel's value, whatever channel id the
        // caller passed; the caller's id is used only as the bean's own id.
        hotListChannel.setSdkChannelId(String.valueOf(CpuChannel.CHANNEL_RECOMMEND.getValue()));
        hotListChannel.setPositionId(mPosId);
        hotListChannel.setName(mChannelName);
        hotListChannel.setListADPositionIds(mAdPos);
        hotListChannel.setListADPlaceId(mListAdId);
        hotListChannel.setTopicEnable(false);
        hotListChannel.setTopicAggEnable(false);

        // The MultiChannel mirrors the ChannelBean's id, position id, name and ad settings and
        // holds it as its only channel.
        MultiChannel multiChannel = new MultiChannel();
        multiChannel.setId(mChannelId);
        multiChannel.setName("热榜");
        multiChannel.addChannel(hotListChannel);
        multiChannel.setListADPositionIds(new ArrayList<>());
        multiChannel.setPositionId(mPosId);
        multiChannel.setName(mChannelName);
        multiChannel.setListADPositionIds(mAdPos);
        multiChannel.setListADPlaceId(mListAdId);
        multiChannel.setTopicEnable(false);
        multiChannel.setTopicAggEnable(false);


        SmartInfoPage SmartInfoPage = new SmartInfoPage();
        // Dark style is fixed to false here, so the card renders light to match the white status
        // bar, independent of the isDark extra.
        SmartInfoPage.setSmartInfoWidgetParams(new SmartInfoWidgetParams.Builder()
                .setPosId(mPosId)
                .setSupportAdPadding(mSupportAdPadding)
                .setDarkStyle(false)
                .setImageCornerRadius(mImageCornerRadius)
                .build());

        // The card is attached with MATCH_PARENT in both directions so it fills the root
        // LinearLayout, and show(true) is called only once the card is in the view tree.
        mHotWordsCardView = new HotWordsCardView(this, multiChannel, SmartInfoPage);
        mRootView.addView(mHotWordsCardView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHotWordsCardView.show(true);

    }
}
