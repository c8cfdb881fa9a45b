/*
 * Card with a large thumbnail: on bind it loads the first image URL of the item into ivThumb with
 * Glide, and on recycle it clears that load.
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

public class BigImageHolder extends AbsNewsViewHolder {

    private ImageView ivThumb;

    public BigImageHolder(@NonNull View itemView, int viewType, @NonNull SmartInfoPage smartInfoPage, MultiChannel channel) {
        super(itemView, viewType, smartInfoPage, channel);

        // Looked up after the super constructor has finished, so getComBoxViewType runs before
        // this field is set.
        ivThumb = itemView.findViewById(R.id.ivThumb);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsCardItem item, int position) {
        super.onBindViewHolder(item, position);

        final InfoStreamNewsBean newsBaseBean = (InfoStreamNewsBean) item;

        //大图
        if (!CommonUtils.isEmpty(newsBaseBean.getImageUrlList())) {
            // Only the first URL is used; an empty or missing list skips the load and leaves
            // ivThumb with whatever it showed before.
            Glide.with(getContext())
                    .load(newsBaseBean.getImageUrlList().get(0))
                    .into(ivThumb);
        }
    }

    @Override
    protected void onViewRecycled(@Nullable NewsCardItem newsBaseBean, int position) {
        super.onViewRecycled(newsBaseBean, position);
        // Cancels the pending thumbnail load so it can't land on the view after it is rebound.
        CommonUtils.clearGlideTarget(getContext(), ivThumb);
    }
}
