/*
 * Passes a click to onNoDoubleClick only when more than 500 ms have passed since the last accepted
 * click.
 */
package com.obtatec.filemanager.utils;

import android.view.View;

import java.util.Calendar;

/**
 * 描述：防止快速点击view两次,当作普通的点击监听使用即可
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
  public static final  int MIN_CLICK_DELAY_TIME = 500;
  private long lastClickTime = 0;

  @Override
  public void onClick(View v) {
    long currentTime = Calendar.getInstance().getTimeInMillis();
    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
      // Dropped clicks don't reset the timer, so taps 400 ms apart forward every other one.
      lastClickTime = currentTime;
      onNoDoubleClick(v);
    }
  }

  protected abstract void onNoDoubleClick(View v);
}
