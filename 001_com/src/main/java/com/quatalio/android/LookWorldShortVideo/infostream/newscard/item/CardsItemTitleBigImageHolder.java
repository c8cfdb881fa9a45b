/*
 * Binds a title-over-big-picture card that can also show an app download bar. The constructor
 * finds the title, picture, count, app name and download views, sets their fonts and sizes the
 * picture to the full layout child width. Each setNewsBean call fills the title, picture and
 * shared box, and colors the title and app name by read state and theme. For app-download items it
 * also builds a download controller from the stored channel's position id. Because of this,
 * setInfoStreamChannelBean must run before setNewsBean for such items.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.appdownload.AppDownloadControlManager;
import com.quatalio.android.LookWorldShortVideo.infostream.appdownload.AppDownloadController;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FontCacheUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.download.DownloadLayout;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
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
public class CardsItemTitleBigImageHolder extends CardsItemBaseViewHolder {
	private CardsItemImageView mImageView;
	private TextView mCount;
	private TextView mAppName;
	private RelativeLayout mDownloadLayoutParent;
	private DownloadLayout mDownloadLayout;
	/**
	 * Rebuilt on each bind that shows the download bar. It also serves as the click listener for
	 * the bar and the touch listener for the whole card.
	 */
	private AppDownloadController mController;
	/**
	 * Root view of the card, kept so that the controller can receive touches anywhere on it.
	 */
	private View mItemView;
	/**
	 * Set by setInfoStreamChannelBean and null until that call.
	 */
	private MultiChannel mChannelBean;
	private boolean mDarkMode;

	public CardsItemTitleBigImageHolder(Context context, View view,
			BitmapDisplayManager bitmapDisplayManager, final boolean darkModel, SmartInfoPage smartInfoPage) {
		super(context, view, bitmapDisplayManager, darkModel, smartInfoPage);
		this.mDarkMode = darkModel;
		mItemView = view;
		mTitleTextView = (TextView) view.findViewById(R.id.cards_item_title_bigImage_Title);
		mImageView = (CardsItemImageView) view.findViewById(R.id.cards_item_title_bigImage_Image);
		mCount = (TextView) view.findViewById(R.id.cards_item_title_bigImage_count);
		mDownloadLayoutParent = (RelativeLayout) view.findViewById(R.id.cards_bigImage_bottom_layout);
		mDownloadLayout = (DownloadLayout) view.findViewById(R.id.cards_bigImage_download_layout);
		mAppName = (TextView) view.findViewById(R.id.cards_bigImage_app_name);
		mType = RecyclerViewBaseAdapter.ITEM_TYPE_TITLE_BIG_IMAGE;
		FontCacheUtil.setTextAppearance(mTitleTextView, "fonts/Roboto-Light.ttf", context);
		FontCacheUtil.setTextAppearance(mCount, "fonts/Roboto-Light.ttf", context);
		FontCacheUtil.setTextAppearance(mAppName, "fonts/Roboto-Light.ttf", context);

		initImages();
	}

	/**
	 * Unlike the image-only card, no dp is trimmed from the width. A child width of 1000 gives
	 * 1000 by 557, since 557.047 is truncated. The same numbers go into both the layout params and
	 * the fixed size.
	 */
	private void initImages(){
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();

		int w = mLayoutChildsWidth;
		int h = (int) (0.557047f * w);
		para.width = w;
		para.height = h;

		mImageView.setLayoutParams(para);
		mImageView.setFixdWidth(w);
		mImageView.setFixdHeight(h);
		mImageView.setCornerRadius(mImageCornerRadius);

		DebugLogUtil.d("Card_image","TitleBigImage_height =  "+String.valueOf(h));
		DebugLogUtil.d("Card_image","TitleBigImage_width =  "+String.valueOf(w));
	}

	@Override
	protected void addImageViews(List<BitmapDisplayView> list) {
		list.add(mImageView);
	}
	
	/**
	 * Passes the channel on to the base class and also keeps it here, so setNewsBean can read its
	 * position id.
	 */
	@Override
	public void setInfoStreamChannelBean(MultiChannel bean) {
		super.setInfoStreamChannelBean(bean);
		mChannelBean = bean;
	}

	public void setNewsBean(NewsCardItem newsItem, int pos) {
		super.setNewsBean(newsItem, pos);
		InfoStreamNewsBean newsBean = (InfoStreamNewsBean) newsItem;
		// Needs at least one image, because get(0) on an empty list throws. The path is set before
		// setImageViews so that call sees it.
		mImageView.setImagePath(newsBean.getImages().get(0));
		fillComBoxView(newsBean);
		setImageViews();
		mTitleTextView.setText(newsBean.getTitle());
		// The app name takes the same read or unread color as the title, so both match.
		if(newsBean.isRead()){
			DarkModeHelper.setAlreadlyReadTextColor(mContext,mTitleTextView,mDarkMode);
			DarkModeHelper.setAlreadlyReadTextColor(mContext,mAppName,mDarkMode);
		} else {
			DarkModeHelper.setNoReadTextColor(mContext,mTitleTextView,mDarkMode);
			DarkModeHelper.setNoReadTextColor(mContext,mAppName,mDarkMode);
		}

		// The bar shows only when a download URL is present and the item is flagged as an app
		// download. Otherwise it is hidden, so a recycled holder does not show the previous item's
		// bar.
		if(newsBean.getAppDownloadUrl() != null && newsBean.isAppDownload()){
			mDownloadLayoutParent.setVisibility(View.VISIBLE);
			mAppName.setText(newsBean.getAppName());
			// mChannelBean must already be set here, or getPositionId throws NullPointerException.
			mController = AppDownloadControlManager.getInstance(mContext).buildController(newsBean, mChannelBean.getPositionId(), mDownloadLayout);
			// Pushes the controller's current state into the layout, so the bar matches that state
			// at bind time.
			mController.setState(mController.getCurrentState(), mDownloadLayout);
			mDownloadLayout.setOnClickListener(mController);
			// The controller listens to touches on the whole card, not only on the bar.
			mItemView.setOnTouchListener(mController);
		} else {
			mDownloadLayoutParent.setVisibility(View.GONE);
		}
	}
	
	public void setTitleColor(int color){
		this.mTitleTextView.setTextColor(color);
	}
}
