/*
 * Placeholder card that borrows a cached entry view and places it in a FrameLayout root.
 * setNewsBean casts the item to NewsEntry, gives it a content position id from the channel if it
 * has none, and fetches an IEntryElement from the page's entry-element cache. It moves that
 * element's view into the root, reports exposure, and then asks the cache to preload for the
 * channel position and content id. onViewRecycled empties the root, stamps the entry's recycle
 * time and returns the element to the cache. setInfoStreamChannelBean and setAdapter must run
 * before setNewsBean, because both values are used there.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoWidgetParams;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.IEntryElement;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsEntry;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.ViewUtils;

import java.util.List;

public class CardsItemEntryPlaceHolder extends CardsItemBaseViewHolder {
    private static final String TAG = "CardsItemEntryPlaceHolder";
    private FrameLayout mRootView;
    private NewsEntry mNewsEntry;
    @Nullable
    private IEntryElement mIEntryElement;//入口元素
    /**
     * Copied from the params in setViewTextSize; it can be -1 and is passed to relayoutViews
     * unchanged.
     */
    private int mTitleTextSize;//标题大小

    public CardsItemEntryPlaceHolder(Context context, View itemView, BitmapDisplayManager bitmapDisplayManager, boolean darkMode, SmartInfoPage smartInfoPage) {
        super(context, itemView, bitmapDisplayManager, darkMode, smartInfoPage);
        mType = RecyclerViewBaseAdapter.ITEM_TYPE_ENTRY_PLACE;
        mRootView = itemView.findViewById(R.id.entry_place);
    }

    @Override
    protected boolean supportLabel() {
        // Returning false makes the base constructor skip the box lookups, so label and avatar
        // handling never runs for this card.
        return false;
    }

    /**
     * No images are registered, because the entry element draws its own content.
     */
    @Override
    protected void addImageViews(List<BitmapDisplayView> imageViews) {

    }


    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        DebugLogUtil.d(TAG, "CardsItemEntryPlaceHolder onViewRecycled");
        // Removing all views detaches the element's view from this root before the element goes
        // back to the cache.
        mRootView.setVisibility(View.GONE);
        mRootView.removeAllViews();
        // Recorded with elapsedRealtime, the clock counting from boot.
        mNewsEntry.setRecycledTime(SystemClock.elapsedRealtime()); //回收时记录回收时间点
        if (mIEntryElement != null) {
            //回收入口View
            mSmartInfoPage.getEntryElementCache().recycleEntryElement(mNewsEntry, mIEntryElement);
        }
    }

    @Override
    public void setNewsBean(NewsCardItem newsCardItem, int position) {
        NewsEntry newsEntry = (NewsEntry) newsCardItem;
        mNewsEntry = newsEntry;
        // Zero means unassigned; the id is given once, so rebinding the same entry keeps it.
        if (newsEntry.getContentPosId() == 0) {
            long contentID = mMultiChannel.getNextTTContentId();
            newsEntry.setContentPosId(contentID);
        }
        DebugLogUtil.d(TAG, "CardsItemEntryPlaceHolder setNewsBean " + newsEntry);

        IEntryElement iEntryElement = mSmartInfoPage.getEntryElementCache().getEntryElement(newsEntry);
        mIEntryElement = iEntryElement;
        // Content is shown only when the cache returns an element with a non-null getElement();
        // otherwise a debug toast is the only result.
        if (iEntryElement != null && iEntryElement.getElement() != null) {
            //非回收状态
            mNewsEntry.setRecycledTime(0L);
            View view = iEntryElement.getView();
            // A view can have only one parent, and addView throws if the child is still attached
            // elsewhere, so it is detached first.
            ViewUtils.removeFromParent(view);
            mRootView.setVisibility(View.VISIBLE);
            mRootView.removeAllViews();
            int expectHeight = iEntryElement.getExpectHeight(mContext);
            // Width fills the root, and the height is whatever the element asks for in this
            // context.
            mRootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expectHeight));
            RecyclerViewAdapter adapter = this.getAdapter();
            // Counts as foreground only when the card view is both resumed and in the foreground.
            boolean isForeground = adapter.getAbsCardView().isResume() && adapter.getAbsCardView().isForeground();
            InfoStreamStatisticsPolicy.infosCardItemExposureStatistics(mContext, mMultiChannel, "1.29.2", mMultiChannel.getPositionId(),
                    mMultiChannel.getId(), -1, newsEntry.getCpKey(), "", 5, mMultiChannel.getListADPlaceId(),
                    String.valueOf(newsEntry.getDisplay()), isForeground, newsEntry.getUseScene());
            iEntryElement.reportShow();
            iEntryElement.relayoutViews(mContext, itemView, view, mTitleTextSize);
        }else  {
            if (DebugLogUtil.isLogcatEnable()) {
                Toast.makeText(mContext, "没有入口填充", Toast.LENGTH_LONG).show();
            }
        }
        // Runs on every bind, whether or not an element was found.
        mSmartInfoPage.getEntryElementCache().preload(mContext, mMultiChannel.getPositionId(), newsEntry.getContentPosId());
    }


    @Override
    public void setViewTextSize(SmartInfoWidgetParams mParams) {
        super.setViewTextSize(mParams);
        // Stored after the base class has applied the size to any title view.
        mTitleTextSize = mParams.getTextSizeTitle();
    }

    @Override
    public void setTitleColor(int title) {
    }
}
