/*
 * Binds one row of a hot-word ranking list from a CpuNativeCardItem. The row shows the hot word as
 * its title, a 1-based rank taken from the adapter position, a viewer count scaled from the item's
 * score, and a highlight color plus icon for the top three ranks. addImageViews hands the base
 * class this row's single image view. setNewsBean sets that view's path before calling
 * setImageViews, so the base class loads the current item's image.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemBaseViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemImageView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

import java.util.List;

public class CpuHotWordViewHolder extends CardsItemBaseViewHolder {
    /**
     * Rank colors for positions 0, 1 and 2; index 2 is also reused for every lower rank.
     */
    private static final int[] mRankColor = { R.color.smart_info_red, R.color.smart_info_darkorange, R.color.smart_info_khaki};

    TextView titleTv;
    ImageView iconImg;
    TextView randTv;
    TextView randomTv;
    CardsItemImageView imgView;

    public CpuHotWordViewHolder(Context context, View itemView, BitmapDisplayManager bitmapDisplayManager, boolean isNightModeEnabled, SmartInfoPage newsPageFrom) {
        super(context, itemView, bitmapDisplayManager, isNightModeEnabled, newsPageFrom);
        titleTv = itemView.findViewById(R.id.item_title);
        iconImg =  itemView.findViewById(R.id.item_icon);
        randTv = itemView.findViewById(R.id.item_rank);
        randomTv = itemView.findViewById(R.id.item_hotlevel);

        // The right-hand image is drawn without animation and with the base class's corner radius.
        imgView =  itemView.findViewById(R.id.cards_item_leftText_rightImage_image);
        imgView.setUseAnim(false);
        imgView.setCornerRadius(mImageCornerRadius);
    }

    @Override
    protected void addImageViews(List<BitmapDisplayView> imageViews) {
        // The list is cleared first, so the base class manages only this one image view even if
        // the list arrives with entries.
        imageViews.clear();
        imageViews.add(imgView);
    }

    @Override
    public void setNewsBean(NewsCardItem newsCardItem, int positionForRelatedNews) {
        super.setNewsBean(newsCardItem, positionForRelatedNews);
        // The cast assumes the adapter only binds CpuNativeCardItem here; any other item type
        // throws ClassCastException.
        CpuNativeCardItem newsBean = (CpuNativeCardItem)newsCardItem;
        // The score is multiplied by one million and rounded, e.g. a score of 0.0123 shows as
        // "12300人在看".
        randomTv.setText(Math.round(newsBean.getScore() * 1E06) + "人在看");
        // Positions are 0-based, so position 0 is shown as rank 1.
        randTv.setText(String.valueOf(positionForRelatedNews+1));
        titleTv.setText(newsBean.getHotWord());
        // Every branch sets both the color and the icon visibility, so a recycled holder never
        // keeps the look of its previous row.
        if (positionForRelatedNews == 0) {
            randTv.setTextColor(itemView.getResources().getColor(mRankColor[0]));
            iconImg.setVisibility(View.VISIBLE);
        } else if (positionForRelatedNews == 1) {
            randTv.setTextColor(itemView.getResources().getColor(mRankColor[1]));
            iconImg.setVisibility(View.VISIBLE);
        } else if (positionForRelatedNews == 2) {
            randTv.setTextColor(itemView.getResources().getColor(mRankColor[2]));
            iconImg.setVisibility(View.VISIBLE);
        } else {
            // Ranks 4 and below reuse the third color and hide the icon.
            randTv.setTextColor(itemView.getResources().getColor(mRankColor[2]));
            iconImg.setVisibility(View.GONE);
        }

        imgView.setImagePath("https:"+newsBean.getImage());
        // Must follow setImagePath so the base class picks up the new path.
        setImageViews();
    }

    @Override
    protected boolean supportLabel() {
        return false;
    }

    @Override
    public int getType() {
        return RecyclerViewBaseAdapter.ITEM_TYPE_CPU_HOT_WORD;
    }

    /**
     * Left empty so that title color updates from the base class do not change this row's title.
     */
    @Override
    public void setTitleColor(int color) {
        //do nothing
    }
}
