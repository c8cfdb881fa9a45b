/*
 * Callback pair notified when an item is hidden or shown.
 */
package com.pritevik.navi.keyguard.picturepage.app.listener;

public interface ItemActionListener {
	void onHide();
	void onShow();
}
