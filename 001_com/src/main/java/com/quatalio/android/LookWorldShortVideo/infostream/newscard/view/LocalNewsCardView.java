/*
 * Shows a local-news channel card whose feed is hidden until location permission is granted. The
 * constructor inflates the layout, creates the presenter with this view as its callback, and reads
 * the permission state before setupView chooses between the permission prompt and the list.
 * Permission results go through onRequestPermissionsResult to a granted handler and a denied
 * handler; a grant reveals the list and calls show so the presenter can load. Lifecycle calls such
 * as show, hide, destroy and stop are forwarded to the presenter, and show and hide only reach it
 * once permission is granted. An inner listener turns scroll-end and pull-from-top events into
 * bottom and top refresh requests on the presenter.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.LocationManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataLoader;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.easypermissions.EasyPermissions;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.DarkModeHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.InfoStreamPresenterImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.NewsCardViewCallback;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.NewsCardPagerErrorView;
import com.smart.system.commonlib.CommonUtils;
import com.smart.system.commonlib.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves both as the card view and as the presenter's callback, so calls from the presenter land
 * back in this class.
 */
public class LocalNewsCardView extends AbsNewsCardView implements NewsCardViewCallback {

    /**
     * Built per channel in the constructor, so log lines from several cards can be told apart.
     */
    private final String TAG;

    private RecyclerViewBaseAdapter mAdapter;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;

    private ViewGroup mRvContainer;
    private ReturnTopView mReturnTopView;

    private final InfoStreamPresenterImpl mInfoStreamPresenter;

    /**
     * Reset to false on each show while permission is granted and set to true after the first
     * scroll-end report, so the page-scroll statistic is sent at most once per show.
     */
    private boolean mIsFirstScrollChanged = false;

    /**
     * True from showRefreshView until setRefreshComplete; show reads it so that an empty list does
     * not trigger a second load while a refresh is running.
     */
    private boolean mIsPullRefreshing = false;

    private NewsCardPagerErrorView mErrorPage;

    /**
     * Static, so every instance shares one value: each constructor resets it from the dimension
     * resource, and setSideMargin overwrites it, with the last writer winning.
     */
    public static int sSideMargin;

    private boolean mIsHotWordCardView = false;

    /**
     * Only consulted for the "enter_refresh" tag in pullFromTop; every other refresh tag keeps the
     * current data.
     */
    private boolean mAllowClearDataWhenRefresh = true;

    private boolean darkMode;

    /**
     * Fine and coarse location are checked together; hasPermissions on this array decides whether
     * the card shows its list at all.
     */
    private static String[] LOCATION_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * The denied handler only reacts to this code; a request sent with the rationale code gets no
     * follow-up when it is denied.
     */
    private static final int RC_LOCATION_PERM = 122;
    private static final int RC_LOCATION_PERM_SHOULD_SHOW_RATIONALE = 123;
    /**
     * Read once at construction and afterwards only ever set to true, by handlePermissionsGranted;
     * show and hide use it to decide whether to involve the presenter.
     */
    private boolean mLocationPermGranted = false;
    private LinearLayout mVgGrantLocalPermission;
    private TextView mBtnGrantLocalPermission;

    public LocalNewsCardView(Context context, @NonNull MultiChannel channel, @NonNull SmartInfoPage position, int streamParentPosition) {
        super(context, channel, position);
        TAG = "NewsCardView-" + channel.getName();

        // The layout must be inflated before setupView looks up its child views.
        inflate(context, getLayoutResId(), this);

        sSideMargin = context.getResources().getDimensionPixelOffset(R.dimen.smart_info_news_card_margin_right);

        // Created before setupView so that the listeners installed there already have a presenter
        // to call.
        mInfoStreamPresenter = new InfoStreamPresenterImpl(getContext(), channel, position, this);
        // Must be known before setupView, which uses it to pick whether the prompt or the list is
        // visible.
        mLocationPermGranted = EasyPermissions.hasPermissions(getContext(), LOCATION_PERMS);

        setupView();
        DebugLogUtil.d(TAG, "mLocationPermGranted :" + mLocationPermGranted);
    }

    /**
     * Reads the bottom-refresh threshold from the global config, so a config response must already
     * be loaded by the first scroll end.
     */
    private int getNeedRefreshCount(){
        return InfoStreamManager.getInstance().getConfigResponse().getData().getRemainNumberLoad();
    }

    /**
     * Acts only on the plain location request code, and only when fine location was denied and the
     * context is an Activity. If the platform reports that no rationale should be shown after this
     * denial, further dialogs will not appear, so the app's settings page is opened instead.
     */
    private void handlePermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == RC_LOCATION_PERM) {
            if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    boolean shouldShowRationale = EasyPermissions.shouldShowRequestPermissionRationale(activity, LOCATION_PERMS);
                    DebugLogUtil.d(TAG, "handlePermissionsDenied shouldShowRationale :" + shouldShowRationale);
                    if (!shouldShowRationale) {
                        CommonUtils.goAppDetailSettings(getContext());
                    }
                }
            }
        }
    }

    /**
     * Ignores the request code; any grant that includes fine location swaps the prompt for the
     * list and replays show with the current foreground state so the presenter loads. A grant of
     * coarse location alone changes nothing.
     */
    private void handlePermissionsGranted(int requestCode, @NonNull List<String> perms) {
        DebugLogUtil.d(TAG, "handlePermissionsGranted " + perms + ", requestCode:" + requestCode);
        if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            mLocationPermGranted = true;
            mVgGrantLocalPermission.setVisibility(GONE);
            mRvContainer.setVisibility(VISIBLE);
            show(isCardForeground());
        }
    }

    private void checkCity() {
    }

    /**
     * Shows the return-to-top button once the first visible item is past index 0, and animates it
     * away at the top.
     */
    private void showReturnTopIfNeed() {
        if (mPullToRefreshRecyclerView == null || mReturnTopView == null) {
            return;
        }
        DebugLogUtil.d(TAG, "showReturnTopIfNeed:" + mPullToRefreshRecyclerView.getFirstVisibleItemPosition());
        if (mPullToRefreshRecyclerView.getFirstVisibleItemPosition() > 0) {
            mReturnTopView.setVisibility(View.VISIBLE);
            mReturnTopView.appearAnima();
        } else {
            mReturnTopView.disappearAnima();
        }
    }

    @Deprecated
    @Override
    public void create() {
        DebugLogUtil.d(TAG, "create channel=" + getMultiChannel());
        mInfoStreamPresenter.onCardResume();
    }

    /**
     * Passes the first visible position (0 if the list is missing) to the presenter on exit, then
     * releases card images.
     */
    @Override
    public void destroy() {
        DebugLogUtil.d(TAG, "destroy");
        int currentLastPosition = 0;
        if (mPullToRefreshRecyclerView != null) {
            currentLastPosition = mPullToRefreshRecyclerView.getFirstVisibleItemPosition();
        }
        mInfoStreamPresenter.onCardExit(currentLastPosition);
        mInfoStreamPresenter.releaseCardImage();
    }

    public MultiChannel getChannel() {
        return getMultiChannel();
    }

    protected int getLayoutResId() {
        return R.layout.smart_info_news_card_local;
    }

    @Override
    public void hide() {
        DebugLogUtil.d(TAG, "hide");
        // The base class updates its state first; the presenter is told only when permission is
        // granted, because it is never started otherwise.
        super.hide();
        if (mLocationPermGranted) {
            mInfoStreamPresenter.onCardHide();
        }
    }

    @Override
    public boolean isForeground() {
        return isCardForeground();
    }

    @Override
    public boolean isResume() {
        return isCardResume();
    }

    /**
     * A back press that does not exit scrolls to the top and refreshes with "back_refresh", which
     * pullFromTop handles without clearing data. Hot-word channels are skipped because
     * pull-to-refresh is disabled for them, and false is always returned so the caller keeps
     * handling the press.
     */
    @Override
    public boolean onBackPressed(boolean realExit) {
        DebugLogUtil.d(TAG, "onBackPressed realExit：" + realExit);
        if (!realExit && !getMultiChannel().isHotWordChannel()) {
            mPullToRefreshRecyclerView.scrollToTopAndShowRefreshView("back_refresh");
        }
        return false;
    }

    @Override
    public void onCardCreateNoLoad() {
        DebugLogUtil.d(TAG, "onCardCreateNoLoad channel=" + getMultiChannel());
        mInfoStreamPresenter.onCardCreate();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.d(TAG, "onDetachedFromWindow");
    }

    /**
     * Splits the results by index into granted and denied lists and calls both handlers even when
     * one list is empty. Example: fine denied and coarse granted gives granted [coarse], which
     * changes nothing, and denied [fine], which may open settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLogUtil.d(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ", permissions:" + permissions + ", grantResults:" + grantResults);
        List<String> granted = new ArrayList<>();
        List<String> missingPerms = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // Group is granted
                granted.add(perm);
            } else {
                // Group is denied
                missingPerms.add(perm);
            }
        }
        handlePermissionsGranted(requestCode, granted);
        handlePermissionsDenied(requestCode, missingPerms);
    }

    @Deprecated
    @Override
    public void pause() {
        DebugLogUtil.d(TAG, "pause");
    }

    @Override
    public void releaseCard() {
        DebugLogUtil.d(TAG, "releaseCard source");
    }

    @Deprecated
    @Override
    public void resume() {
        DebugLogUtil.d(TAG, "resume");
    }

    @Override
    public void scrollToPosition(int pos) {
        if (mPullToRefreshRecyclerView == null) return;
        mPullToRefreshRecyclerView.scrollToPosition(pos);
        // The 50 ms delay lets the list lay itself out after the jump, so the return-top check
        // reads the new first visible position.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showReturnTopIfNeed();
            }
        }, 50);
    }

    @Override
    public void scrollToTopAndShowRefreshView(Object tag) {
        mPullToRefreshRecyclerView.scrollToTopAndShowRefreshView(tag);
        mReturnTopView.disappearAnima();
    }

    @Override
    public void setAdapter(RecyclerViewBaseAdapter newsRecyclerAdapter) {
        // Stored even when the list view is missing, because onScrollEnd reads the item count from
        // this field.
        mAdapter = newsRecyclerAdapter;
        if (mPullToRefreshRecyclerView == null) return;
        mPullToRefreshRecyclerView.setAdapter(newsRecyclerAdapter);
    }

    public void setAllowClearDataWhenRefresh(boolean allow) {
        mAllowClearDataWhenRefresh = allow;
    }

    public void setContainerType(int containerType) {
        mInfoStreamPresenter.setContainerType(containerType);
    }

    public void setCpuNativeDataLoader(CpuNativeDataLoader dataLoader) {
        mInfoStreamPresenter.setCpuNativeDataLoader(dataLoader);
    }

    @Override
    public void setDarkMode(boolean darkMode) {
        // Kept so that setSideMargin can pick a matching background colour later.
        this.darkMode = darkMode;
        mPullToRefreshRecyclerView.setDarkMode(darkMode);
        mInfoStreamPresenter.setDarkMode(darkMode);

        TextView tvEmptyText = findViewById(R.id.info_stream_empty_view_text);
        DarkModeHelper.setLoadingFailTextColor(getContext(),tvEmptyText,darkMode);
    }

    public void setHotWordCardView(boolean flag) {
        mIsHotWordCardView = flag;
        if (mIsHotWordCardView) {
            com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils.setClipViewCornerRadius(mPullToRefreshRecyclerView, 30);
        }
    }

    public void setIgnoreJumpOtherPage(boolean flag) {
        mInfoStreamPresenter.setIgnoreJumpOtherPage(flag);
    }

    public void setNoTitle(boolean noTitle) {
    }

    /**
     * Clearing mIsPullRefreshing here lets a later show on an empty list ask the presenter to load
     * again.
     */
    @Override
    public void setRefreshComplete(String hintText) {
        if (mPullToRefreshRecyclerView == null) return;
        DebugLogUtil.d(TAG, "下拉刷新结束");
        mIsPullRefreshing = false;
        mPullToRefreshRecyclerView.setHintText(hintText);
        mPullToRefreshRecyclerView.setRefreshComplete();
    }

    /**
     * Writes the shared static margin and applies it to the list container, whose layout params
     * are cast to RelativeLayout.LayoutParams, so the parent must be a RelativeLayout. The
     * background is reapplied from the current darkMode, so the colour follows whichever
     * setDarkMode call came before.
     */
    public void setSideMargin(int sideMargin) {
        sSideMargin = sideMargin;
        View container = mRvContainer;
        DarkModeHelper.setListContainerBackgroundColor(getContext(), container, darkMode);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.setMarginStart(sSideMargin);
        layoutParams.setMarginEnd(sSideMargin);

        container.setLayoutParams(layoutParams);
    }

    public void setSupportCache(boolean supportCache) {
        mInfoStreamPresenter.setSupportCache(supportCache);
    }

    protected void setupView() {
        mRvContainer = findViewById(R.id.news_card_list_container);
        mReturnTopView = findViewById(R.id.card_return_top_view);
        mPullToRefreshRecyclerView = findViewById(R.id.pull_refresh_recycler_view);
        mVgGrantLocalPermission = findViewById(R.id.vgGrantLocalPermission);
        mBtnGrantLocalPermission = findViewById(R.id.btnGrantLocalPermission);

        // 添加间距,取决于分隔样式
        if (mSmartInfoPage.getSmartInfoWidgetParams().getDividerStyle() == 1) {
            mPullToRefreshRecyclerView.addItemDecoration(new RecyclerViewDecoration(getContext(), DeviceUtils.dp2px(getContext(), 5)));
        } else {
            mPullToRefreshRecyclerView.addItemDecoration(new RecyclerViewDecoration(getContext()));
        }
        mPullToRefreshRecyclerView.setRecyclerViewListener(new RecyclerViewListenerImpl());
        // Hot-word channels cannot be pulled to refresh.
        mPullToRefreshRecyclerView.setPullToRefreshEnable(!getMultiChannel().isHotWordChannel());

        mErrorPage = findViewById(R.id.errorPage);

        mReturnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "click_btn_refresh" tag makes pullFromTop refresh without clearing the
                // current data.
                mPullToRefreshRecyclerView.scrollToTopAndShowRefreshView("click_btn_refresh");
                mReturnTopView.disappearAnima();
            }
        });
        if (mIsHotWordCardView) {
            com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils.setClipViewCornerRadius(mPullToRefreshRecyclerView, 30);
        }
        // Exactly one of the prompt and the list is visible, chosen by the permission state read
        // in the constructor.
        if (!mLocationPermGranted) {
            mVgGrantLocalPermission.setVisibility(VISIBLE);
            mRvContainer.setVisibility(GONE);
        }else{
            mVgGrantLocalPermission.setVisibility(GONE);
            mRvContainer.setVisibility(VISIBLE);
        }
        ViewUtils.setGradientDrawable(mBtnGrantLocalPermission, 1000, ViewUtils.dp2px(getContext(), 1), 0xFFDBDBDB);
        // Does nothing unless the context is an Activity. If the permission was granted elsewhere
        // in the meantime, the granted path runs directly without a dialog; otherwise the request
        // code records whether a rationale should be shown.
        mBtnGrantLocalPermission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (EasyPermissions.hasPermissions(activity, LOCATION_PERMS)) {
                        handlePermissionsGranted(RC_LOCATION_PERM, Arrays.asList(LOCATION_PERMS));
                    } else {
                        boolean shouldShowRationale = EasyPermissions.shouldShowRequestPermissionRationale(activity, LOCATION_PERMS);
                        DebugLogUtil.d(TAG, "click shouldShowRationale :" + shouldShowRationale);
                        int perm_flag = shouldShowRationale ? RC_LOCATION_PERM_SHOULD_SHOW_RATIONALE : RC_LOCATION_PERM;
                        ActivityCompat.requestPermissions(activity, LOCATION_PERMS, perm_flag);
                    }
                }
            }
        });
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("“本地”需要您同意授权位置信息，等您授权后，该频道可提供本地的有趣内容与资讯");
        TextView tvPermissionMsg = findViewById(R.id.tvPermissionMsg);
        // Colours the characters from index 11 up to, but not including, 15 of the message in red.
        builder.setSpan(new ForegroundColorSpan(0xffff0000), 11, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvPermissionMsg.setText(builder);
    }

    /**
     * Inner class, so it reads the card's fields directly and turns list gestures into presenter
     * calls.
     */
    class RecyclerViewListenerImpl implements PullToRefreshRecyclerView.RecyclerViewListener {

        @Override
        public void onScrollBegin() {
        }

        @Override
        public void onScrollEnd() {
            if (mPullToRefreshRecyclerView == null) {
                return;
            }
            showReturnTopIfNeed();
            // Visible view count plus first visible index gives roughly one past the last visible
            // item. Example: first visible 20 with 6 views gives 26; with 30 items the remaining
            // count is 4, and a threshold of 5 triggers a bottom refresh.
            int currentPosition = mPullToRefreshRecyclerView.getItemViewCount() + mPullToRefreshRecyclerView.getFirstVisibleItemPosition();
            int total_count = mAdapter.getItemCount();
            int remainedCount = total_count - currentPosition;
            // A larger threshold starts the bottom refresh earlier.
            int needRefreshCount = getNeedRefreshCount();// 判断底部刷新需要多大倍率
            mInfoStreamPresenter.onCardScrollEnd(currentPosition);
            DebugLogUtil.d(TAG, "onScrollEnd current Count:" + currentPosition + " total Count:" + total_count + " needRefreshCount:" + needRefreshCount);
            if (remainedCount < needRefreshCount) {
                mInfoStreamPresenter.onCardBottomRefresh();

                if (remainedCount == 0) {
                    mInfoStreamPresenter.onCardBottomRefresh();
                }
            }
            // Sent only on the first scroll end after each show.
            if (!mIsFirstScrollChanged) {
                InfoStreamStatisticsPolicy.infosPageScrollStatistics(LocalNewsCardView.this.getContext(),
                        "1.29.2",
                        getPositionId(), getChannel().getId());
                mIsFirstScrollChanged = true;
            }
        }

        /**
         * "enter_refresh" honours mAllowClearDataWhenRefresh; the click, button and back tags
         * refresh without clearing. Any other String tag is ignored, while a non-String tag,
         * including null, refreshes as "top_refresh" without clearing.
         */
        @Override
        public void pullFromTop(Object tag) {
            DebugLogUtil.d(TAG, "pullFromTop tag:" + tag);
            if (tag instanceof String) {
                if (tag.equals("enter_refresh")) {
                    mInfoStreamPresenter.onCardTopRefresh(mAllowClearDataWhenRefresh, (String)tag);
                } else if (tag.equals("click_refresh") || tag.equals("click_btn_refresh") || tag.equals("back_refresh")) {
                    mInfoStreamPresenter.onCardTopRefresh(false, (String)tag);
                }
            } else {
                mInfoStreamPresenter.onCardTopRefresh(false, "top_refresh");
            }
        }
    }

    @Override
    public void show(boolean isForeground) {
        // The previous resume and foreground flags are read before super.show replaces them.
        boolean isLastResume = isCardResume();
        boolean isLastForeground = isCardForeground();
        DebugLogUtil.d(TAG, "show mIsResume(last)=" + isLastResume + ", mIsForeground(last)=" + isLastForeground
                + ", mIsForeground(cur)=" + isForeground + ", mIsPullRefreshing:" + mIsPullRefreshing);
        super.show(isForeground);
        if (mLocationPermGranted) {
            // Loads when the card was not yet resumed, or when no refresh is running and the
            // presenter holds no data. Otherwise, a move from background to foreground only
            // triggers autoplay. Example: resumed, holding 10 items, going from background to
            // foreground leads to autoPlayIfNeed.
            if (!isLastResume || (!mIsPullRefreshing && mInfoStreamPresenter.calculateDataSize() == 0)) {
                mInfoStreamPresenter.onReadyToShow(isForeground);
            } else {
                if (!isLastForeground && isForeground) {
                    // 这里在前台有数据的情况下处理videoItem的自动播放逻辑
                    mInfoStreamPresenter.autoPlayIfNeed();
                }
            }
            mIsFirstScrollChanged = false;
        }
        if (isForeground) {
            // Runs on every foreground show, whether or not permission has been granted.
            LocationManager.getInstance().checkUpdateCity();
        }
    }

    @Override
    public void showEmptyView(boolean show) {
        if (show) {
            // The retry listener passed here clears the error page and starts a new refresh.
            mErrorPage.showLoadErrorPage(mLoadErrClickListener);
        } else {
            mErrorPage.setGone();
        }
    }

    private View.OnClickListener mLoadErrClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showEmptyView(false);
            // A null tag starts the refresh without any of the named tags.
            showRefreshView(null);
        }
    };

    @Override
    public void showRefreshView(Object tag) {
        if (mPullToRefreshRecyclerView == null) {
            return;
        }
        DebugLogUtil.d(TAG, "下拉刷新开始");
        // Set before the refresh view is shown, so show sees the refresh as running for its whole
        // length.
        mIsPullRefreshing = true;
        mPullToRefreshRecyclerView.showRefreshView(tag);
    }

    @Deprecated
    @Override
    public void stop() {
        DebugLogUtil.d(TAG, "stop");
        // Unlike pause and resume, which only log, this still forwards to the presenter.
        mInfoStreamPresenter.onCardStop();
    }
}
