/*
 * Binds a news item into a card that shows the title on the left and one picture on the right. The
 * constructor finds both views and gives the title the Roboto-Light font. It also fixes the
 * picture to a width and height taken from dimension resources. Each setNewsBean call then fills
 * the title, the shared box and the picture path, and colors the title by read state and theme.
 * The base class gets the picture through addImageViews.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.view.View;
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

public class CardsItemLeftTextRightImageHolder extends CardsItemBaseViewHolder {

	private CardsItemImageView mRightImageView;
	/**
	 * Kept from the constructor so that every bind picks the title color for the same light or
	 * dark theme.
	 */
	private boolean mDarkMode;

	public CardsItemLeftTextRightImageHolder(Context context, View view,BitmapDisplayManager bitmapDisplayManager, boolean darkModel, SmartInfoPage smartInfoPage) {
		super(context, view, bitmapDisplayManager, darkModel, smartInfoPage);
		this.mDarkMode = darkModel;
		mTitleTextView = (TextView) view.findViewById(R.id.cards_item_leftText_rightImage_title);
		mRightImageView = (CardsItemImageView) view.findViewById(R.id.cards_item_leftText_rightImage_image);
		mType = RecyclerViewBaseAdapter.ITEM_TYPE_TEXT_IMAGE;
		FontCacheUtil.setTextAppearance(mTitleTextView, "fonts/Roboto-Light.ttf", context);
		// getDimension returns a float in pixels and the cast truncates it, so 120.75 becomes 120.
		int width = (int) mContext.getResources().getDimension(R.dimen.smart_info_card_item_leftTitle_rightImage_image_width);
		int height = (int) mContext.getResources().getDimension(R.dimen.smart_info_card_item_leftTitle_rightImage_image_height);
		mRightImageView.setFixdWidth(width);
		mRightImageView.setFixdHeight(height);
		mRightImageView.setCornerRadius(mImageCornerRadius);
		DebugLogUtil.d("Card_image","rightImage_height =  "+String.valueOf(mRightImageView.getFixedHeight()));
		DebugLogUtil.d("Card_image","rightImage_width =  "+String.valueOf(mRightImageView.getFixedWidth()));
	}

	/**
	 * Adds the single right-hand picture to the list the base class passes in.
	 */
	@Override
	protected void addImageViews(List<BitmapDisplayView> list) {
		list.add(mRightImageView);
	}

	public void setNewsBean(NewsCardItem newsItem, int pos) {
		super.setNewsBean(newsItem, pos);
		// The item must be an InfoStreamNewsBean, or the cast throws ClassCastException. It must
		// also carry at least one image, because get(0) on an empty list throws.
		InfoStreamNewsBean newsBean = (InfoStreamNewsBean) newsItem;
		DebugLogUtil.d("TextImageHolder", newsBean.toString());
		mTitleTextView.setText(newsBean.getTitle());
		fillComBoxView(newsBean);
		// The path is set before setImageViews runs, so that call sees this item's picture.
		mRightImageView.setImagePath(newsBean.getImages().get(0));
		setImageViews();
		// Both branches set a color, so a recycled holder never keeps the previous item's read
		// color.
		if(newsBean.isRead()){
			DarkModeHelper.setAlreadlyReadTextColor(mContext,mTitleTextView,mDarkMode);
		} else {
			DarkModeHelper.setNoReadTextColor(mContext,mTitleTextView,mDarkMode);
		}

	}

	/**
	 * The color lasts only until the next setNewsBean, which resets it from the read flag.
	 */
	public void setTitleColor(int color){
		this.mTitleTextView.setTextColor(color);
	}
}
