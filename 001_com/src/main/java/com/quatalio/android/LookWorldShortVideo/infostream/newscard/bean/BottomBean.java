package com.quatalio.android.LookWorldShortVideo.infostream.newscard.bean;

public class BottomBean {
}
