package com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quatalio.android.LookWorldShortVideo.infostream.ISmartInfoWidget;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoWidgetParams;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.SimpleViewPager;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.presenter.NewsCardPagerCallback;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.presenter.NewsCardPagerPresenter;

import java.util.List;

/**
 * The info stream as the host shows it: a row of channel tabs over the pages of the channels'
 * cards, with a status line while the channels load, when there are none, or without network
 * (a tap on it asks again).
 */
public class NewsCardPagerView extends LinearLayout implements NewsCardPagerCallback, ISmartInfoWidget {
    private static final String TAG = "NewsCardPagerView";

    private final NewsCardPagerPresenter mPresenter;
    private final LinearLayout mTabs;
    private final SimpleViewPager mViewPager;
    private final TextView mStatusView;
    private String mPositionId;
    private boolean mDarkMode;

    public NewsCardPagerView(Activity activity, SmartInfoWidgetParams params) {
        super(activity);
        setOrientation(VERTICAL);
        SmartInfoPage page = new SmartInfoPage();
        page.setSmartInfoWidgetParams(params);
        mPositionId = params.getPosId();

        HorizontalScrollView tabScroll = new HorizontalScrollView(activity);
        tabScroll.setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(activity);
        mTabs.setOrientation(HORIZONTAL);
        tabScroll.addView(mTabs);
        addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(activity);
        mViewPager = new SimpleViewPager(activity);
        mViewPager.setId(View.generateViewId());
        content.addView(mViewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStatusView = new TextView(activity);
        mStatusView.setGravity(Gravity.CENTER);
        mStatusView.setVisibility(GONE);
        content.addView(mStatusView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mPresenter = new NewsCardPagerPresenter(activity, this, page);
        mStatusView.setOnClickListener(v -> mPresenter.onRequestRefreshChannel(NewsCardPagerPresenter.REFRESH_CHANNEL_FROM_CLICK));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                mPresenter.onSelectedPageChanged(position);
            }
        });
        InfoStreamManager.getInstance().addPagerView(this);
    }

    public NewsCardPagerPresenter getNewsCardPagerPresenter() {
        return mPresenter;
    }

    public void setPositionId(String positionId) {
        mPositionId = positionId;
    }

    @Override
    public String getPositionId() {
        return mPositionId;
    }

    public void setDarkMode(boolean darkMode) {
        mDarkMode = darkMode;
        setBackgroundColor(darkMode ? Color.BLACK : Color.WHITE);
        mStatusView.setTextColor(darkMode ? Color.LTGRAY : Color.DKGRAY);
        mPresenter.setDarkMode(darkMode);
        selectTab(getCurrentPage());
    }

    public void create() {
        mPresenter.onCardCreate();
    }

    public void resume() {
        mPresenter.onVisible();
    }

    public void pause() {
        mPresenter.onInvisible();
    }

    public void stop() {
        mPresenter.onStop();
    }

    public void destroy() {
        mPresenter.onCardDestroy();
        InfoStreamManager.getInstance().removePagerView(this);
    }

    /**
     * The back key goes to the current channel's card first (it may scroll up and refresh).
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return mPresenter.onBackPressed(false);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.onDetachedFromWindow();
    }

    @Override
    public void onChannelInfoLoadComplete(List<MultiChannel> channels) {
        DebugLogUtil.d(TAG, "onChannelInfoLoadComplete " + channels.size());
        mStatusView.setVisibility(GONE);
    }

    @Override
    public void onChannelPagerRefreshed() {
        PagerAdapter adapter = mViewPager.getAdapter();
        mTabs.removeAllViews();
        int count = adapter != null ? adapter.getCount() : 0;
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(v -> {
                mViewPager.setCurrentItem(position);
                mPresenter.onTabClickStatistics(position);
            });
            mTabs.addView(tab, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        selectTab(getCurrentPage());
        if (count > 0) {
            mPresenter.onUserDefaultEnterStatistics(getCurrentPage());
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            boolean selected = i == position;
            tab.setTextColor(selected ? getResources().getColor(R.color.smart_info_tab_selected)
                    : (mDarkMode ? Color.LTGRAY : Color.DKGRAY));
            tab.setSelected(selected);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
    }

    @Override
    public int getCurrentPage() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void showNoNetView() {
        showStatus(R.string.smart_info_no_net);
    }

    @Override
    public void showRefreshView() {
        showStatus(R.string.smart_info_loading);
    }

    @Override
    public void showEmptyView() {
        showStatus(R.string.smart_info_no_channel);
    }

    private void showStatus(int textRes) {
        mStatusView.setText(textRes);
        mStatusView.setVisibility(VISIBLE);
    }
}
