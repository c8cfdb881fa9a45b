/*
 * Video bar variant that adds a relation text view to the video layout: it reuses the parent's ad,
 * source and play-count logic, then hides the relation text for ads and shows it otherwise, and
 * scales it together with the other texts.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.smart.system.commonlib.ViewUtils;

public class ComBoxViewVideo2Impl  extends ComBoxViewVideoImpl {

    public ComBoxViewVideo2Impl(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    /**
     * Has no initializer, so the value assigned by setupViews during the super constructor is
     * kept.
     */
    private TextView mTvRelation;

    @Override
    protected void setupViews(Context context, ViewGroup parentView) {
        super.setupViews(context, parentView);
        mTvRelation = (TextView) parentView.findViewById(R.id.tvRelation);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.smart_info_combox_for_video2;
    }

    @Override
    public void setTextParams(String infoSource, boolean isAd, int playCount) {
        super.setTextParams(infoSource, isAd, playCount);
        ViewUtils.setVisibility(mTvRelation,isAd?View.GONE:View.VISIBLE);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        ViewUtils.setTextSize(mTvRelation,unit,size);
    }
}
