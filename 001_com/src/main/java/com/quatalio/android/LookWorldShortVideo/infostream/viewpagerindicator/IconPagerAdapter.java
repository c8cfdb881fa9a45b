package com.quatalio.android.LookWorldShortVideo.infostream.viewpagerindicator;

public interface IconPagerAdapter {
}
