package com.quatalio.android.LookWorldShortVideo.infostream.viewpagerindicator;

/**
 * A pager adapter whose tabs may show an icon (0 for none).
 */
public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
