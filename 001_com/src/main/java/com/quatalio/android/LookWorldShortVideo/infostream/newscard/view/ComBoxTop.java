package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

public class ComBoxTop {
}
