package com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.MultiItemAdapter;

/**
 * The favourites list: the cards of the items, under their day headings.
 */
public class RvFavoritesAdapter extends MultiItemAdapter {

    public RvFavoritesAdapter(Context context, RecyclerView rv, SmartInfoPage page, MultiChannel multiChannel) {
        super(context, rv, page, multiChannel);
    }
}
