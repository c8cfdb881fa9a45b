package com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.BaseViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite.FavDateItem;

/**
 * The day heading row of the favourites and history lists.
 */
public class FavDateViewHolder extends BaseViewHolder {

    private final TextView mTvDate;

    public FavDateViewHolder(@NonNull View itemView, int viewType, @NonNull SmartInfoPage containerPage, MultiChannel channel) {
        super(itemView, viewType, containerPage, channel);
        mTvDate = itemView.findViewById(R.id.tvDate);
    }

    @Override
    public void onBindViewHolder(NewsCardItem cardItem, int position) {
        super.onBindViewHolder(cardItem, position);
        mTvDate.setText(((FavDateItem) cardItem).getDate());
    }
}
