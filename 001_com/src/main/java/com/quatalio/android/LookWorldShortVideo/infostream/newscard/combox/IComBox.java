package com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox;

import android.view.View;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.widget.AvatarImageView;

/**
 * The info row of a card (label, source, counts, author, favourite), in one of its layouts.
 */
public interface IComBox {

    @Nullable
    View getVgAuthor();

    @Nullable
    AvatarImageView getIvAuthorIcon();

    @Nullable
    View getIvCpLogo();

    void setAuthorText(String text);

    void setLabelText(String text);

    void setMisLikeVisibility(int visibility);

    void setTextParams(String infoSource, boolean isAd, int playCount);

    void setTextSize(int unit, float size);

    @Nullable
    View getBtnFavorite();

    void setFavoriteStatus(boolean collected);

    void setChildViewClickListener(@Nullable View.OnClickListener listener);
}
