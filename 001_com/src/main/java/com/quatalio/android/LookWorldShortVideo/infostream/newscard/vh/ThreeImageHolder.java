/*
 * Binds a three-image card. The constructor collects the left, middle and right thumbnails into
 * one array and gives a corner radius only to the outer two. onBindViewHolder loads URL i of the
 * item's image list into thumbnail i. onViewRecycled clears all three loads in one call.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.smart.system.videoplayer.widget.RoundImageView;

/**
 * 信息流--三图左右显示条目 holder
 */
public class ThreeImageHolder extends AbsNewsViewHolder {
    static String TAG = "ThreeImageHolder";
    /**
     * The order left, middle, right matches the image-list indices 0, 1 and 2 used when binding.
     */
    private final RoundImageView[] mIvThumbs;

    public ThreeImageHolder(@NonNull View itemView, int channelId, @NonNull SmartInfoPage containerPage, MultiChannel channel) {
        super(itemView, channelId, containerPage, channel);
        mIvThumbs = new RoundImageView[]{
                itemView.findViewById(R.id.imageLeft),
                itemView.findViewById(R.id.imageMid),
                itemView.findViewById(R.id.imageRight)
        };

        // The left image gets the radius in the first and third arguments and the right image in
        // the second and fourth, while the middle image keeps square corners.
        mIvThumbs[0].setCornerRadius(getImageCornerRadius(),0,getImageCornerRadius(),0);
        mIvThumbs[1].setCornerRadius(0);
        mIvThumbs[2].setCornerRadius(0,getImageCornerRadius(),0,getImageCornerRadius());
    }

    @Override
    public void onBindViewHolder(@NonNull NewsCardItem cardItem, int position) {
        super.onBindViewHolder(cardItem, position);
        // The cast assumes only InfoStreamNewsBean items reach this holder.
        final InfoStreamNewsBean item = (InfoStreamNewsBean) cardItem;
        for (int i = 0; i < mIvThumbs.length; i++) {
            RoundImageView imageView = mIvThumbs[i];
            String url = CommonUtils.getListIndex(item.getImageUrlList(), i);
            // A request is made for every slot even when the list holds fewer than three URLs, so
            // each slot's new request replaces the one left from an earlier bind.
            Glide.with(getContext())
                    .load(url)
                    .into(imageView);
        }

    }

    @Override
    protected void onViewRecycled(@Nullable NewsCardItem itemData, int position) {
        super.onViewRecycled(itemData, position);
        CommonUtils.clearGlideTarget(getContext(), mIvThumbs);
    }

}
