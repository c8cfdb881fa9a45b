/*
 * Binds a large-image card. The base holder binds the shared parts, then the first URL in the
 * item's image list is loaded into the single thumbnail. onViewRecycled cancels that load.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;

/**
 * 大图列表
 */
public class PureImageHolder extends AbsNewsViewHolder {
    private ImageView ivThumb;

    public PureImageHolder(@NonNull View itemView, int channelId, @NonNull SmartInfoPage containerPage, MultiChannel channel) {
        super(itemView, channelId, containerPage, channel);
        ivThumb = itemView.findViewById(R.id.ivThumb);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsCardItem cardItem, int position) {
        super.onBindViewHolder(cardItem, position);

        // The cast assumes only InfoStreamNewsBean items reach this holder.
        final InfoStreamNewsBean item = (InfoStreamNewsBean) cardItem;

        // 显示第一张图
        if (!CommonUtils.isEmpty(item.getImageUrlList()))
        {
            // Only index 0 is used; with an empty list no request is made, and the view keeps
            // whatever it currently shows.
            Glide.with(getContext()).load(item.getImageUrlList().get(0)).into(ivThumb);
        }
    }

    @Override
    protected void onViewRecycled(@Nullable NewsCardItem itemData, int position) {
        super.onViewRecycled(itemData, position);

        // Clearing through Glide cancels any pending request, so the request cannot fill a view
        // that has been reused.
        CommonUtils.clearGlideTarget(getContext(), ivThumb);
    }
}
