/*
 * Shows one recommendation category as a titled block with a vertical book list, an optional ad
 * and a refresh button. bind takes a RecommendBookList, tags the ad container with it, requests an
 * ad and fills the adapter from the list's items. Pressing refresh pulls books of the block's
 * category from the shared pool in RecommentFragment1. When the pool is short it asks
 * RecommendManager for more, and the reply comes back through RecommendLoadCallback and
 * BooksLoadedTask, which grow the pool and call refreshCategoryBooks again. The loading flag and
 * retryCount carry that loop across calls, and onViewRecycled hands the ad back to
 * PointAdViewCache.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.ad.PointAdViewCache;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.data.RecommendDataManager;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.entity.RecommendBookList;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.utils.NetworkUtil2;
import com.smart.app.jijia.novel.utils.StatusBarUtil;
import com.smart.app.jijia.novel.recommend.RecommentFragment1;
import com.smart.app.jijia.novel.recommend.adapter.ListRecycleViewAdapter;
import com.smart.app.jijia.novel.widget.SimpleItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CategoryListViewHolder extends BaseViewHolder {

    private static final String TAG = "CategoryListViewHolder";

    private RecyclerView recyclerView;
    private ListRecycleViewAdapter bookAdapter;
    private boolean firstBind = true;
    /**
     * List set by bind and nulled on recycle; its title is the category each pooled book is
     * matched against.
     */
    private RecommendBookList pointBean;
    private ImageView titleImage;
    private TextView titleText;
    private ProgressBar progressBar;
    private TextView refreshButton;

    public CategoryListViewHolder(Context context, @NonNull View itemView, int type) {
        super(context, itemView);
        DebugLogUtil.debug(TAG, "RecommendPointViewHolder...");

        recyclerView = itemView.findViewById(R.id.point_recyclerView);
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration(context, RecyclerView.VERTICAL, 1, StatusBarUtil.dip2px(context, 12));
        simpleItemDecoration.setDrawable(new ColorDrawable(Color.parseColor("#d9d9d9")));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(simpleItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty; bind and refreshCategoryBooks later swap in the list's items.
        bookAdapter = new ListRecycleViewAdapter(context, new ArrayList<>(), new Size(0, 0), false);
        bookAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(bookAdapter);

        this.type = type;


        // Hidden until bind receives a RecommendBookList.
        itemView.setVisibility(View.GONE);

        adContainer = itemView.findViewById(R.id.block_ad);
        // Stays hidden until an ad view is actually added in onAdReady.
        adContainer.setVisibility(View.GONE);


        titleImage = itemView.findViewById(R.id.category_title_img);
        titleText = itemView.findViewById(R.id.category_title_txt);

        titleImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);

        TextPaint tp = titleText.getPaint();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);//FILL_AND_STROKE 可以实现加粗效果
        tp.setStrokeWidth(0.7f);


        progressBar=itemView.findViewById(R.id.pb2);
        progressBar.setVisibility(View.GONE);

        refreshButton=itemView.findViewById(R.id.category_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a refresh is in flight, so repeated taps do not start parallel
                // fetch loops.
                if(loading){
                    return;
                }
                DataMap map = DataMap.create().putString("category", pointBean.getTitle());
                StatsAgent.onEvent(CategoryListViewHolder.this.context, "click_changebutton", map);

                // Each tap gets a fresh budget of fetch attempts; the spinner replaces the button
                // until the loop ends.
                retryCount=0;
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);

                refreshCategoryBooks();
            }
        });

    }

    /**
     * Ad view shown in this block; handed back to the cache on recycle and cleared when the ad is
     * closed.
     */
    private PointAdViewCache.CacheEntry currentAd;
    private FrameLayout adContainer;

    private void fillAdView(@NonNull View itemView, FrameLayout adContainer, int position) {
        DebugLogUtil.debug(TAG, "fillADView " + position + pointBean.getAdTemplate().getBackgroundPath());
        // Captured so the callback can tell whether the container is still bound to the list that
        // made the request, even if pointBean has changed since.
        final RecommendBookList requested = pointBean;

        // Ads are cached per position id, background path and template, the same key that
        // removeViewCache and addViewCache use below.
        PointAdViewCache.getInstance().getAdView(context, "YOUR_AD_POSITION_ID", pointBean.getAdTemplate().getBackgroundPath(), pointBean.getAdTemplate(), new PointAdViewCache.ViewCacheCallback() {
            @Override
            public void onAdReady(PointAdViewCache.CacheEntry cacheEntry) {
                // Null means the holder was recycled before the ad arrived.
                if (pointBean == null) {
                    return;
                }

                // The container's tag is set in bind and cleared on recycle, so a late reply for
                // an earlier list is dropped here.
                boolean isBind = isViewBoundTo(adContainer, requested);
                DebugLogUtil.debug(TAG, "onLoadSuccess isBind:" + isBind + ", isEmpty: ");

                if (isBind) {
                    if (cacheEntry != null && cacheEntry.getAdView() != null) {
                        DebugLogUtil.debug(TAG, "onLoadSuccess success");
                        currentAd = cacheEntry;
                        // A View can have only one parent; a cached view may still sit in another
                        // container, and addView would throw if it were not detached first.
                        removeFromParent(cacheEntry.getAdView());
                        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        adContainer.addView(cacheEntry.getAdView(), layoutParams);
                        adContainer.setVisibility(View.VISIBLE);
                    } else {
                        DebugLogUtil.debug(TAG, "onLoadSuccess loadfailed:");
                    }

                }
            }

            @Override
            public void onAdClose() {
                DebugLogUtil.debug(TAG, "onAdClosed");
                adContainer.setVisibility(View.GONE);

                // Dropping the cache entry keeps the closed ad from being handed out again, and
                // clearing currentAd stops onViewRecycled from putting it back.
                PointAdViewCache.getInstance().removeViewCache("YOUR_AD_POSITION_ID", pointBean.getAdTemplate().getBackgroundPath(), pointBean.getAdTemplate());
                currentAd = null;
            }

        });
    }

    /**
     * Fetch attempts made since the last tap on refresh; capped by refreshCategoryBooks.
     */
    int retryCount=0;

    /**
     * True from a refresh tap until refreshCategoryBooks or requestRecommendData brings the button
     * back.
     */
    boolean loading=false;

    // Drops books whose names are already in the shared recommend pool.
    final List<RecommendBookInfo> removeDuplicateBooks(List<RecommendBookInfo> newBooks) {
        List<RecommendBookInfo> duplicateList = new ArrayList();
        for (RecommendBookInfo a : newBooks) {
            for (RecommendBookInfo b : RecommentFragment1.recommendBooks) {
                // Matching is by book name only. The input list itself is edited and returned, and
                // a book matching several pool entries is listed more than once, which removeAll
                // handles since it removes every occurrence.
                if (b.getBookName().equals(a.getBookName())) {
                    duplicateList.add(a);
                }
            }

        }

        newBooks.removeAll(duplicateList);
        return newBooks;
    }

    private void requestRecommendData() {
        // A fetch is made only when the config lists more than one recommend block; otherwise the
        // loop ends here and the button returns without a toast.
        if (ConfigDataHelper.getConfig().getRecommendBlocks().size() > 1) {

            DataMap map = DataMap.create().putString("position", "key_point");
            StatsAgent.onEvent(context, "request_recommend", map);

            // The callback carries this holder and the map, which BooksLoadedTask reuses for its
            // resp_recommend event.
            RecommendManager.getInstance().loadRecommendBooks(MyApplication.getInstance().getApplicationContext(), 1, 15, new RecommendLoadCallback(this, map));
        } else {
            loading = false;
            progressBar.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
        }


    }


    // True when the view is still tagged with the given list.
    private boolean isViewBoundTo(View view, RecommendBookList object) {
        // Compares by reference, so an equal but different list object counts as unbound, and a
        // null list never matches.
        Object bindObject = view.getTag();
        if (object != null && bindObject == object) {
            return true;
        }
        return false;
    }

    /**
     * Refills the block from the shared pool with as many same-category books as the list now
     * shows. Called from the refresh tap and again after every fetch through BooksLoadedTask.
     */
    final void refreshCategoryBooks() {
        DebugLogUtil.debug(TAG, "refreshCategoryBookData ");
        List<RecommendBookInfo> resultArray = new ArrayList();
        List<RecommendBookInfo> pointBooks = pointBean.getAllBooks();

        // The target is the current row count, so a refresh keeps the block the same length; with
        // an empty adapter the target is zero and the refresh branch runs with no books.
        int displayCount = bookAdapter.getItemCount();

        DebugLogUtil.debug(TAG, "getCategoryRecommendDataFromNet" + pointBean);

        for (int i = 0; i < RecommentFragment1.recommendBooks.size(); i++) {
            RecommendBookInfo bookInfo = RecommentFragment1.recommendBooks.get(i);
            // Stops scanning once the target is reached, so pool order decides which books are
            // picked.
            if (resultArray.size() < displayCount) {
                String bookCategoryName = bookInfo.getCategoryName();
                // Exact match of the book's category name with the block title. Example: title 都市,
                // target 6, pool holds 4 such books, so only 4 are collected and a fetch follows.
                if (bookCategoryName.equals(pointBean.getTitle())) {
                    // Tags the book with the block it is shown in; FeedStreamViewHolder reports
                    // this as the exposure category.
                    bookInfo.setServiceCategory(pointBean.getTitle());
                    resultArray.add(bookInfo);
                }
            } else {
                break;
            }
        }


        if (resultArray.size() < displayCount) {
            // Not enough books in the pool: fetch more, giving up after five attempts.
            if (retryCount < 5) {
                // Trace: the tap sets retryCount to 0, short passes fetch at counts 0 to 4, and
                // the sixth short pass lands in the else branch, so one tap makes at most five
                // fetches.
                requestRecommendData();
                retryCount++;
            } else {
                // The message depends on connectivity: one asks to retry later, the other to check
                // network settings.
                if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
                    Toast.makeText(context, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "网络未连接,请检查网络设置", Toast.LENGTH_SHORT).show();
                }

                loading=false;
                progressBar.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }


        } else {

            RecommendDataManager.refreshRecommendBooks(context, resultArray, pointBooks);

            // Removing the chosen books from the pool keeps the next refresh, of this or another
            // block, from picking them again.
            RecommentFragment1.recommendBooks.removeAll(resultArray);

            DebugLogUtil.debug(TAG, "getCategoryRecommendDataFromNet.." + pointBean.getTitle() + "size=" + resultArray.size());
            // insertAds gets the chosen books, then the adapter is reset from the list's extra and
            // main items, the same pair bind uses.
            pointBean.insertAds(resultArray);
            bookAdapter.setPendingItems(pointBean.getExtraItems());
            bookAdapter.replaceAll(pointBean.getMainItems());

            loading=false;
            progressBar.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
        }


    }

    private static void removeFromParent(View view) {
        // Detaches only when the view really is a child of its parent; a view without a parent is
        // left as is.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null && parent.indexOfChild(view) != -1) {
            parent.removeView(view);
        }
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();

    }

    /**
     * Known category titles get a fixed title image, matched exactly, including the two leading
     * spaces of one title. Any other title falls back to the tab name as bold text; if that is
     * empty too, the image view stays visible with whatever drawable it already held.
     */
    private void updateTitle(RecommendBookList category) {
        titleImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);


        if (category.getTitle().equals("现代言情")) {
            titleImage.setImageResource(R.drawable.title_xiandaiyanqing);
        } else if (category.getTitle().equals("古代言情")) {
            titleImage.setImageResource(R.drawable.title_gudaiyanqing);
        } else if (category.getTitle().equals("都市")) {
            titleImage.setImageResource(R.drawable.title_dushi);
        } else if (category.getTitle().equals("玄幻")) {
            titleImage.setImageResource(R.drawable.title_xuanhuan);
        } else if (category.getTitle().equals("重磅推荐")) {
            titleImage.setImageResource(R.drawable.title_rec);
        } else if (category.getTitle().equals("  精品小说")) {
            titleImage.setImageResource(R.drawable.title_chengrenzhuanqu);
        } else if (!TextUtils.isEmpty(category.getTabName())) {
            titleImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(category.getTabName());
        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();

    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        DebugLogUtil.debug(TAG, "onViewRecycled...");

        // Clearing the tag makes a pending onAdReady see the container as unbound, so a late ad is
        // not attached to the reused view.
        adContainer.setTag(null);
        adContainer.removeAllViews();

        // The shown ad goes back to the cache under this list's key, ready for a later bind with
        // the same template.
        if (currentAd != null && pointBean.getAdTemplate() != null) {
            PointAdViewCache.getInstance().addViewCache("YOUR_AD_POSITION_ID", pointBean.getAdTemplate().getBackgroundPath(), pointBean.getAdTemplate(), currentAd);

        }
        currentAd = null;

        bookAdapter.replaceAll(new ArrayList<>());
        // Nulled last because the lines above still read its template.
        pointBean = null;
    }


    @Override
    public void bind(Object data, int pos) {
        super.bind(data, pos);
        DebugLogUtil.debug(TAG, "setBean...");
        if (data instanceof RecommendBookList) {
            pointBean = (RecommendBookList) data;

            // Tagged before the ad is requested, since onAdReady checks this tag against the list
            // that asked.
            adContainer.setTag(pointBean);
            adContainer.removeAllViews();

            if (pointBean.getAdTemplate() != null) {
                fillAdView(itemView, adContainer, pos);
            }

            DebugLogUtil.debug(TAG, "setBean... newsBean instanceof PointContentBean" + pointBean.getMainItems().size());
            updateTitle(pointBean);

            // Extra items are set as pending before the main items replace the list, the same
            // order used after a refresh.
            bookAdapter.setPendingItems(pointBean.getExtraItems());
            bookAdapter.replaceAll(pointBean.getMainItems());

            pointBean.setAdEnabled(false);
            itemView.setVisibility(View.VISIBLE);


        } else {
            // Data of any other type hides the whole block.
            itemView.setVisibility(View.GONE);
        }

        firstBind = false;
    }


}
