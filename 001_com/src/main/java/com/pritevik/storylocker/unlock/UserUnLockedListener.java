package com.pritevik.storylocker.unlock;

import android.content.Context;

/** Told when the user unlocks the device storage for the first time after boot. */
public interface UserUnLockedListener {
    default void onUserUnlocked(Context context) {
    }
}
