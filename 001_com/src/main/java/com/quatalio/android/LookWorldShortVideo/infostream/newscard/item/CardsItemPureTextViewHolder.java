/*
 * Binds a text-only news card. The constructor finds the title view and sets its font. Each
 * setNewsBean call fills the title and the shared box, then colors the title by read state and
 * theme. addImageViews adds nothing, so the base class is given no picture for this card.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FontCacheUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.DarkModeHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

import java.util.List;

/**
 * Card item only_Text ViewHolder
 */
public class CardsItemPureTextViewHolder extends CardsItemBaseViewHolder {
	/**
	 * Theme flag captured at construction and reused on every bind to choose the title color.
	 */
	private boolean mDarkMode;

	public CardsItemPureTextViewHolder(Context context, View view, BitmapDisplayManager bitmapDisplayManager, boolean darkModel, SmartInfoPage smartinfoPage) {
		super(context, view, bitmapDisplayManager, darkModel, smartinfoPage);
		this.mDarkMode = darkModel;
		mTitleTextView = (TextView) view.findViewById(R.id.cards_item_puretext_title);
		mType = RecyclerViewBaseAdapter.ITEM_TYPE_ONLY_TEXT;
		FontCacheUtil.setTextAppearance(mTitleTextView, "fonts/Roboto-Light.ttf", context);
	}

	public void setNewsBean(NewsCardItem newsItem, int pos) {
		super.setNewsBean(newsItem, pos);
		// The cast throws ClassCastException if the item is not an InfoStreamNewsBean.
		InfoStreamNewsBean newsBean = (InfoStreamNewsBean) newsItem;
		mTitleTextView.setText(newsBean.getTitle());
		fillComBoxView(newsBean);
		setImageViews();
		// Both branches set a color, so a recycled holder never shows the previous item's read
		// color.
		if(newsBean.isRead()){
			DarkModeHelper.setAlreadlyReadTextColor(mContext,mTitleTextView,mDarkMode);
		} else {
			DarkModeHelper.setNoReadTextColor(mContext,mTitleTextView,mDarkMode);
		}

	}

	/**
	 * Empty because this layout holds no pictures.
	 */
	@Override
	protected void addImageViews(List<BitmapDisplayView> list) {
	}
	
	/**
	 * The color lasts only until the next setNewsBean, which resets it from the read flag.
	 */
	public void setTitleColor(int color){
		this.mTitleTextView.setTextColor(color);
	}

}
