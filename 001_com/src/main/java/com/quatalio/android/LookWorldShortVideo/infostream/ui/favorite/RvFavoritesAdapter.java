package com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite;

public class RvFavoritesAdapter {
}
