package com.pritevik.storylocker.date;

import android.content.Context;

/** Told when the day changes. */
public interface DateChangeListener {
    void onOneDayChange(Context context);
}
