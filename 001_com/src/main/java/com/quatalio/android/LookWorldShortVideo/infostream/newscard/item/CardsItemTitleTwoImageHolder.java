/*
 * Binds a news card that shows a title above two images placed side by side. The constructor looks
 * up the views, tags the holder with the double-image item type, rounds the image corners, sets
 * the title font and then sizes both images once from the available child width. Each call to
 * setNewsBean then fills the title, the shared info row, both image paths and the read-state title
 * colour for one InfoStreamNewsBean. The two image views are handed to the base holder through
 * addImageViews.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FontCacheUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.DarkModeHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

import java.util.List;

public class CardsItemTitleTwoImageHolder extends CardsItemBaseViewHolder {

    private CardsItemImageView mFirstImage, mSecondImage;
    private final boolean mDarkMode;

    public CardsItemTitleTwoImageHolder(Context context, View itemView, BitmapDisplayManager bitmapManager, boolean darkMode, SmartInfoPage pageView) {
        super(context, itemView, bitmapManager,darkMode,pageView);
        mDarkMode = darkMode;
        // The image and title views must be looked up before initImages runs, because it reads and
        // rewrites their layout params.
        mFirstImage = (CardsItemImageView) itemView.findViewById(R.id.cards_item_title_twoImage_firstImage);
        mSecondImage = (CardsItemImageView) itemView.findViewById(R.id.cards_item_title_twoImage_secondImage);
        mTitleTextView = (TextView) itemView.findViewById(R.id.cards_item_title_twoImage_title);
        mType = RecyclerViewBaseAdapter.ITEM_TYPE_TITLE_DOUBLE_IMAGE;
        // The two calls pass the radius in complementary argument positions, so each corner
        // position is rounded on exactly one of the two images.
        mFirstImage.setCornerRadius(
                mImageCornerRadius,
                0,
                mImageCornerRadius,
                0);
        mSecondImage.setCornerRadius(
                0,
                mImageCornerRadius,
                0,
                mImageCornerRadius);
        FontCacheUtil.setTextAppearance(mTitleTextView, "fonts/Roboto-Light.ttf", context);
        initImages();
    }

    /**
     * 初始化图片大小
     */
    private void initImages() {
        // Each image gets half of the child width left after the gap between the images, so the
        // gap is counted once. For example, a child width of 700 and a gap of 10 give (700 - 10) /
        // 2 = 345 by integer division. The height is that width times the fixed factor: 345 *
        // 0.6308725 = 217.65, truncated to 217.
        RelativeLayout.LayoutParams firstImageLp = (RelativeLayout.LayoutParams) mFirstImage.getLayoutParams();
        firstImageLp.width = (mLayoutChildsWidth - mContext.getResources().getDimensionPixelOffset(R.dimen.smart_info_card_item_title_twoImage_marginInImage)) / 2;
        firstImageLp.height = (int) (firstImageLp.width * 0.6308725F);
        mFirstImage.setLayoutParams(firstImageLp);
        // The computed size is also stored on the image view itself, in addition to its layout
        // params.
        mFirstImage.setFixdHeight(firstImageLp.height);
        mFirstImage.setFixdWidth(firstImageLp.width);
        DebugLogUtil.d("Card_image","TitleTwoImage firstImage_height = " + " "+String .valueOf(firstImageLp.height  ));
        DebugLogUtil.d("Card_image","TitleTwoImage firstImage_width = " + " "+String .valueOf(firstImageLp.width  ));

        RelativeLayout.LayoutParams secondImageLp = (RelativeLayout.LayoutParams) mSecondImage.getLayoutParams();
        secondImageLp.width = (mLayoutChildsWidth - mContext.getResources().getDimensionPixelOffset(R.dimen.smart_info_card_item_title_twoImage_marginInImage)) / 2;
        // Both widths come from the same expression, so this height equals the first image's
        // height.
        secondImageLp.height = (int) (firstImageLp.width * 0.6308725F);
        // Aligning to the parent end pushes the second image to the far side, which leaves the gap
        // between the two images.
        secondImageLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        mSecondImage.setLayoutParams(secondImageLp);
        mSecondImage.setFixdHeight(secondImageLp.height);
        mSecondImage.setFixdWidth(secondImageLp.width);
        DebugLogUtil.d("Card_image","TitleTwoImage secondImage_height = " + " "+String .valueOf(firstImageLp.height  ));
        DebugLogUtil.d("Card_image","TitleTwoImage secondImage_width = " + " "+String .valueOf(firstImageLp.width  ));

    }

    @Override
    protected void addImageViews(List<BitmapDisplayView> images) {
        // The first image is added before the second.
        images.add(mFirstImage);
        images.add(mSecondImage);
    }

    @Override
    public void setNewsBean(NewsCardItem newsBean, int dividerPosition) {
        // The base binding runs first, and this holder then fills its own views.
        super.setNewsBean(newsBean, dividerPosition);
        // The item must be an InfoStreamNewsBean, or the cast throws ClassCastException.
        InfoStreamNewsBean infoStreamNewsBean = (InfoStreamNewsBean) newsBean;
        setTextView(infoStreamNewsBean.getTitle());
        fillComBoxView(infoStreamNewsBean);
        // The image list needs at least two entries, since get(1) throws IndexOutOfBoundsException
        // on a shorter list. Any entries beyond the second are ignored.
        mFirstImage.setImagePath(infoStreamNewsBean.getImages().get(0));
        mSecondImage.setImagePath(infoStreamNewsBean.getImages().get(1));
        // This runs after both paths are set, so any load it starts sees the new paths rather than
        // those of the previously bound item.
        setImageViews();
        // Read items and unread items get different title colours, and both choices take the
        // dark-mode flag into account.
        if (infoStreamNewsBean.isRead()) {
            DarkModeHelper.setAlreadlyReadTextColor(mContext, mTitleTextView, mDarkMode);
        } else {
            DarkModeHelper.setNoReadTextColor(mContext, mTitleTextView, mDarkMode);
        }
    }

    @Override
    public void setTitleColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    public void setTextView(String titleTextView) {
        mTitleTextView.setText(titleTextView);
    }

}
