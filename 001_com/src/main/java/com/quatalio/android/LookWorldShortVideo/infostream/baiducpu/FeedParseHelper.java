package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

public class FeedParseHelper {
}
