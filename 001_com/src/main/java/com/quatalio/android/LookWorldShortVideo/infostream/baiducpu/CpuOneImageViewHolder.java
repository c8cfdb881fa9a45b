/*
 * Binds a card that shows one image beside the base card content from AbsCpuViewHolder. The
 * constructor fixes the image view's size from the left-title/right-image dimensions and applies
 * the base corner radius. addImageViews appends this view to the list the base class collects, and
 * initWidgetWithData sets its path before calling setImageViews. Ads show the first of their full
 * image URLs; other items show the first of their small image URLs.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.content.Context;
import android.view.View;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemImageView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

import java.util.List;

/**
 * 带1图的卡片
 */
public class CpuOneImageViewHolder extends AbsCpuViewHolder {

    private final CardsItemImageView mImageView;

    public CpuOneImageViewHolder(Context context, View root, BitmapDisplayManager imageLoader,
                                 boolean isReadDayMode, SmartInfoPage page) {
        super(context, root, imageLoader, isReadDayMode, page);

        mImageView = (CardsItemImageView) root.findViewById(R.id.image_cc);
        mImageView.setFixdWidth(context.getResources()
                .getDimensionPixelSize(R.dimen.smart_info_card_item_leftTitle_rightImage_image_width));
        mImageView.setFixdHeight(context.getResources()
                .getDimensionPixelSize(R.dimen.smart_info_card_item_leftTitle_rightImage_image_height));
        mImageView.setCornerRadius(mImageCornerRadius);
    }

    @Override
    protected void addImageViews(List<BitmapDisplayView> list) {
        // Calling super first keeps the base class's image views ahead of this one in the list.
        super.addImageViews(list);
        list.add(mImageView);
    }

    @Override
    public void initWidgetWithData(CpuNativeCardItem news, int position) {
        super.initWidgetWithData(news, position);
        String img;
        if (news.isAd()) {
            img = CommonUtils.getListIndex(news.getImageUrls(), 0);
        } else {
            img = CommonUtils.getListIndex(news.getSmallImageUrls(), 0);
        }

        // Set for every bind before setImageViews, so a recycled holder gets the current item's
        // path.
        mImageView.setImagePath(img);
        setImageViews();
    }

    @Override
    public int getType() {
        return RecyclerViewBaseAdapter.ITEM_TYPE_CPU_ONE_IMAGE;
    }
}
