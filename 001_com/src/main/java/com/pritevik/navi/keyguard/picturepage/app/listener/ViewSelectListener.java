/*
 * Callback reporting a view together with its new selection state.
 */
package com.pritevik.navi.keyguard.picturepage.app.listener;

import android.view.View;

public interface ViewSelectListener {
	void onSelectionChanged(View view,boolean isSelected);
}
