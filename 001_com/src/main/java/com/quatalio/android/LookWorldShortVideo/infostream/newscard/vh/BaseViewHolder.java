/*
 * Base holder for feed items. It stores the bound item and position, the page config and an
 * optional event listener. Clicks on the item view become item-click events. The notify helpers do
 * nothing when no listener is set; the favorite helper then runs its callback itself. The final
 * onViewRecycled() calls the subclass hook with the bound item and then resets the holder.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.BaseMultiItemAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.MultiItemAdapter;

public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Adds the instance hash so logs from different holders of the same class can be told apart.
     */
    protected final String TAG = getClass().getSimpleName() + "-" + Integer.toHexString(hashCode());
    private final Context mContext;
    protected final int mItemViewType;
    /**
     * Null before the first bind and after onViewRecycled().
     */
    protected NewsCardItem mBaseNews;
    protected int mPosition;
    @NonNull
    protected final SmartInfoPage mSmartInfoPage;
    @Nullable
    protected BaseMultiItemAdapter.OnRvItemEventListener mOnRvItemEventListener;
    @Nullable
    protected MultiItemAdapter mMultiItemAdapter;

    public BaseViewHolder(@NonNull View itemView, int viewType, @NonNull SmartInfoPage smartInfoPage, MultiChannel channel) {
        super(itemView);
        this.mContext = itemView.getContext();
        this.mItemViewType = viewType;
        this.mSmartInfoPage = smartInfoPage;
        // Every holder handles its own item view taps through onClick; subclasses may replace or
        // clear this.
        itemView.setOnClickListener(this);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获取当前Item绑定的数据
     */
    @Nullable
    protected final NewsCardItem getCurBaseNews() {
        return mBaseNews;
    }

    protected final int getImageCornerRadius() {
        // The corner radius comes from the page's widget params, so all holders on one page share
        // it.
        return mSmartInfoPage.getSmartInfoWidgetParams().getImageCornerRadius();
    }

    //通知Item视图Click事件
    protected final void notifyItemClick(boolean byAd) {
        if (mOnRvItemEventListener != null) {
            // byAd is true for clicks that come from ad callbacks and false for plain item view
            // taps.
            mOnRvItemEventListener.onItemClick(byAd, this.itemView, mBaseNews, mPosition, mItemViewType);
        }
    }

    //通知Item视图Exposure事件
    protected final void notifyItemExposure() {
        if (mOnRvItemEventListener != null) {
            mOnRvItemEventListener.onItemExposure(this.itemView, mBaseNews, mPosition, mItemViewType);
        }
    }

    /**
     * 通知收藏事件
     *
     * @param toFav    true:收藏；false:取消收藏
     * @param callBack 收藏操作回调
     */
    protected final void notifyClickFavorite(boolean toFav, Runnable callBack) {
        if (mOnRvItemEventListener != null) {
            mOnRvItemEventListener.onClickFavorite(this.itemView, mBaseNews, toFav, callBack);
        } else if (callBack != null) {
            callBack.run();
        }
    }

    public void onBindViewHolder(NewsCardItem newsCardItem, int position) {
        // Subclasses call this first, since their code reads mBaseNews and mPosition through these
        // fields.
        this.mBaseNews = newsCardItem;
        this.mPosition = position;
    }

    @Override
    public void onClick(View v) {
        if (v == this.itemView) {
            notifyItemClick(false);
        }
    }

    public final void onViewRecycled() {
        // The hook gets the item before the fields are reset, so subclasses can still detach from
        // it.
        onViewRecycled(mBaseNews, mPosition);
        mBaseNews = null;
        mPosition = 0;
    }

    /**
     * Empty by default; subclasses override it to release listeners, ad views or image loads.
     */
    protected void onViewRecycled(@Nullable NewsCardItem newsBaseBean, int position) {
    }

    public void setOnRvItemEventListener(BaseMultiItemAdapter.OnRvItemEventListener onRvItemEventListener) {
        this.mOnRvItemEventListener = onRvItemEventListener;
    }
}
