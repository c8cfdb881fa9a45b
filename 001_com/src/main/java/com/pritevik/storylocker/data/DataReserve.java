package com.pritevik.storylocker.data;

import android.content.Context;

public class DataReserve {
    public static void storeStoryLockerVersionCode(int value) {
    }

    public static int acquireStoryLockerVersionCode() {
        return 0;
    }

    public static void storePartialState(Context context) {
    }

    public static boolean containsOldVersionKey() {
        return false;
    }

    public static void removeOldVersionKey() {
    }
}
