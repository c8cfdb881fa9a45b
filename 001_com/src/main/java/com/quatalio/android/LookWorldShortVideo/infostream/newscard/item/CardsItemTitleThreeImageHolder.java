/*
 * Binds a card with a title above a row of three equal pictures. The constructor finds the three
 * pictures and the title, sets the corner radii of the row and the title font. initImages then
 * sizes all three pictures from the layout child width and places them at the start, the centre
 * and the end. Each setNewsBean call fills the title and the shared box, loads the first three
 * image paths and colors the title by read state and theme. Items must carry at least three
 * images.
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

public class CardsItemTitleThreeImageHolder extends CardsItemBaseViewHolder {
	private CardsItemImageView mFirstImage;
	private CardsItemImageView mSecondImage;
	private CardsItemImageView mThreeImage;
	/**
	 * Final theme flag fixed at construction and used on every bind to choose the title color.
	 */
	private final boolean mDarkMode;
	public CardsItemTitleThreeImageHolder(Context context, View view,BitmapDisplayManager bitmapDisplayManager, final boolean darkModel, SmartInfoPage fragment) {
		super(context, view, bitmapDisplayManager, darkModel, fragment);
		this.mDarkMode = darkModel;
		mFirstImage = (CardsItemImageView) view.findViewById(R.id.cards_item_title_threeImage_firstImage);
		mSecondImage = (CardsItemImageView) view.findViewById(R.id.cards_item_title_threeImage_secondImage);
		mThreeImage = (CardsItemImageView) view.findViewById(R.id.cards_item_title_threeImage_threeImage);
		// round only the outer corners of the image row
		mFirstImage.setCornerRadius(mImageCornerRadius,0,mImageCornerRadius,0);	
		mThreeImage.setCornerRadius(0);	
		mThreeImage.setCornerRadius(0,mImageCornerRadius,0,mImageCornerRadius);

		mTitleTextView = (TextView) view.findViewById(R.id.cards_item_title_threeImage_title);
		mType = RecyclerViewBaseAdapter.ITEM_TYPE_TITLE_THREE_IMAGE;
		FontCacheUtil.setTextAppearance(mTitleTextView, "fonts/Roboto-Light.ttf", context);

		initImages();
	}

	/**
	 * Each width is the layout child width minus the inner-margin dimension, divided by three with
	 * integer division. The height is 0.6494845 of that width, truncated. For example, 1000 px
	 * with a 30 px margin gives 323 by 209, and the division drops 1 px.
	 */
	private void initImages(){
		RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) mFirstImage.getLayoutParams();
		RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) mSecondImage.getLayoutParams();
		RelativeLayout.LayoutParams para3 = (RelativeLayout.LayoutParams) mThreeImage.getLayoutParams();

		int w = (mLayoutChildsWidth - mContext.getResources().getDimensionPixelOffset(R.dimen.smart_info_card_item_title_threeImage_marginInImage))/3;
		int h = (int)(w * 0.6494845f);
		para1.width = w;
		para1.height = h;


		para2.width = w;
		para2.height = h;
		// The second picture is centred and the third is aligned to the end, while the first keeps
		// the default start position. The 31 px left over in the example above splits into two
		// gaps of about 15 px.
		para2.addRule(RelativeLayout.CENTER_HORIZONTAL);

		para3.width = w;
		para3.height = h;
		para3.addRule(RelativeLayout.ALIGN_PARENT_END);

		// Each picture gets the same width and height in its layout params and its fixed size, so
		// the two agree.
		mFirstImage.setLayoutParams(para1);
		mFirstImage.setFixdWidth(w);
		mFirstImage.setFixdHeight(h);

		mSecondImage.setLayoutParams(para2);
		mSecondImage.setFixdWidth(w);
		mSecondImage.setFixdHeight(h);

		mThreeImage.setLayoutParams(para3);
		mThreeImage.setFixdWidth(w);
		mThreeImage.setFixdHeight(h);

		DebugLogUtil.e("Card_image", "threeImage layoutParams.width = " + String.valueOf(w));
		DebugLogUtil.e("Card_image", "threeImage layoutParams height = "+ h);
	}

	@Override
	protected void addImageViews(List<BitmapDisplayView> list) {
		// The list order matches the row order: first, second, third.
		list.add(mFirstImage);
		list.add(mSecondImage);
		list.add(mThreeImage);
	}

	public void setNewsBean(NewsCardItem newsItem, int pos) {
		super.setNewsBean(newsItem, pos);
		InfoStreamNewsBean newsBean = (InfoStreamNewsBean) newsItem;
		setTitleTextView(newsBean.getTitle());
		fillComBoxView(newsBean);

		mFirstImage.setImagePath(newsBean.getImages().get(0));
		// get(1) and get(2) throw IndexOutOfBoundsException if the item has fewer than three
		// images. All three paths are set before setImageViews runs.
		mSecondImage.setImagePath(newsBean.getImages().get(1));
		mThreeImage.setImagePath(newsBean.getImages().get(2));
		setImageViews();

		// Both branches set a color, so a recycled holder never keeps the previous item's read
		// color.
		if(newsBean.isRead()){
			DarkModeHelper.setAlreadlyReadTextColor(mContext,mTitleTextView,mDarkMode);
		} else {
			DarkModeHelper.setNoReadTextColor(mContext,mTitleTextView,mDarkMode);
		}

	}

	public void setTitleColor(int color){
		this.mTitleTextView.setTextColor(color);
	}

	/**
	 * Public setter that setNewsBean also uses to fill the title.
	 */
	public void setTitleTextView(String text) {
		mTitleTextView.setText(text);
	}

}
