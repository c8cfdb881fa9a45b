/*
 * Video variant of the bottom bar: the second text shows, in order of priority, the ad tag, the
 * source, or a formatted play count with its icon. The play-count color is cached in
 * mCurPlayCountColor so the text color and icon tint are only rewritten when the color changes;
 * the ad and source branches restore the default gray and reset the cache to 0.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.FeedParseHelper;
import com.smart.system.commonlib.ViewUtils;

/**
 * 视频布局
 * 与文章布局的区别：增加播放量
 */
public class ComBoxViewVideoImpl extends ComBoxViewImpl {

    @NonNull
    private View mIvPlayCount;
    protected int mCurPlayCountColor;// 播放量的颜色
    protected int mDefTextColor;

    public ComBoxViewVideoImpl(Context context, ViewGroup parentView) {
        super(context, parentView);
        // Set after super returns, so it is still 0 while setupViews runs; setupViews does not
        // read it.
        mDefTextColor = context.getResources().getColor(R.color.smart_info_gray);
    }

    @Override
    protected void setupViews(Context context, ViewGroup parentView) {
        super.setupViews(context, parentView);
        mIvPlayCount = parentView.findViewById(R.id.iv_play_count);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.smart_info_combox_for_video;
    }

    @Override
    public void setTextParams(String infoSource, boolean isAd, int playCount) {
        if (isAd) {
            ViewUtils.setText(mTvSecond,"广告");
            ViewUtils.setTextColor(mTvSecond,mDefTextColor);
            mCurPlayCountColor = 0;
            ViewUtils.setVisibility(mIvPlayCount,View.GONE);
        } else if (!TextUtils.isEmpty(infoSource)) {
            ViewUtils.setText(mTvSecond,infoSource);
            ViewUtils.setTextColor(mTvSecond,mDefTextColor);
            mCurPlayCountColor = 0;
            ViewUtils.setVisibility(mIvPlayCount,View.GONE);
        } else if(playCount>0){
            ViewUtils.setText(mTvSecond, FeedParseHelper.getFormatPlayCounts(playCount));
            ViewUtils.setVisibility(mIvPlayCount,View.VISIBLE);
            // Counts above 100000 use the highlight color 0xffef3737: 150000 is highlighted, while
            // 5000 keeps the default gray.
            int color = (playCount > 100000)?0xffef3737:mDefTextColor;
            setPlayCountColor(mTvSecond,mIvPlayCount,color);
        }else{
            ViewUtils.setText(mTvSecond, null);
            ViewUtils.setVisibility(mIvPlayCount,View.GONE);
        }
        ViewUtils.setVisibility(mIvAdLogo,isAd?View.VISIBLE:View.GONE);
    }


    private void setPlayCountColor(@NonNull TextView text, @NonNull View icon, int color) {
        // Compares against the cache, which the ad and source branches zero, so after those
        // branches the next play count reapplies its color to both text and icon.
        if(mCurPlayCountColor != color) {
            mCurPlayCountColor = color;
            ViewUtils.setTextColor(text,color);
            icon.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }
}
