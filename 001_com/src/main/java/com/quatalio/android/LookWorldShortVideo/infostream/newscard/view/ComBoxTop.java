package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox.ComBoxViewTopImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox.IComBox;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.AvatarImageView;

/**
 * The author row above a card's content (smart_info_combox_top).
 */
public class ComBoxTop extends LinearLayout {

    private final IComBox mIComBox;

    public ComBoxTop(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mIComBox = new ComBoxViewTopImpl(context, this);
    }

    @Nullable
    public AvatarImageView getIvAuthorIcon() {
        return mIComBox.getIvAuthorIcon();
    }

    @Nullable
    public View getIvCpLogo() {
        return mIComBox.getIvCpLogo();
    }

    public void setAuthorText(String text) {
        mIComBox.setAuthorText(text);
    }
}
