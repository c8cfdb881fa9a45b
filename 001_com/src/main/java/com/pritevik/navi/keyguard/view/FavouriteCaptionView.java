/*
 * Shows the caption panel for a favourite wallpaper on top of CaptionsLayout. It fills the
 * inherited view fields from its own layout ids and shows the panel only when the wallpaper has a
 * caption. It then binds the summary, link area and title from that caption. The link area appears
 * only when the caption's link state is not NONE, with a background derived from the caption's
 * detail colour. The title layout is registered as a click target, but onClick ignores the click.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.BitmapUtils;
import com.smart.system.keyguard.R;

public class FavouriteCaptionView extends CaptionsLayout {

    public FavouriteCaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the scroll-end animation is ended here.
     */
    @Override
    protected void endAnimations() {
        endScrollEndAnimation();
    }

    @Override
    protected void findViews() {
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleView = (TextView) findViewById(R.id.title);
        summaryView = (SummaryTextView) findViewById(R.id.summary);
        linkView = (DetailTextView) findViewById(R.id.link_layout);
    }

    @Override
    public void showWallpaperCaption(Wallpaper favouriteWallpaper) {
        // Without a caption the whole panel is hidden and nothing is bound.
        Caption caption = favouriteWallpaper.getCaption();
        if (caption != null) {
            setVisibility(VISIBLE);
            summaryView.bindCaption(favouriteWallpaper, sourceClickHelper, detailLinkClickHelper);
            setMoreDetailsArea(caption);
            setTitleText(caption.getTitle(), caption.getMoreDetailsName());
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.title_layout).setOnClickListener(this);
    }

    @Override
    public void setMoreDetailsArea(Caption caption) {
        boolean needShowLink = caption.getLinkState() != Caption.LinkState.NONE;
        if (needShowLink) {
            setLinkVisible(true);
            setLinkBackground(BitmapUtils.blendAlpha(caption.getDetailColorNew(), 153));
            setLinkText(caption);
            setLinkIcon(caption.getMoreDetailsIconUrl());
        } else {
            setLinkVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        //ignore
    }
}
