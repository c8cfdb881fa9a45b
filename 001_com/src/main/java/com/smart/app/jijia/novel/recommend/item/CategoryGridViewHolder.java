/*
 * Renders one recommendation category as a titled three-column grid of books, with an optional
 * point ad, a refresh button and, for one category, a lock overlay removed by watching a reward
 * video. bind stores the RecommendBookList, tags the ad container with it, starts the ad load,
 * sets the title and fills the inner GridRecycleViewAdapter. A refresh takes matching books from
 * the shared RecommentFragment1.recommendBooks pool; when too few are there it asks
 * RecommendManager for more through RecommendDataCallback and FilterRecommendTask, which add the
 * new books on the main thread and call refreshCategoryBooks again, with at most six requests per
 * tap.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.ad.AdViewModel;
import com.smart.app.jijia.novel.ad.PointAdViewCache;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.data.RecommendDataManager;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.entity.RecommendBookList;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.utils.NetworkUtil2;
import com.smart.app.jijia.novel.recommend.RecommentFragment1;
import com.smart.app.jijia.novel.recommend.adapter.GridRecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridViewHolder extends BaseViewHolder {
    /**
     * Replaced on every refresh by the list stored under "unlock_books7"; books whose id is in it
     * are left out of this category's own matches.
     */
    public static List<RecommendBookInfo> unlockedBooks = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecommendBookList categoryItem;
    private PointAdViewCache.CacheEntry pointAdView;
    private FrameLayout adContainer;
    private ImageView titleImage;
    private TextView refreshButton;
    private ProgressBar progressBar;
    private GridRecycleViewAdapter bookAdapter;
    private boolean initialBind = true;
    private List<Object> items = new ArrayList<>();
    private TextView titleText;
    private LinearLayout lockLayout;//vip解锁提示
    /**
     * Set in onRewarded and read in onAdClosed to choose which toast to show.
     */
    private boolean rewarded = false;
    private TextView unlockButton;
    private Gson gson = new Gson();
    /**
     * Number of network requests made during the current refresh; reset on each tap and capped at
     * six.
     */
    int refreshCount = 0;
    /**
     * True from a refresh tap until the grid is refilled or the refresh gives up; taps in between
     * are ignored and updateTitle keeps the button hidden.
     */
    boolean refreshing = false;


    public CategoryGridViewHolder(Context context, @NonNull View itemView, int type) {
        super(context, itemView);
        DebugLogUtil.debug("CategoryGridViewHolder", "RecommendPointViewHolder...");
        recyclerView = itemView.findViewById(R.id.point_recyclerView);
        //拦截精品解锁区域的点击事件
        lockLayout = itemView.findViewById(R.id.lock);
        // Returning true consumes every touch, so the grid under the overlay cannot be tapped
        // while it is shown.
        lockLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        List<Object> innerValues = new ArrayList<>();
        // Starts empty; bind fills it from the category's items.
        bookAdapter = new GridRecycleViewAdapter(context, innerValues, new Size(0, 0), false);
        bookAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(bookAdapter);
        this.type = type;
        itemView.setVisibility(View.GONE);
        adContainer = itemView.findViewById(R.id.block_ad);
        adContainer.setVisibility(View.GONE);
        titleImage = itemView.findViewById(R.id.category_title_img);
        titleText = itemView.findViewById(R.id.category_title_txt);
        titleImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        TextPaint paint = titleText.getPaint();
        // Filling and stroking with a 0.7 px stroke makes the title text look heavier than plain
        // fill.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0.7f);
        progressBar = itemView.findViewById(R.id.pb2);
        progressBar.setVisibility(View.GONE);
        refreshButton = itemView.findViewById(R.id.category_refresh);
        unlockButton = itemView.findViewById(R.id.lock_button);


        // Read once when the holder is built and used both for the stats event and for showing the
        // reward ad.
        String rewardId = ConfigDataHelper.getConfig().getAdPlacementId();

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataMap dataMap = DataMap.create().putString("reward_ad_id", rewardId).putString("ad_use", "show").putString("enter", "category_special");
                // Casts context to Activity, so this holder must be created with an Activity
                // context.
                StatsAgent.onEvent((Activity) context, "load_reward", dataMap);
                StatsAgent.onEvent(context, "click_jingpin_unlock");
                AdViewModel.showRewardAd((Activity) context, rewardId, new AdViewModel.AdInteractionListener() {
                    @Override
                    public void onADExposure() {

                    }

                    @Override
                    public void onRewarded() {
                        rewarded = true;
                        Toast.makeText(context, "激励视频奖励成功", Toast.LENGTH_SHORT).show();
                        // updateTitle shows the lock again only when this stored time is not
                        // today, so one unlock lasts until the day ends.
                        PreferenceUtil.applyLong("last_unlock_novel", System.currentTimeMillis());
                        // INVISIBLE rather than GONE keeps the space the overlay occupied.
                        lockLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAdClosed() {
                        if (rewarded) {
                            Toast.makeText(context, "专区解锁成功", Toast.LENGTH_SHORT).show();
                            StatsAgent.onEvent(context, "novel_block_unlock_success");
                        } else {
                            Toast.makeText(context, "专区解锁失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshing) return;
                DataMap dataMap = DataMap.create().putString("category", categoryItem.getTitle());
                StatsAgent.onEvent(context, "click_changebutton", dataMap);
                // Each tap gets a fresh budget of six requests.
                refreshCount = 0;
                refreshing = true;
                progressBar.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                refreshCategoryBooks();
                DebugLogUtil.debug("CategoryGridViewHolder", "RecommendPointViewHolder..." + categoryItem.getTabName());
            }
        });

    }

    /**
     * Picks a title image by exact title match. The lock overlay is hidden first and shown again
     * only for the "精品小说" title. Any other title falls back to showing the tab name as text when
     * it is not empty; otherwise the image view stays visible with whatever it showed before.
     */
    private void updateTitle(RecommendBookList category) {
        titleImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        lockLayout.setVisibility(View.GONE);
        refreshButton.setVisibility(refreshing ? View.GONE : View.VISIBLE);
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
        } else if (category.getTitle().equals("精品小说")) {
            titleImage.setImageResource(R.drawable.title_chengrenzhuanqu);
            // This category never offers refresh, even while a refresh is running elsewhere.
            refreshButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);


            long lastTime = PreferenceUtil.getLong("last_unlock_novel", 0L);
            // A stored value of 0 means the category was never unlocked.
            if (lastTime == 0 || !DateUtils.isToday(lastTime)) {//过了一天再次显示解锁提示
                lockLayout.setVisibility(View.VISIBLE);
            }

        } else {
            if (!TextUtils.isEmpty(category.getTabName())) {
                titleImage.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(category.getTabName());
            }
        }
    }

    /**
     * Requests a point ad for the category's ad template and places it in adContainer when it
     * arrives. requested captures the category this load was made for, so a late result is checked
     * against it rather than against whatever the holder is bound to by then.
     */
    private void loadPointAd(View parent, FrameLayout adContainer, int position) {
        DebugLogUtil.debug("CategoryGridViewHolder", "fillADView " + position + categoryItem.getAdTemplate().getBackgroundPath());
        final RecommendBookList requested = categoryItem;
        PointAdViewCache.getInstance().getAdView(context, "YOUR_AD_POSITION_ID", categoryItem.getAdTemplate().getBackgroundPath(), categoryItem.getAdTemplate(),
                new PointAdViewCache.ViewCacheCallback() {
                    @Override
                    public void onAdClose() {
                        DebugLogUtil.debug("CategoryGridViewHolder", "onAdClosed");
                        // Closing hides the container and drops the cache entry so the closed ad
                        // is not shown again.
                        adContainer.setVisibility(View.GONE);
                        PointAdViewCache.getInstance().removeViewCache("YOUR_AD_POSITION_ID", categoryItem.getAdTemplate().getBackgroundPath(), categoryItem.getAdTemplate());
                        pointAdView = null;
                    }

                    @Override
                    public void onAdReady(PointAdViewCache.CacheEntry cache) {

                        // A recycled holder has a null categoryItem, so the result is ignored.
                        if (categoryItem == null) return;
                        // Identity match against the tag set in bind; false if the holder was
                        // rebound or recycled.
                        boolean isBind = isViewBoundTo(adContainer, requested);
                        DebugLogUtil.debug("CategoryGridViewHolder", "onLoadSuccess isBind:" + isBind + ", isEmpty: ");
                        if (isBind) {
                            {
                                if (cache == null || cache.getAdView() == null) {
                                    DebugLogUtil.debug("CategoryGridViewHolder", "onLoadSuccess loadfailed:");
                                } else {
                                    DebugLogUtil.debug("CategoryGridViewHolder", "onLoadSuccess success");
                                    pointAdView = cache;
                                    // The view may still belong to another container from an
                                    // earlier holder, and a View can have only one parent.
                                    removeFromParent(cache.getAdView());
                                    adContainer.addView(cache.getAdView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                    adContainer.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }
                });
    }


    /**
     * Removes from dstBooks, in place, each book whose name equals the name of any book already in
     * the shared pool, and returns that same list. Example: dst [A, B] with pool [B, C] becomes
     * [A]; matching is by book name, not id.
     */
    final List<RecommendBookInfo> filterOutExisting(List<RecommendBookInfo> dstBooks) {
        ArrayList<RecommendBookInfo> existBooks = new ArrayList<>();
        for (RecommendBookInfo exist : dstBooks) {
            for (RecommendBookInfo item : RecommentFragment1.recommendBooks) {
                if (item.getBookName().equals(exist.getBookName())) {
                    existBooks.add(exist);
                }
            }
        }
        dstBooks.removeAll(existBooks);
        return dstBooks;
    }

    /**
     * When there are not enough categories, no request is made and the refresh state is ended
     * here.
     */
    private void requestRecommendData() {
        //因为推荐列表有两个以上的分类时，才开始请求数据
        if (ConfigDataHelper.getConfig().getRecommendBlocks().size() > 1) {
            DataMap dataMap = DataMap.create().putString("position", "key_point");
            StatsAgent.onEvent(context, "request_recommend", dataMap);
            // Asks for page 1 with 15 books; the callback keeps this holder and the stats map so
            // the response event carries the same position.
            RecommendManager.getInstance().loadRecommendBooks(MyApplication.getInstance().getApplicationContext(), 1, 15, new RecommendDataCallback(this, dataMap));
        } else {
            refreshing = false;
            progressBar.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
        }
    }


    private boolean isViewBoundTo(View parent, RecommendBookList category) {
        Object tag = parent.getTag();
        return category != null && tag == category;
    }

    /**
     * Tries to fill the grid with as many books as it currently shows. Example: with 6 cells and
     * only 4 matching books in the pool, a request is sent and this method runs again when the
     * response arrives; after six such requests it stops and shows a toast chosen by whether the
     * network is up.
     */
    final void refreshCategoryBooks() {
        DebugLogUtil.debug("CategoryGridViewHolder", "refreshCategoryBookData ");
        List<RecommendBookInfo> categoryBookDatas = new ArrayList<RecommendBookInfo>();
        final List<RecommendBookInfo> infos = categoryItem.getAllBooks();
        //读取缓存的已解锁书籍列表
        String booksStr = PreferenceUtil.getString("unlock_books7", "");
        // The stored list may be missing or unreadable, in which case parsing yields null and the
        // empty list below is used.
        unlockedBooks = gson.fromJson(booksStr, new TypeToken<List<RecommendBookInfo>>() {
        }.getType());
        if (unlockedBooks == null) {
            unlockedBooks = new ArrayList<>();
        }

        // If the adapter currently has no items, needCount is 0, nothing is taken and the success
        // branch runs with an empty list.
        int needCount = bookAdapter.getItemCount();
        for (RecommendBookInfo book : RecommentFragment1.recommendBooks) {
            // Books of this category are skipped when their id is in unlockedBooks, but every
            // matching book gets the service category set, skipped or not.
            if (categoryBookDatas.size() < needCount && book.getCategoryName().equals(categoryItem.getTitle())) {

                boolean isUnlock = true;
                for (RecommendBookInfo unlockedBook : unlockedBooks) {
                    if (book.getBookId().equals(unlockedBook.getBookId())) {
                        isUnlock = false;
                        break;
                    }
                }
                if (isUnlock) {
                    categoryBookDatas.add(book);
                }
                book.setServiceCategory(categoryItem.getTitle());
            } else if (categoryBookDatas.size() < needCount && book.getCategoryName().equals("精品小说")) {
                categoryBookDatas.add(book);
            }
        }
        if (categoryBookDatas.size() < needCount) {
            DebugLogUtil.debug("CategoryGridViewHolder", "getCategoryRecommendDataFromNet..categoryBookDatas.size()" + categoryBookDatas.size());
            // refreshCount goes 0 to 5, so six requests are made before the seventh pass gives up.
            if (refreshCount < 6) {
                requestRecommendData();
                refreshCount++;
            } else {
                if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
                    Toast.makeText(context, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "网络未连接,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                refreshing = false;
                progressBar.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }
        } else {
            RecommendDataManager.refreshRecommendBooks(context, categoryBookDatas, infos);
            // Books taken here leave the shared pool so other categories do not show them too.
            RecommentFragment1.recommendBooks.removeAll(categoryBookDatas);
            categoryItem.insertAds(categoryBookDatas);
            // Extra items are staged as pending and the main items replace the grid's contents.
            bookAdapter.setPendingItems(categoryItem.getExtraItems());
            bookAdapter.replaceAll(categoryItem.getMainItems());
            refreshing = false;
            progressBar.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
            String text = categoryItem.getTabName();
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

            // For this tab the refresh time and the books just shown are stored; the next refresh
            // reads that list back into unlockedBooks.
            if (categoryItem.getTabName().equals("精品小说")) {
                Gson gson = new Gson();
                PreferenceUtil.applyLong("best_novel_refresh_time", System.currentTimeMillis());
                PreferenceUtil.applyString("unlock_books7", gson.toJson(categoryBookDatas));
            }
        }

    }


    private static void removeFromParent(View view) {
        ViewGroup vp = (ViewGroup) view.getParent();
        if (vp != null) {
            int index = vp.indexOfChild(view);
            if (index != -1) {
                vp.removeView(view);
            }
        }
    }


    @Override
    public void onViewAttached() {
        super.onViewAttached();
        DebugLogUtil.debug("CategoryGridViewHolder", "onViewAttachedToWindow..." + categoryItem.getTitle());
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        DebugLogUtil.debug("CategoryGridViewHolder", "onViewDetachedFromWindow..." + categoryItem.getTitle());
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        DebugLogUtil.debug("CategoryGridViewHolder", "onViewRecycled..." + categoryItem.getTitle());
        // Clearing the tag makes any pending onAdReady for this holder fail the bound check.
        adContainer.setTag(null);
        adContainer.removeAllViews();
        if (pointAdView != null && categoryItem.getAdTemplate() != null) {
            // Hands the shown ad entry back to PointAdViewCache under the same key, so a later
            // bind of this category can get it back.
            PointAdViewCache.getInstance().addViewCache("YOUR_AD_POSITION_ID", categoryItem.getAdTemplate().getBackgroundPath(), categoryItem.getAdTemplate(), pointAdView);
        }
        pointAdView = null;
        bookAdapter.replaceAll(new ArrayList<>());
        // Nulling the category makes a late ad result return early.
        categoryItem = null;
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        if (data instanceof RecommendBookList) {
            this.categoryItem = (RecommendBookList) data;
            DebugLogUtil.debug("CategoryGridViewHolder", "setBean..." + categoryItem.getTitle());

            // The tag must be set before loadPointAd so its result can be matched to this
            // category.
            adContainer.setTag(categoryItem);
            adContainer.removeAllViews();

            if (categoryItem.getAdTemplate() != null) {
                loadPointAd(itemView, adContainer, position);
            }

            updateTitle(categoryItem);
            bookAdapter.setPendingItems(categoryItem.getExtraItems());
            bookAdapter.replaceAll(categoryItem.getMainItems());
            categoryItem.setAdEnabled(false);

            // This category never shows the refresh button.
            if (categoryItem.getTitle().equals("重磅推荐")) {
                refreshButton.setVisibility(View.GONE);
            }

            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
        this.initialBind = false;
    }

    public void setItems(List<Object> items) {
        // The parameter is already a List, so this check is false only for null, which leaves the
        // current list in place.
        if (items instanceof List) {
            this.items = items;
        }
    }
}
