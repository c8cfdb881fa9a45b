/*
 * Binds a title-over-big-picture card of the ad item type, which also holds a count view. The
 * constructor finds the title, picture and count and gives the title and count the Roboto-Light
 * font. It then sizes the picture once in initImages. Each setNewsBean call fills the picture
 * path, the shared box and the title, then sets the title color from read state and theme. This
 * class sets no text on the count view.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FontCacheUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.DarkModeHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

import java.util.List;

/**
 * Card item title_bigImage ViewHolder
 *
 */
public class CardsItemTitleBigImageADHolder extends CardsItemBaseViewHolder {
	private CardsItemImageView mImageView;
	private TextView mCount;
	/**
	 * Final theme flag fixed at construction and used on every bind to choose the title color.
	 */
	private final boolean mDarkMode;
	
	public CardsItemTitleBigImageADHolder(Context context, View view, BitmapDisplayManager bitmapDisplayManager, boolean darkModel, SmartInfoPage smartInfoPage) {
		super(context, view, bitmapDisplayManager, darkModel, smartInfoPage);
		this.mDarkMode = darkModel;
		mTitleTextView = (TextView) view.findViewById(R.id.cards_item_title_bigImage_Title);
		mImageView = (CardsItemImageView) view.findViewById(R.id.cards_item_title_bigImage_Image);
		mCount = (TextView) view.findViewById(R.id.cards_item_title_bigImage_count);
		mType = RecyclerViewBaseAdapter.ITEM_TYPE_TITLE_BIG_IMAGE_AD;
		FontCacheUtil.setTextAppearance(mTitleTextView, "fonts/Roboto-Light.ttf", context);
		FontCacheUtil.setTextAppearance(mCount, "fonts/Roboto-Light.ttf", context);

		initImages();
	}

	/**
	 * The layout width is the layout child width minus one dp, and the height is 0.557047 of it,
	 * truncated. For example, 1000 px with dp2px(1) giving 3 gives params of 997 by 555.
	 */
	private void initImages(){
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();

		int w = mLayoutChildsWidth - DeviceUtils.dp2px(mContext , 1);
		int h = (int) (0.557047f * w);
		para.width = w;
		para.height = h;

		mImageView.setLayoutParams(para);
		mImageView.setFixdWidth(0);
		mImageView.setFixdHeight(0);
		mImageView.setCornerRadius(mImageCornerRadius);

		DebugLogUtil.d("Card_image","TitleBigImage_height =  "+String.valueOf(h));
		DebugLogUtil.d("Card_image","TitleBigImage_width =  "+String.valueOf(w));
	}

	/**
	 * Adds the one big picture to the list the base class passes in.
	 */
	@Override
	protected void addImageViews(List<BitmapDisplayView> list) {
		list.add(mImageView);
	}

	public void setNewsBean(NewsCardItem newsItem, int pos) {
		super.setNewsBean(newsItem, pos);
		// The cast throws ClassCastException if the item is not an InfoStreamNewsBean.
		InfoStreamNewsBean newsBean = (InfoStreamNewsBean) newsItem;
		// Needs at least one image, because get(0) on an empty list throws. The path is set before
		// setImageViews so that call sees this item's picture.
		mImageView.setImagePath(newsBean.getImages().get(0));
		fillComBoxView(newsBean);
		setImageViews();
		mTitleTextView.setText(newsBean.getTitle());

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
