/*
 * Base bottom bar of a news card: it inflates a layout into the given parent and keeps references
 * to the label, author, source, dislike, ad-logo, avatar and cp-logo views found by id. Subclasses
 * change the layout through getLayoutResId and add views by extending setupViews, which runs
 * inside the constructor before any subclass field initializers. Any view a layout lacks stays
 * null, so setters check for null or hand the view to ViewUtils. The favorite hooks do nothing
 * here and are filled in by subclasses.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.AvatarImageView;
import com.smart.system.commonlib.ViewUtils;

public class ComBoxViewImpl implements IComBox {
    @Nullable
    protected TextView mTvLabel;
    @Nullable
    protected TextView mTvFirst;
    @Nullable
    protected TextView mTvSecond;

    @Nullable
    protected TextView mTvMisLike;
    @Nullable
    protected ImageView mIvAdLogo;

    @Nullable
    protected View mVgAuthor;
    @Nullable
    protected AvatarImageView mIvAuthorIcon;
    @Nullable
    protected View mIvCpLogo;

    protected final ViewGroup mParentView;

    public ComBoxViewImpl(Context context, ViewGroup parentView) {
        // Assigned before setupViews because inflation attaches the layout into mParentView.
        mParentView = parentView;
        setupViews(context, parentView);
    }

    protected void setupViews(Context context, ViewGroup parentView) {
        // With a non-null root the inflated views become children of the parent, so the lookups
        // below search the newly added content.
        LayoutInflater.from(context).inflate(getLayoutResId(), mParentView);
        mTvLabel = (TextView) parentView.findViewById(R.id.bottom_00first_text);
        mTvFirst = (TextView) parentView.findViewById(R.id.bottom_first_text);
        mTvSecond = (TextView) parentView.findViewById(R.id.bottom_second_text);
        mTvMisLike = (TextView) parentView.findViewById(R.id.bottom_container_mislike);
        mIvAdLogo = (ImageView) parentView.findViewById(R.id.bottom_container_adlogo);
        // 作者头像
        mVgAuthor = parentView.findViewById(R.id.vgAvatar);
        mIvAuthorIcon = (AvatarImageView) parentView.findViewById(R.id.avatar);
        // cp标记
        mIvCpLogo = parentView.findViewById(R.id.ivCpLogo);
    }

    protected int getLayoutResId() {
        return R.layout.smart_info_combox;
    }

    @Nullable
    @Override
    public View getVgAuthor() {
        return mVgAuthor;
    }

    @Nullable
    @Override
    public AvatarImageView getIvAuthorIcon() {
        return mIvAuthorIcon;
    }

    @Nullable
    @Override
    public View getIvCpLogo() {
        return mIvCpLogo;
    }

    @Override
    public void setAuthorText(String text) {
        // Empty or null text clears the view and hides it with GONE so it takes no space;
        // non-empty text sets it and shows it.
        if(mTvFirst!=null) {
            if (!TextUtils.isEmpty(text)) {
                mTvFirst.setText(text);
                mTvFirst.setVisibility(View.VISIBLE);
            } else {
                mTvFirst.setText(null);
                mTvFirst.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setLabelText(String text) {
        if(mTvLabel!=null) {
            if (!TextUtils.isEmpty(text)) {
                mTvLabel.setText(text);
                mTvLabel.setVisibility(View.VISIBLE);
            } else {
                mTvLabel.setText(null);
                mTvLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setMisLikeVisibility(int visibility) {
        // Null when the layout has no dislike view, in which case the call does nothing.
        if(mTvMisLike != null && mTvMisLike.getVisibility() != visibility){
            mTvMisLike.setVisibility(visibility);
        }
    }

    @Override
    public void setTextParams(String infoSource, boolean isAd, int playCount) {
        if (isAd) {
            ViewUtils.setText(mTvSecond,"广告");
        } else if (!TextUtils.isEmpty(infoSource)) {
            ViewUtils.setText(mTvSecond,infoSource);
        } else {
            ViewUtils.setText(mTvSecond,null);
        }
        ViewUtils.setVisibility(mIvAdLogo,isAd?View.VISIBLE:View.GONE);
    }

    @Override
    public void setTextSize(int unit, float size){
        ViewUtils.setTextSize(mTvLabel,unit,size);
        ViewUtils.setTextSize(mTvFirst,unit,size);
        ViewUtils.setTextSize(mTvSecond,unit,size);
    }

    @Override
    public View getBtnFavorite() {
        return null;
    }

    @Override
    public void setFavoriteStatus(boolean collected) {

    }

    @Override
    public void setChildViewClickListener(@Nullable View.OnClickListener listener) {

    }

}
