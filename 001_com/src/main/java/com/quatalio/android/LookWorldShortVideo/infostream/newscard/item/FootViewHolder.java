/*
 * Binds the list footer, whose item view is itself a BottomLoadingView, and passes a loading
 * status to it. The status comes either from the bound item or directly from a caller. The footer
 * has no images, title or label.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.view.View;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.bean.BottomBean;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.BottomLoadingView;

import java.util.List;

public class FootViewHolder extends CardsItemBaseViewHolder {
    private final BottomLoadingView mLoadingView;

    public FootViewHolder(Context mContext, View mItemView, BitmapDisplayManager mBitmapManager, boolean mDarkMode, SmartInfoPage page) {
        super(mContext, mItemView, mBitmapManager,mDarkMode,page);
        // The item view must be a BottomLoadingView, or this cast throws ClassCastException.
        mLoadingView = (BottomLoadingView) mItemView;
        mLoadingView.setDarkMode(mDarkMode);
    }

    @Override
    protected void addImageViews(List<BitmapDisplayView> images) {

    }

    @Override
    public void setTitleColor(int color) {

    }

    @Override
    public void setNewsBean(NewsCardItem newsBean, int dividerPosition) {
        super.setNewsBean(newsBean, dividerPosition);
        updateState(newsBean);
    }

    public void updateState(NewsCardItem item){
        // Any item that is not a BottomBean, including null, since instanceof is false for null,
        // leaves the status at 0.
        int status = 0;
        if(item instanceof BottomBean){
            status = ((BottomBean)item).getState();
        }
        if(mLoadingView != null) {
            mLoadingView.updateState(status);
        }
    }

    /**
     * This overload lets a caller change the footer's state without binding a new item.
     */
    public void updateState(int status){
        if(mLoadingView != null) {
            mLoadingView.updateState(status);
        }
    }


    @Override
    protected boolean supportLabel() {
        return false;
    }
}
