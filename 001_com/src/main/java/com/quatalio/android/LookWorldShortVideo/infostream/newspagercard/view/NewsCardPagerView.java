package com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view;

public class NewsCardPagerView {
}
