package com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache;

public class AdViewCache {
}
