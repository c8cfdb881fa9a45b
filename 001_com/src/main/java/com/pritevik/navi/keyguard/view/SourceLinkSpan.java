/*
 * Clickable caption span over the image source text. It keeps the wallpaper and the click helper,
 * so that a click goes through SafeModeManager.checkSafeMode and then reaches the helper's
 * onSourceLinkClick by way of LinkClickCallback. The normal and pressed colors are handled by the
 * base TouchHighlightSpan.
 */
package com.pritevik.navi.keyguard.view;

import android.view.View;

import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.navi.keyguard.details.assist.SourceLinkClickHelper;
import com.pritevik.navi.keyguard.ui.SafeModeManager;

/**
 * @Description 来源信息点击事件
 **/
class SourceLinkSpan extends SpanTextView.TouchHighlightSpan {

    SummaryTextView.CaptionBuilder captionBuilder;
    SourceLinkClickHelper helper;
    Wallpaper wallpaper;

    SourceLinkSpan(SummaryTextView.CaptionBuilder captionBuilder, int unpressedColor, int pressedColor, SourceLinkClickHelper listener, Wallpaper wallpaper) {
        super(unpressedColor, pressedColor);
        this.captionBuilder = captionBuilder;
        this.helper = listener;
        this.wallpaper = wallpaper;
    }

    @Override
    public void onClick(final View widget) {

        // With no helper there is nobody to notify, so the click is dropped without reaching
        // SafeModeManager.
        if (helper != null) {
            // the click is handed on through the safe mode check
            SafeModeManager.checkSafeMode(null, new LinkClickCallback(this));
        }
    }
}
