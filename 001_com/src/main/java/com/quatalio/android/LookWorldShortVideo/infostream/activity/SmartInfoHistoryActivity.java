/*
 * Shows the stored browsing history as a card list. onCreate builds a one-channel container and
 * the RecyclerView adapter, then queries history through a callback. Non-empty results get date
 * items and ad slots inserted before they reach the adapter. Item clicks open a detail page,
 * either through CustomDetailActivity when it takes the call or through a package-limited
 * deep-link intent. Exposures and clicks are reported against the same history channel. A confirm
 * dialog clears both the adapter and the stored history, and onDestroy releases the ad view cache
 * and the history ad slot.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoWidgetParams;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.db.DbUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.NewsPlaceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.BaseMultiItemAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.MultiItemAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewDecoration;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.DetailActivityIntentParams;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite.FavUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.CustomDialog;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.NewsCardPagerErrorView;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.SwipeBackLayout;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.ViewUtils;
import com.smart.system.advertisement.JJAdManager;

import java.util.List;

/**
 * 浏览历史界面
 */
public class SmartInfoHistoryActivity extends BaseActivity implements View.OnClickListener, BaseMultiItemAdapter.OnRvItemEventListener{
    static final String TAG = "ActivitySmartInfoHistory";

    private View mBtnBack;
    private View mBtnDelete;
    private NewsCardPagerErrorView mErrorView;

    /**
     * Holds the list returned by FavUtils.insertFavDateItem, after ad slots are placed in it. It
     * is assigned only when the query returns a non-empty list.
     */
    private List<InfoStreamNewsBean> mHisList;

    /**
     * The channel built in initMultiChannel. Its id and position id tag every detail launch and
     * every statistics event from this screen.
     */
    private MultiChannel mMultiChannel;
    private RecyclerView mRecyclerView;
    private BaseMultiItemAdapter mMultiItemAdapter;
    /**
     * Shared with the adapter for display options. Its ad view cache is destroyed in onDestroy.
     */
    private SmartInfoPage mSmartInfoPage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setStatusBarColor(this, Color.WHITE, Color.WHITE, true);
        setContentView(R.layout.smart_info_activity_history);
        SwipeBackLayout swipeBackLayout = findViewById(R.id.swipeBackLayout);
        // This is an equality check, so only API 26 loses swipe-back; API 27 and later keep it
        // enabled.
        if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O){
            //Android 8.0 上禁用侧滑返回
            swipeBackLayout.setSwipeEnable(false);
        }
        // Must run before initRecyclerView, because the adapter is constructed with mMultiChannel.
        initMultiChannel();
        mErrorView = findViewById(R.id.errorPage);
        mBtnBack = findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);

        mBtnDelete = findViewById(R.id.btnDelete);
        mBtnDelete.setOnClickListener(this);

        // The adapter and mErrorView must exist before queryBaseNews, since it shows the loading
        // page at once and its callback calls addData.
        initRecyclerView();
        queryBaseNews();
    }

    /**
     * Wraps a single ChannelBean into a MultiChannel that copies its id, position id and name.
     * Direct play is set to 0 here, which matches setSupportDirectPlay(false) on the page.
     */
    private void initMultiChannel(){
        ChannelBean channelBean = new ChannelBean();
        channelBean.setId("ch_history");
        channelBean.setPositionId("pos_history");
        channelBean.setName("浏览历史");

        MultiChannel multiChannel = new MultiChannel();
        multiChannel.setId(channelBean.getId());
        multiChannel.addChannel(channelBean);
        multiChannel.setPositionId(channelBean.getPositionId());
        multiChannel.setName(channelBean.getName());
        multiChannel.setDirectPlay(0);
        mMultiChannel = multiChannel;
    }

    /**
     * Sets up a vertical linear list with decoration and the default animator. It configures the
     * page for avatars, no direct play and a corner radius of 4, then registers this activity as
     * the item event listener.
     */
    private void initRecyclerView(){
        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        RecyclerViewDecoration itemDecoration = new RecyclerViewDecoration(this);
        mRecyclerView.addItemDecoration(itemDecoration);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        mSmartInfoPage = new SmartInfoPage();
        mSmartInfoPage.setSupportComBoxAvatar(true);
        mSmartInfoPage.setSupportDirectPlay(false);
        SmartInfoWidgetParams sirParams = new SmartInfoWidgetParams.Builder()
                .setImageCornerRadius(4)
                .build();
        mSmartInfoPage.setSmartInfoWidgetParams(sirParams);

        mMultiItemAdapter = new MultiItemAdapter(this, mRecyclerView, mSmartInfoPage, mMultiChannel);
        mMultiItemAdapter.setOnRvItemEventListener(this);
        mRecyclerView.setAdapter(mMultiItemAdapter);
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against the two stored buttons; clicks on any other view do
        // nothing.
        if(v == mBtnBack){
            finish();
        }else if(v == mBtnDelete){
            showDeleteDialog();
        }
    }

    /**
     * The loading page stays visible until the callback picks either the list or the empty
     * message.
     */
    private void queryBaseNews() {
        mErrorView.showLoadingPage();
        DbUtils.queryHistory(new FnRunnable<List<InfoStreamNewsBean>>() {
            @Override
            protected void call(@NonNull List<InfoStreamNewsBean> list) {
                DebugLogUtil.d(TAG, "queryBaseNews "+CommonUtils.getListSize(list));
                if (!CommonUtils.isEmpty(list)) {
                    mErrorView.setGone();

                    // The date-augmented list, not the raw query result, is what receives ad slots
                    // and goes to the adapter.
                    mHisList = FavUtils.insertFavDateItem(list);

                    //为历史列表插入广告位
                    List<Integer> listAdInsert = InfoStreamManager.getInstance().getConfig().getHistoryListAd().getAdInsertRule();
                    // The return value isn't used, so ad slots reach the adapter only through
                    // changes made to mHisList itself.
                    NewsPlaceUtils.addAdPlaceItemsPaging(mHisList, listAdInsert, InfoStreamManager.getInstance().getConfig().getHistoryListAd().getAdId());
                    mMultiItemAdapter.addData(mHisList);
                    // The delete button is made visible only here, once there is data to delete.
                    mBtnDelete.setVisibility(View.VISIBLE);
                } else {
                    mErrorView.showLoadErrorPage(
                            "暂无浏览历史",
                            R.drawable.smart_info_ic_nofile,
                            null
                    );
                }
            }
        });
    }

    /**
     * If CustomDetailActivity.start returns true it has handled the item, and the fallback intent
     * is skipped.
     */
    private void startDetailActivity(InfoStreamNewsBean infoStreamNewsBean) {
        if (CustomDetailActivity.start(this, mMultiChannel.getPositionId(), mMultiChannel.getId(), infoStreamNewsBean, false, false, null)) return;

        Intent intent = new Intent();
        intent.setData(Uri.parse("smartapp://smartinfo/detail"));
        // Limiting the intent to this package keeps the deep link from resolving to another app's
        // activity.
        intent.setPackage(getPackageName());
        intent.putExtra("intent_pos_id", mMultiChannel.getPositionId());
        intent.putExtra("intent_adwebview_url", infoStreamNewsBean.getClickUrl());
        intent.putExtra("intent_channel_id", infoStreamNewsBean.getJjChannelId());
        intent.putExtra("intent_access_cp", infoStreamNewsBean.getAccessCp());
        intent.putExtra("relation", false);

        intent.putExtra("start_scene", 3);
        DetailActivityIntentParams.putNews(intent, mMultiChannel.getPositionId(), infoStreamNewsBean);

        DebugLogUtil.d(TAG, "startDetailActivity "+infoStreamNewsBean.getTitle());
        // The detail page is launched for a result with request code 1.
        startActivityForResult(intent, 1);
    }

    /**
     * The confirm action is wired to the negative button. Cancelling or dismissing the dialog any
     * other way leaves the history untouched.
     */
    private void showDeleteDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定要清除全部浏览历史吗")
                .setCancelable(true)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                        mErrorView.showLoadErrorPage(
                                "暂无浏览历史",
                                R.drawable.smart_info_ic_nofile,
                                null
                        );
                        // The UI is switched to the empty state and cleared before the stored
                        // history is deleted.
                        mMultiItemAdapter.clearAllData();
                        mBtnDelete.setVisibility(View.GONE);
                        DbUtils.clearAllHistory();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onItemExposure(View view, NewsCardItem newsCardItem, int position, int itemType) {
        // The cast assumes every reported item is an InfoStreamNewsBean; any other NewsCardItem
        // subtype would throw ClassCastException.
        InfoStreamNewsBean item = ((InfoStreamNewsBean)newsCardItem);
        InfoStreamStatisticsPolicy.info_exp(mMultiChannel, item, 2, true);
    }

    /**
     * Favorite toggles are ignored on this screen, and the supplied callback is not run.
     */
    @Override
    public void onClickFavorite(View view, NewsCardItem newsCardItem, boolean favorite, Runnable callback) {

    }

    @Override
    public void onItemClick(boolean multiOptEnable, View view, NewsCardItem newsCardItem, int position, int itemType) {
        InfoStreamNewsBean item = ((InfoStreamNewsBean)newsCardItem);
        // The detail page is launched before the click statistic is sent.
        startDetailActivity(item);
        InfoStreamStatisticsPolicy.info_click(mMultiChannel, item, 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmartInfoPage.getAdSdkViewCache().destroy();
        // Null ad ids are excluded, so when no history ad id is configured an empty list is
        // passed.
        JJAdManager.getInstance().onDestroy(CommonUtils.asListExcludeNull(new String[]{InfoStreamManager.getInstance().getConfig().getHistoryListAd().getAdId()}));
    }

}
