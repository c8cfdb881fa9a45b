/*
 * Marks a page indicator as a ViewPager page change listener; it adds no methods.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
