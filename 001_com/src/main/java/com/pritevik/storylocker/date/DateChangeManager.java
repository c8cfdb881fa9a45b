package com.pritevik.storylocker.date;

import android.content.Context;

public class DateChangeManager {
    private static DateChangeManager sInstance;

    public static synchronized DateChangeManager getInstance() {
        if (sInstance == null) {
            sInstance = new DateChangeManager();
        }
        return sInstance;
    }

    public void removeDateChangeListener(BottomAreaCrystalBall bottomAreaCrystalBall) {
    }

    public void addDateChangeListener(BottomAreaCrystalBall bottomAreaCrystalBall) {
    }

    public void addDateChangeListener(ProcessStatsManager processStatsManager) {
    }

    public void onOneDayChange(Context context) {
    }

    public static class BottomAreaCrystalBall {
    }

    public static class ProcessStatsManager {
    }
}
