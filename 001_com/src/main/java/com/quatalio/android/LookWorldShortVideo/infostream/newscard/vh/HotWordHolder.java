/*
 * Binds one ranked hot-word card. The constructor looks up the title, label, score, rank and
 * thumbnail views once. onBindViewHolder fills them from a CpuNativeCardItem and uses the adapter
 * position as the rank. onViewRecycled cancels the thumbnail load. The top three positions each
 * get their own rank colour and a visible label, while the rest share the third colour and have no
 * label.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.smart.system.videoplayer.widget.RoundImageView;

/**
 * 热点词
 */
public class HotWordHolder extends BaseViewHolder {
    /**
     * Rank text colours are indexed by positions 0 to 2, and every position from 3 onward reuses
     * the last entry.
     */
    private static final int[] mRankColor = {
            R.color.smart_info_red,
            R.color.smart_info_darkorange,
            R.color.smart_info_khaki
    };

    public final TextView tvTitle;
    public final ImageView ivLabel;
    public final TextView tvScore;
    public final TextView tvRank;
    public final RoundImageView ivThumb;

    public HotWordHolder(@NonNull View itemView, int channelId, @NonNull SmartInfoPage containerPage, MultiChannel channel) {
        super(itemView, channelId, containerPage, channel);

        tvTitle = itemView.findViewById(R.id.tvTitle);
        ivLabel = itemView.findViewById(R.id.ivLabel);
        tvScore = itemView.findViewById(R.id.tvScore);
        tvRank = itemView.findViewById(R.id.tvRank);
        ivThumb = itemView.findViewById(R.id.ivThumb);
        // Rounding is set once here because it does not depend on the bound item.
        ivThumb.setCornerRadius(4);
    }

    @Override
    public void onBindViewHolder(NewsCardItem cardItem, int position) {
        super.onBindViewHolder(cardItem, position);

        // The cast assumes only CpuNativeCardItem data reaches this holder; any other NewsCardItem
        // throws ClassCastException.
        final CpuNativeCardItem item = (CpuNativeCardItem) cardItem;

        // The score is scaled by a million and rounded before the "people watching" suffix is
        // added, so 0.0123 becomes 12300.
        tvScore.setText((Math.round(item.getScore() * 1000000.0)) + "人在看");
        // Rank is one-based, so position 0 shows 1.
        tvRank.setText(String.valueOf(position + 1));
        tvTitle.setText(item.getHotWord());

        if (position == 0) {
            tvRank.setTextColor(itemView.getResources().getColor(mRankColor[position]));
            ivLabel.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            tvRank.setTextColor(itemView.getResources().getColor(mRankColor[position]));
            ivLabel.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            tvRank.setTextColor(itemView.getResources().getColor(mRankColor[position]));
            ivLabel.setVisibility(View.VISIBLE);
        } else {
            // Positions past the top three reuse colour index 2 rather than position, which keeps
            // the array index within its three entries.
            tvRank.setTextColor(itemView.getResources().getColor(mRankColor[2]));
            ivLabel.setVisibility(View.GONE);
        }

        // Prepending "https:" turns a scheme-relative value such as //host/a.jpg into a full URL.
        Glide.with(getContext()).load("https:" + item.getImage()).into(ivThumb);

        // This is called last, after every view has been filled for this item.
        notifyItemExposure();
    }

    @Override
    protected void onViewRecycled(@Nullable NewsCardItem itemData, int position) {
        super.onViewRecycled(itemData, position);
        CommonUtils.clearGlideTarget(getContext(), ivThumb);
    }
}
