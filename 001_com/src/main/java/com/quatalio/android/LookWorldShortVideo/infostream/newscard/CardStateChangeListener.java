package com.quatalio.android.LookWorldShortVideo.infostream.newscard;

/**
 * 卡片状态监听
 *
 */

public interface CardStateChangeListener {

	/**
	 * 横向滑动
	 */
	void onCardContainerHorizontalMove(float shiftX);
}
