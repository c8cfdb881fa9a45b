/*
 * Notified by CarouselBussinessManager when a scheduled business-time alarm fires.
 */
package com.pritevik.navi.keyguard.carousel;

public interface CarouselCallback {
	void onCarouselTime();
}
