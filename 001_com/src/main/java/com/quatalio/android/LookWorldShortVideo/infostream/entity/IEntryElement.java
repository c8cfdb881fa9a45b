package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import android.content.Context;
import android.view.View;

/**
 * The view a content SDK gives for an entry card.
 */
public interface IEntryElement {

    Object getElement();

    View getView();

    int getExpectHeight(Context context);

    void relayoutViews(Context context, View itemView, View elementView, int titleTextSize);

    void reportShow();
}
