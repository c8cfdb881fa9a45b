/*
 * Binds an image-only news card with no title, whose single picture is stretched to nearly the
 * full layout child width. initImages runs once in the constructor and gives the picture matching
 * layout params and fixed size. After that, setNewsBean only swaps the picture path on each bind
 * and calls the base image step. supportLabel reports false for this card type.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

import java.util.List;

/**
 * Card item onlyImage ViewHolder
 */
public class CardsItemOnlyImageHolder extends CardsItemBaseViewHolder {
	private CardsItemImageView mImageView;
	
	public CardsItemOnlyImageHolder(Context context, View view, BitmapDisplayManager bitmapDisplayManager, boolean darkModel, SmartInfoPage smartInfoPage) {
		super(context, view, bitmapDisplayManager, darkModel, smartInfoPage);
		mImageView = (CardsItemImageView) view.findViewById(R.id.cards_item_title_only_Image);
		mType = RecyclerViewBaseAdapter.ITEM_TYPE_ONLY_IMAGE;
		initImages();
	}

	/**
	 * Width is the base's mLayoutChildsWidth minus one dp, and height is 0.557047 of that width,
	 * truncated. For example, 1000 px with dp2px(1) giving 3 yields 997 by 555. The same two
	 * numbers go into both the layout params and the fixed size, so the two agree.
	 */
	private void initImages(){
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();

		int w = mLayoutChildsWidth - DeviceUtils.dp2px(mContext , 1);
		int h = (int) (0.557047f * w);
		para.width = w;
		para.height = h;

		mImageView.setLayoutParams(para);
		mImageView.setFixdWidth(w);
		mImageView.setFixdHeight(h);
		mImageView.setCornerRadius(mImageCornerRadius);

		DebugLogUtil.d("Card_image","OnlyImage_height =  "+String.valueOf(h));
		DebugLogUtil.d("Card_image","OnlyImage_width =  "+String.valueOf(w));
	}

	@Override
	protected void addImageViews(List<BitmapDisplayView> list) {
		list.add(mImageView);
	}

	@Override
	protected boolean supportLabel() {
		return false;
	}

	/**
	 * Does nothing, because this card has no title view to color.
	 */
	public void setTitleColor(int color){

	}
	
	public void setNewsBean(NewsCardItem newsItem, int pos) {
		super.setNewsBean(newsItem, pos);
		InfoStreamNewsBean newsBean = (InfoStreamNewsBean) newsItem;
		// Needs at least one image, because get(0) on an empty list throws. The path is set before
		// setImageViews so that call sees it.
		mImageView.setImagePath(newsBean.getImages().get(0));
		setImageViews();
	}
}
