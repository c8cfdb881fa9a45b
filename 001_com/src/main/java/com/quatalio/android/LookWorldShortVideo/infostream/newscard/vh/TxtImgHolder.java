/*
 * Binds a card whose text sits beside one rounded icon. The base holder binds the shared parts,
 * and this holder loads the first image URL into the icon when that URL is not empty.
 * onViewRecycled blanks the icon and cancels its load.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh;

import android.text.TextUtils;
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
 * 信息流--文字右侧图标条目 holder
 */
public class TxtImgHolder extends AbsNewsViewHolder {
    private final RoundImageView mIvThumb;

    public TxtImgHolder(@NonNull View itemView, int channelId, @NonNull SmartInfoPage containerPage, MultiChannel channel) {
        super(itemView, channelId, containerPage, channel);

        mIvThumb = itemView.findViewById(R.id.ivThumb);
        // Rounding is set once, since it does not vary with the bound item.
        mIvThumb.setCornerRadius(getImageCornerRadius());
    }

    @Override
    public void onBindViewHolder(@NonNull NewsCardItem cardItem, int position) {
        super.onBindViewHolder(cardItem, position);
        final InfoStreamNewsBean item = (InfoStreamNewsBean) cardItem;
        String url = CommonUtils.getListIndex(item.getImageUrlList(), 0);
        // A null or empty first URL means no request is made; the icon then shows whatever it
        // held, which is empty after a recycle because onViewRecycled nulls it.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext())
                    .load(url)
                    .into(mIvThumb);
        }
    }

    @Override
    protected void onViewRecycled(@Nullable NewsCardItem itemData, int position) {
        super.onViewRecycled(itemData, position);
        // The image is blanked and its Glide request cleared, so nothing from the old item shows
        // in the reused row.
        mIvThumb.setImageDrawable(null);
        CommonUtils.clearGlideTarget(getContext(), mIvThumb);
    }
}
