package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemBaseViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.ComBoxDownload;

import java.util.List;

/**
 * The common part of the Baidu content cards: title, author line and the item's images, bound
 * from the CpuNativeCardItem (initWidgetWithData); the subclasses place the images.
 */
public abstract class AbsCpuViewHolder extends CardsItemBaseViewHolder {

    protected final TextView titleView;
    protected final View mCommonBoxView;
    protected final ComBoxDownload mComBoxDownload;
    protected List<String> imageList;
    protected List<String> smallImageList;

    public AbsCpuViewHolder(Context context, View root, BitmapDisplayManager imageLoader, boolean darkMode, SmartInfoPage page) {
        super(context, root, imageLoader, darkMode, page);
        titleView = root.findViewById(R.id.tvTitle);
        mTitleTextView = titleView;
        mCommonBoxView = mComBoxView;
        mComBoxDownload = root.findViewById(R.id.comBoxDownload);
    }

    @Override
    protected void addImageViews(List<BitmapDisplayView> imageViews) {
    }

    public void initWidgetWithData(CpuNativeCardItem news, int position) {
        if (titleView != null) {
            titleView.setText(news.getTitle());
        }
        imageList = news.getImageUrls();
        smallImageList = news.getSmallImageUrls();
        fillComBoxView(news);
    }

    @Override
    public void setNewsBean(NewsCardItem newsCardItem, int position) {
        super.setNewsBean(newsCardItem, position);
        initWidgetWithData((CpuNativeCardItem) newsCardItem, position);
    }

    @Override
    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }
}
