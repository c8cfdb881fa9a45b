/*
 * Favorite-button variant of the card's bottom bar: it inflates its own layout through the base
 * class, then looks up the favorite button, its icon and its label so callers can wire clicks and
 * switch between the collected and not-collected look. setupViews runs from the base constructor,
 * so these fields are filled before any subclass constructor body would run.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.smart.system.commonlib.ViewUtils;

/**
 * 收藏布局
 */
public class ComBoxViewFavoriteImpl extends ComBoxViewImpl {

    private View mIvFavStatus;
    private TextView mTvFavStatus;
    private View mBtnFav;

    public ComBoxViewFavoriteImpl(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.smart_info_combox_favorite;
    }

    @Override
    public View getBtnFavorite() {
        return mBtnFav;
    }

    @Override
    public void setFavoriteStatus(boolean collected) {
        if (collected){
            mTvFavStatus.setText("已收藏");
            mIvFavStatus.setBackgroundResource(R.drawable.smart_info_ic_collected);
        }else {
            mTvFavStatus.setText("收藏");
            mIvFavStatus.setBackgroundResource(R.drawable.smart_info_ic_collect);
        }
    }

    @Override
    protected void setupViews(Context context, ViewGroup parentView) {
        super.setupViews(context, parentView);
        mBtnFav = parentView.findViewById(R.id.btnFavorite);
        mTvFavStatus = (TextView) parentView.findViewById(R.id.tvFavorite);
        mIvFavStatus = parentView.findViewById(R.id.ivFavStatus);
    }

    @Override
    public void setChildViewClickListener(@Nullable View.OnClickListener listener) {
        super.setChildViewClickListener(listener);
        mBtnFav.setOnClickListener(listener);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        ViewUtils.setTextSize(mTvFavStatus, unit, size);
    }
}
