/*
 * Builds a horizontal, vertically centred row for an article's basic attributes and hands all of
 * its content to one IComBox implementation chosen by an integer type. The type comes either from
 * the smart_info_type XML attribute during construction or from a later inflate call. The first
 * call that matches a known type fixes the implementation for the life of the view. Every getter
 * and setter forwards to that implementation, and before inflation they do nothing or return null.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox.ComBoxViewFavoriteImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox.ComBoxViewImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox.ComBoxViewTopImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox.ComBoxViewVideo2Impl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox.ComBoxViewVideoImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox.IComBox;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.AvatarImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * brief：文章基本属性框 （发表人，评论，阅读量等等）
 */
public class ComBoxView extends LinearLayout {

    /**
     * Delegate that all accessors forward to. It stays null until inflate receives a known type,
     * and once set it is never replaced.
     */
    private IComBox mIComBox;

    /**
     * The annotation lets lint check values passed to inflate. With SOURCE retention it has no
     * runtime effect, so any int still compiles through other paths.
     */
    @IntDef({ComBoxType.news_top,
            ComBoxType.news_img_txt,
            ComBoxType.news_video,
            ComBoxType.news_video2,
            ComBoxType.news_favorite})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ComBoxType {
        int news_top = 0; //头条
        int news_img_txt = 1; //图文
        int news_video = 2; //视频
        int news_video2 = 3; //小视频
        int news_favorite = 4; // 收藏
    }

    public ComBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.SmartInfoComBox);
        // A result of -1 means the attribute was absent. In that case no implementation is built,
        // and the owner must call inflate itself.
        final int infoType = attributeArray.getInt(R.styleable.SmartInfoComBox_smart_info_type, -1);
        if (infoType != -1) {
            inflate(infoType);
        }
        // Both reads finish before the TypedArray is recycled, because it must not be used after
        // recycle.
        attributeArray.recycle();
    }

    @Nullable
    public View getVgAuthor() {
        return mIComBox != null ? mIComBox.getVgAuthor() : null;
    }

    @Nullable
    public AvatarImageView getIvAuthorIcon() {
        return mIComBox != null ? mIComBox.getIvAuthorIcon() : null;
    }

    @Nullable
    public View getIvCpLogo() {
        return mIComBox != null ? mIComBox.getIvCpLogo() : null;
    }

    public View getBtnFavorite() {
        return mIComBox != null ? mIComBox.getBtnFavorite() : null;
    }

    /**
     * The early return makes inflation one-shot, so a second call with a different type keeps the
     * first implementation. The context and this view are passed to the chosen implementation's
     * constructor.
     */
    public void inflate(@ComBoxType int type) {
        if (mIComBox != null) {
            return;
        }
        switch (type) {
            case ComBoxType.news_img_txt:
                mIComBox = new ComBoxViewImpl(getContext(), this);
                break;
            case ComBoxType.news_video:
                mIComBox = new ComBoxViewVideoImpl(getContext(), this);
                break;
            case ComBoxType.news_video2:
                mIComBox = new ComBoxViewVideo2Impl(getContext(), this);
                break;
            case ComBoxType.news_favorite:
                mIComBox = new ComBoxViewFavoriteImpl(getContext(), this);
                break;
            case ComBoxType.news_top:
                mIComBox = new ComBoxViewTopImpl(getContext(), this);
                break;
            // An unknown value such as 7 leaves mIComBox null, so a later call with a valid type
            // can still inflate.
            default:
        }
    }

    public void setAuthorText(String author) {
        if (mIComBox != null) {
            mIComBox.setAuthorText(author);
        }
    }

    public void setChildViewClickListener(@Nullable OnClickListener l) {
        if (mIComBox != null) {
            mIComBox.setChildViewClickListener(l);
        }
    }

    public void setFavoriteStatus(boolean isFavorite) {
        if (mIComBox != null) {
            mIComBox.setFavoriteStatus(isFavorite);
        }
    }

    public void setLabelText(String label) {
        if (mIComBox != null) {
            mIComBox.setLabelText(label);
        }
    }

    public void setMisLikeVisibility(int misLikeVisibility) {
        if (mIComBox != null) {
            mIComBox.setMisLikeVisibility(misLikeVisibility);
        }
    }

    /**
     * Forwards all three values unchanged; the meaning of isTop and combox is left to the
     * implementation.
     */
    public void setTextParams(String label, boolean isTop, int combox) {
        if (mIComBox != null) {
            mIComBox.setTextParams(label, isTop, combox);
        }
    }

    public void setTextSize(int unit, float size) {
        if (mIComBox != null) {
            mIComBox.setTextSize(unit, size);
        }
    }
}
