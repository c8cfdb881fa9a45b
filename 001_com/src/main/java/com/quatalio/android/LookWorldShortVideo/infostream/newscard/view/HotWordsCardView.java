/*
 * Shows a list of hot words that are fetched in batches of 10 from the BdHotWordManager singleton.
 * The first fetch runs on a lazy show while no words are held yet. During that fetch the error
 * view covers the list as a loading page, and it becomes a tappable error page when the result is
 * empty; tapping it retries the same fetch. Each onLoadMore callback starts a further batch and
 * moves the adapter's footer between its loading and finished states. Tapping a hot-word row opens
 * the recommend channel activity for that word and records a click statistic, and each row the
 * adapter reports as exposed records an exposure statistic.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoWidgetParams;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.SmartInfoCpuRecChannelActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.BdHotWord;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.BdHotWordManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.NewsCardPagerErrorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's row-event listener and as the click listener that the error page
 * receives for retries.
 */
public class HotWordsCardView extends AbsNewsCardView implements BaseMultiItemAdapter.OnRvItemEventListener, View.OnClickListener{
    static final String TAG = "HotWordsCardView";
    /**
     * Holds only the batch from the first successful fetch; show checks whether it is empty to
     * decide if the first fetch is still needed, and handleLoadMore does not add to it.
     */
    private List<BdHotWord> mHotWords = new ArrayList<>();
    private NewsCardPagerErrorView mErrorView;
    private SmartInfoRecyclerView mRecyclerView;
    private MultiItemAdapter mMultiItemAdapter;

    public HotWordsCardView(Context context, @NonNull MultiChannel item, @NonNull SmartInfoPage smartInfoPage) {
        super(context, item, smartInfoPage);
        setBackgroundColor(Color.WHITE);

        inflate(context, R.layout.smart_info_card_hot_words, this);
        mErrorView = findViewById(R.id.errorPage);
        mRecyclerView = findViewById(R.id.recyclerView);

        CommonUtils.setClipViewCornerRadius(mErrorView, 30);
        CommonUtils.setClipViewCornerRadius(mRecyclerView, 30);
        // Must run after both findViewById calls because it configures mRecyclerView, and it
        // creates mMultiItemAdapter, which both loaders use.
        initRecyclerView(context);
    }

    /**
     * Shows the footer's loading state and requests 10 more words; in the callback a non-empty
     * batch goes to the adapter's setData, and the footer then ends with the finished message even
     * when the batch was empty.
     */
    private void handleLoadMore(){
        mMultiItemAdapter.getFooterUIHandler().loadingMoreStart();
        BdHotWordManager.getInstance().lodeMore(10, new FnRunnable<List<BdHotWord>>() {
            @Override
            protected void call(@NonNull List<BdHotWord> hotWords) {
                if(!com.smart.system.commonlib.CommonUtils.isEmpty(hotWords)){
                    // Unlike loadMoreFirst, this path does not copy the batch into mHotWords.
                    mMultiItemAdapter.setData(toCpuNativeCardItem(hotWords));
                }
                mMultiItemAdapter.getFooterUIHandler().loadingMoreEnd("加载完成");
            }
        });
    }

    private void initRecyclerView(Context context){
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new RecyclerViewDecoration(context));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Each onLoadMore callback from this listener starts another batch request through
        // handleLoadMore.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mRecyclerView, null) {
            @Override
            protected void onLoadMore() {
                DebugLogUtil.d(TAG, "onLoadMore");
                handleLoadMore();
            }
        });

        // This separate page, with an image corner radius of 4, controls how the adapter renders
        // rows; the mSmartInfoPage given to the constructor is used only when launching the
        // recommend activity.
        SmartInfoPage smartInfoPage = new SmartInfoPage();
        smartInfoPage.setSmartInfoWidgetParams(new SmartInfoWidgetParams.Builder()
                .setImageCornerRadius(4)
                .build());
        mMultiItemAdapter = new MultiItemAdapter(context, mRecyclerView, smartInfoPage, null);
        // Load-more support gives the adapter the footer whose UI handler handleLoadMore drives
        // through getFooterUIHandler.
        mMultiItemAdapter.setSupportLoadMore(true);
        // Registering this view sends row clicks and exposures to onItemClick and onItemExposure.
        mMultiItemAdapter.setOnRvItemEventListener(this);
        mRecyclerView.setAdapter(mMultiItemAdapter);
    }

    /**
     * Shows the loading page and requests the first 10 words. On an empty result it shows the
     * error page with this view as the listener, so a tap runs this method again. Otherwise it
     * hides the error page, replaces mHotWords with the batch and hands the converted items to the
     * adapter.
     */
    private void loadMoreFirst(){
        mErrorView.showLoadingPage();
        BdHotWordManager.getInstance().lodeMore(10, new FnRunnable<List<BdHotWord>>() {
            @Override
            protected void call(@NonNull List<BdHotWord> hotWords) {
                if(com.smart.system.commonlib.CommonUtils.isEmpty(hotWords)){
                    mErrorView.showLoadErrorPage(HotWordsCardView.this);
                } else{
                    mErrorView.setGone();
                    mHotWords.clear();
                    mHotWords.addAll(hotWords);
                    mMultiItemAdapter.setData(toCpuNativeCardItem(hotWords));
                }
            }
        });
    }

    /**
     * Both the channel id and the channel name get a "_recommend" suffix, so an id of "news" is
     * sent as "news_recommend". Ad padding support and the image corner radius come from the
     * constructor's page, not from the adapter's own page.
     */
    private void startHotWordRecommendActivity(Context context, String hotWord){
        DebugLogUtil.d(TAG, "startHotWordRecommendActivity " + hotWord);
        List<Integer> listAdPId = mMultiChannel.getListADPositionIds();

        SmartInfoWidgetParams smartInfoWidgetParams = mSmartInfoPage.getSmartInfoWidgetParams();
        Intent intent = new Intent(context, SmartInfoCpuRecChannelActivity.class)
                .putExtra("posId", mMultiChannel.getPositionId())
                .putExtra("channelId", mMultiChannel.getId() + "_recommend")
                .putExtra("channelName", mMultiChannel.getName() + "_recommend")
                .putExtra("hotWord", hotWord)
                .putExtra("supportAdPadding", smartInfoWidgetParams.supportAdPadding())
                .putExtra("imageCornerRadius", smartInfoWidgetParams.getImageCornerRadius());
        // The ad positions and the ad place id are added only when the channel supplies a position
        // list; the list is copied into an ArrayList because putIntegerArrayListExtra takes that
        // type.
        if(listAdPId != null){
            intent.putIntegerArrayListExtra("listAdPos", new ArrayList<>(listAdPId))
                    .putExtra("listAdId", mMultiChannel.getListADPlaceId());
        }
        context.startActivity(intent);
    }

    /**
     * Uses the item that each word's getData returns and sets the display type
     * ITEM_TYPE_CPU_HOT_WORD and view type 10 on it. Order and count match the input, so an empty
     * list gives an empty result.
     */
    private List<CpuNativeCardItem> toCpuNativeCardItem(List<BdHotWord> hotWords){
        List<CpuNativeCardItem> cpuNativeCardItems = new ArrayList<>();
        for(int i = 0; i < hotWords.size(); i++){
            CpuNativeCardItem cpuNativeCardItem = hotWords.get(i).getData();
            cpuNativeCardItem.setDisplay(RecyclerViewBaseAdapter.ITEM_TYPE_CPU_HOT_WORD);
            //热词条目使用 viewType 10，点击时据此识别
            cpuNativeCardItem.setItemViewType(10);
            cpuNativeCardItems.add(cpuNativeCardItem);
        }
        return cpuNativeCardItems;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void show(boolean lazyLoad) {
        super.show(lazyLoad);
        // Loading starts only on a lazy show and only while mHotWords is empty, so showing the
        // card again after a successful first load does not fetch again.
        if(lazyLoad) {
            if(com.smart.system.commonlib.CommonUtils.isEmpty(mHotWords)) loadMoreFirst();
        }
    }

    @Override
    public void onClickFavorite(View view, NewsCardItem item, boolean isFavorite, Runnable runnable) {
    }

    @Override
    public void onClick(View view) {
        // The error page is the only view that has this listener, and a tap on it reruns the first
        // fetch; clicks from any other view are ignored.
        if(view == mErrorView){
            loadMoreFirst();
        }
    }

    @Override
    public void onItemClick(boolean fromChild, View view, NewsCardItem item, int adapterPosition, int viewType) {
        // The value 10 matches the view type set in toCpuNativeCardItem, so only hot-word rows
        // open the recommend activity; the activity starts before the statistic is recorded.
        if(viewType == 10 && item instanceof CpuNativeCardItem){
            CpuNativeCardItem cpuNativeCardItem = (CpuNativeCardItem)item;
            startHotWordRecommendActivity(getContext(), cpuNativeCardItem.getHotWord());
            Context ct = getContext();
            MultiChannel channelBean = mMultiChannel;
            // The click statistic reports the channel's position id and channel id, plus the
            // item's display type as a string and its use scene.
            InfoStreamStatisticsPolicy.infosCardItemClickStatistics(
                    ct,
                    channelBean,
                    "1.29.2",
                    channelBean.getPositionId(),
                    channelBean.getId(),
                    null,
                    "baidu-yuansheng",
                    "baidu-yuansheng",
                    2,
                    String.valueOf(cpuNativeCardItem.getDisplay()),
                    cpuNativeCardItem.getUseScene());
        }
    }


    @Override
    public void onItemExposure(View view, NewsCardItem item, int adapterPosition, int viewType) {
        // Exposure is recorded for every row the adapter reports, without the view-type check that
        // onItemClick uses, and the display type is passed as a string.
        InfoStreamNewsBean article = (InfoStreamNewsBean) item;
        Context contexts = getContext();
        MultiChannel channelBean = mMultiChannel;
        InfoStreamStatisticsPolicy.infosCardItemExposureStatistics(contexts,
                channelBean,
                "1.29.2",
                channelBean.getPositionId(),
                channelBean.getId(),
                null,
                "baidu-yuansheng",
                "baidu-yuansheng",
                2,
                "",
                String.valueOf(article.getDisplay()),
                true, article.getUseScene());
    }
}
