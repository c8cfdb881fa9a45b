/*
 * Lists the user's stored favourites with ad slots mixed in, and keeps each row's favourite state
 * in step with changes made here or on a detail page. onCreate builds a fixed favourites
 * MultiChannel, wires the RecyclerView adapter to it, and then loads favourites through DbUtils.
 * The loaded list is expanded by FavUtils and given ad placeholders before it is handed to the
 * adapter and kept in mFavList. Tapping a row opens a detail page with request code 1; the result
 * is matched back to mFavList by customId so only the changed row is redrawn. Unfavouriting from
 * the list writes through DbUtils directly.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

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
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewDecoration;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.DetailActivityIntentParams;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite.FavUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite.RvFavoritesAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.NewsCardPagerErrorView;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.SwipeBackLayout;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.ViewUtils;
import com.smart.system.advertisement.JJAdManager;

import java.util.List;

public class SmartInfoFavoriteActivity extends BaseActivity implements BaseMultiItemAdapter.OnRvItemEventListener, View.OnClickListener
{
    static final String TAG = "ActivitySmartInfoFavorite";

    private RecyclerView mRecyclerView;
    private BaseMultiItemAdapter mMultiItemAdapter;
    private MultiChannel mMultiChannel;

    private SmartInfoPage mSmartInfoPage;
    private NewsCardPagerErrorView mErrorView;

    /**
     * The same list the adapter was given, so its indices are used as adapter positions. It stays
     * null until a non-empty query result arrives.
     */
    private List<InfoStreamNewsBean> mFavList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ViewUtils.setStatusBarColor(this, Color.WHITE, Color.WHITE, true);

        setContentView(R.layout.smart_info_activity_favorite);
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
        {
            // swipe-back is disabled on Android 8.0
            swipeBackLayout.setSwipeEnable(false);
        }
        // Must run before initRecyclerView, which passes mMultiChannel to the adapter.
        initMultiChannel();

        mErrorView = findViewById(R.id.errorPage);
        findViewById(R.id.btnBack).setOnClickListener(this);
        initRecyclerView();
        // The error view and adapter have to exist before this call, because queryBaseNews and its
        // callback use both.
        queryBaseNews();
    }

    /**
     * Builds a single-channel MultiChannel from a local ChannelBean. Statistics, ad handling and
     * detail intents then all use the ids "ch_fav" and "pos_fav" with direct play off.
     */
    private void initMultiChannel()
    {
        ChannelBean channelBean = new ChannelBean();
        channelBean.setId("ch_fav");
        channelBean.setPositionId("pos_fav");
        channelBean.setName("收藏");

        MultiChannel mc = new MultiChannel();
        mc.setId(channelBean.getId());
        mc.addChannel(channelBean);
        mc.setPositionId(channelBean.getPositionId());
        mc.setName(channelBean.getName());
        mc.setDirectPlay(0);
        mMultiChannel = mc;
    }

    /**
     * Handles only request 1 with SmartInfoDetailActivity.RESULT_CODE and a non-null Intent that
     * carries a non-empty customId. Any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLogUtil.d(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (1 == requestCode
                && resultCode == SmartInfoDetailActivity.RESULT_CODE
                && data != null)
        {
            final String customId = data.getStringExtra("customId");
            DebugLogUtil.d(TAG, "onActivityResult " + data + ", customId:" + customId);
            if (!TextUtils.isEmpty(customId))
            {
                Pair<Integer, InfoStreamNewsBean> pair = findFavBeanByCustomId(customId);
                if (pair != null)
                {
                    final boolean oldFavStatus = pair.second.isFavStatus();
                    // Falls back to the row's current state, so a result without a favStatus extra
                    // changes nothing.
                    boolean favStatus = data.getBooleanExtra("favStatus", oldFavStatus);
                    DebugLogUtil.d(TAG, "onActivityResult oldFavStatus:" + oldFavStatus + ", newFavStatus:" + favStatus);
                    // Only a real change redraws the row. Removing and then re-adding on the
                    // detail page returns the old state, so notifyItemChanged is skipped.
                    if (favStatus != oldFavStatus)
                    {
                        pair.second.setFavStatus(favStatus);
                        mMultiItemAdapter.notifyItemChanged(pair.first);
                    }
                }
            }
        }
    }

    /**
     * Shows the loading page, then fills the list from the DbUtils callback or shows the
     * empty-state page.
     */
    private void queryBaseNews()
    {
        mErrorView.showLoadingPage();
        DbUtils.queryFavorites(new FnRunnable<List<InfoStreamNewsBean>>()
        {
            @Override
            protected void call(@NonNull List<InfoStreamNewsBean> infoStreamNewsBeans)
            {
                DebugLogUtil.d(TAG, "queryBaseNews " + CommonUtils.getListSize(infoStreamNewsBeans));
                if (!CommonUtils.isEmpty(infoStreamNewsBeans))
                {
                    mErrorView.setGone();
                    // The list returned by FavUtils, not the raw query result, is what receives
                    // the ad placeholders and goes to the adapter.
                    mFavList = FavUtils.insertFavDateItem(infoStreamNewsBeans);
                    //favlist的广告插入
                    List<Integer> favAdRule = InfoStreamManager.getInstance().getConfig().getFavoriteListAd()
                            .getAdInsertRule();

                    // The insert rule and the ad id both come from the favourite-list ad config.
                    // mFavList is handed to the adapter after this call, so any ad items it holds
                    // then count in the indices that findFavBeanByCustomId returns.
                    NewsPlaceUtils.addAdPlaceItemsPaging(mFavList, favAdRule,
                            InfoStreamManager.getInstance().getConfig().getFavoriteListAd().getAdId());
                    mMultiItemAdapter.addData(mFavList);
                } else
                {
                    // An empty result leaves mFavList null, so later activity results find no row
                    // to update.
                    mErrorView.showLoadErrorPage("暂无收藏内容", R.drawable.smart_info_ic_nofile, null);
                }
            }
        });
    }

    /**
     * Configures a SmartInfoPage as a favourites page with combo-box avatars, no direct play and
     * an image corner radius of 4. It stores the page in the field that onDestroy uses, and gives
     * the page and mMultiChannel to RvFavoritesAdapter, which reports item events back to this
     * activity.
     */
    private void initRecyclerView()
    {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewDecoration decoration = new RecyclerViewDecoration(this);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        SmartInfoPage mSmartInfoPage = new SmartInfoPage();
        this.mSmartInfoPage = mSmartInfoPage;
        mSmartInfoPage.setFavoritePage(true);
        mSmartInfoPage.setSupportComBoxAvatar(true);
        mSmartInfoPage.setSupportDirectPlay(false);
        mSmartInfoPage.setSmartInfoWidgetParams(
                new SmartInfoWidgetParams.Builder()
                        .setImageCornerRadius(4)
                        .build()
        );
        mMultiItemAdapter = new RvFavoritesAdapter(this, mRecyclerView, mSmartInfoPage, mMultiChannel);
        mMultiItemAdapter.setOnRvItemEventListener(this);
        mRecyclerView.setAdapter(mMultiItemAdapter);
    }

    /**
     * Item events are cast to InfoStreamNewsBean, so the adapter must report only such items
     * through these callbacks.
     */
    @Override
    public void onItemExposure(View firstVisibleItem, final NewsCardItem newsBean, int position, int servingsId)
    {
        InfoStreamNewsBean infoStreamNewsBean = (InfoStreamNewsBean) newsBean;
        InfoStreamStatisticsPolicy.info_exp(mMultiChannel, infoStreamNewsBean, 2, true);
    }

    @Override
    public void onItemClick(boolean adItem, View v, NewsCardItem newsBean, int position, int servingsId)
    {
        InfoStreamNewsBean infoStreamNewsBean = (InfoStreamNewsBean) newsBean;
        {
            // Opens the detail page before logging the click statistic for the favourites channel.
            startDetailActivity(infoStreamNewsBean);

            InfoStreamStatisticsPolicy.info_click(mMultiChannel, infoStreamNewsBean, 2);
        }
    }

    /**
     * Updates the in-memory bean first so a redraw shows the new state at once. completeRunnable
     * is passed to DbUtils to run after the write, and a toast confirms only removals.
     */
    @Override
    public void onClickFavorite(View v, NewsCardItem newsBaseBean, boolean favorite, Runnable completeRunnable)
    {
        final InfoStreamNewsBean infoStreamNewsBean = (InfoStreamNewsBean) newsBaseBean;
        DebugLogUtil.d(TAG, "onClickFavorite " + infoStreamNewsBean.getTitle() + ", favStatus:" + favorite);
        infoStreamNewsBean.setFavStatus(favorite);
        DbUtils.updateFavorite(infoStreamNewsBean, favorite, completeRunnable);
        InfoStreamStatisticsPolicy.favorite(infoStreamNewsBean, "favList", favorite);
        if (!favorite)
        {
            Toast.makeText(getApplicationContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases ad views cached by the page, then tells JJAdManager to drop the favourite-list
        // ad id.
        mSmartInfoPage.getAdSdkViewCache().destroy();
        // 页面销毁时解绑收藏列表的广告位
        String[] ids = {
                InfoStreamManager.getInstance().getConfig().getFavoriteListAd().getAdId(),
        };
        // asListExcludeNull leaves out the id if the config returns null.
        JJAdManager.getInstance().onDestroy(CommonUtils.asListExcludeNull(ids));
    }

    private void startDetailActivity(InfoStreamNewsBean mBaseNewsBean)
    {
        if (CustomDetailActivity.start(this, mMultiChannel.getPositionId(),
                mMultiChannel.getId(), mBaseNewsBean, false, false, null))
        {
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse("smartapp://smartinfo/detail"));
        intent.setPackage(getPackageName());
        intent.putExtra("intent_pos_id", mMultiChannel.getPositionId());
        intent.putExtra("intent_adwebview_url", mBaseNewsBean.getClickUrl());
        intent.putExtra("intent_channel_id", mBaseNewsBean.getJjChannelId());
        intent.putExtra("intent_access_cp", mBaseNewsBean.getAccessCp());
        intent.putExtra("relation", false);
        intent.putExtra("start_scene", 2);
        DetailActivityIntentParams.putNews(intent, mMultiChannel.getPositionId(), mBaseNewsBean);
        DebugLogUtil.d(TAG, "startDetailActivity " + mBaseNewsBean.getTitle() + ", isFavStatus:" + mBaseNewsBean.isFavStatus());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnBack)
        {
            finish();
        }
    }

    /**
     * Scans mFavList in order and returns the first index and bean whose customId equals the
     * argument, or null when the list is empty or has no match. The do/while(false) only gives the
     * empty check a break target. Rows with a null customId never match, because equals is called
     * on the argument, which the caller has already checked is non-empty.
     */
    @Nullable
    private Pair<Integer, InfoStreamNewsBean> findFavBeanByCustomId(String customId)
    {
        do
        {
            if (CommonUtils.isEmpty(mFavList))
            {
                break;
            }
            for (int i = 0; i < mFavList.size(); ++i)
            {
                InfoStreamNewsBean newsBean = mFavList.get(i);
                if (customId.equals(newsBean.getCustomId()))
                {
                    return new Pair<Integer, InfoStreamNewsBean>(i, newsBean);
                }
            }
        } while (false);
        return null;
    }
}
