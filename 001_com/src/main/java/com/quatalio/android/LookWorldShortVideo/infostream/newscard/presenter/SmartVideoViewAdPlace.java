package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

public class SmartVideoViewAdPlace {
}
