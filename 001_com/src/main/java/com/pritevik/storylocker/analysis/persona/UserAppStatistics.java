package com.pritevik.storylocker.analysis.persona;

import android.content.Context;

public class UserAppStatistics {
    public static void statisticUserAppsSnap(Context context) {
    }
}
