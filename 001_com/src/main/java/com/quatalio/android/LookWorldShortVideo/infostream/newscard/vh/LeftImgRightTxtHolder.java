/*
 * Binds a news card that has a thumbnail beside its text. The base holder binds the shared parts
 * first. Then this holder loads the first image URL into the thumbnail, shows the ad badge for ad
 * items and picks a play-duration caption. The rounded thumbnail frame and its overlays are looked
 * up once in the constructor. onViewRecycled cancels the image load and blanks the thumbnail, so a
 * reused row starts empty.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.smart.system.videoplayer.SmartVideoUtils;
import com.smart.system.videoplayer.widget.RoundFrameLayout;

/**
 * 信息流--左图右文条目 holder
 */
public class LeftImgRightTxtHolder extends AbsNewsViewHolder {
    private ImageView mIvThumb;
    private View mVgThumbAdLogo;
    private TextView mTvPlayDur;
    private RoundFrameLayout mVgThumb;

    public LeftImgRightTxtHolder(@NonNull View itemView, int channelId, @NonNull SmartInfoPage containerPage, MultiChannel channel) {
        super(itemView, channelId, containerPage, channel);

        mVgThumb = itemView.findViewById(R.id.vgThumb);
        // The image, ad badge and duration caption are all found inside the thumbnail frame rather
        // than the whole row.
        mIvThumb = mVgThumb.findViewById(R.id.ivThumb);
        mVgThumbAdLogo = mVgThumb.findViewById(R.id.vgThumbAdLogo);
        mTvPlayDur = mVgThumb.findViewById(R.id.tvPlayDur);

        // Rounding is applied to the frame once, since it does not vary with the bound item.
        mVgThumb.setCornerRadius(getImageCornerRadius());
        mVgThumb.setRoundShapeEnable(true);

    }

    @Override
    public void onBindViewHolder(NewsCardItem newsItem, int position) {
        super.onBindViewHolder(newsItem, position);
        InfoStreamNewsBean item = (InfoStreamNewsBean) newsItem;

        // bind cover(thumb)image
        String url = CommonUtils.getListIndex(item.getImageUrlList(), 0);
        // A null or empty first URL skips the load and leaves what the view already shows;
        // onViewRecycled blanks the view when the row is recycled.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).into(mIvThumb);
        }

        // bind ad logo
        boolean isTYTVAds = item.isAd();
        if (isTYTVAds) {
            mVgThumbAdLogo.setVisibility(View.VISIBLE);
        } else {
            mVgThumbAdLogo.setVisibility(View.GONE);
        }

        // bind video data
        if (isTYTVAds) {
            mTvPlayDur.setText(null);
            mTvPlayDur.setVisibility(View.GONE);
        } else {
            if (item.isPlayingVideo()) {
                mTvPlayDur.setText("正在播放");
                mTvPlayDur.setVisibility(View.VISIBLE);
            } else if (0 < item.getVideoDuration()) {
                mTvPlayDur.setText(SmartVideoUtils.stringForTime(item.getVideoDuration()));
                mTvPlayDur.setVisibility(View.VISIBLE);
            } else {
                mTvPlayDur.setText(null);
                mTvPlayDur.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onViewRecycled(@Nullable NewsCardItem itemData, int position) {
        super.onViewRecycled(itemData, position);
        CommonUtils.clearGlideTarget(getContext(), mIvThumb);
        // The drawable is nulled after the load is cleared, so the recycled view holds no image.
        mIvThumb.setImageDrawable(null);
    }
}
