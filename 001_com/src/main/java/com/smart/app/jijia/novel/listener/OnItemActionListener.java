package com.smart.app.jijia.novel.listener;

/**
 * Clicks on and exposures of the rows of a list.
 */
public interface OnItemActionListener {
    void onItemClick(boolean clickOrExpose, Object data, int position);

    void onItemExpose(Object data, int position);
}
