package com.pritevik.storylocker.crystalsball;

import android.content.Context;
import com.pritevik.storylocker.entity.CrystalBallPublish;

public class CrystalRedDotManager {
    private static CrystalRedDotManager sInstance;

    public static synchronized CrystalRedDotManager getInstance() {
        if (sInstance == null) {
            sInstance = new CrystalRedDotManager();
        }
        return sInstance;
    }

    public void addRedDotListener(BottomAreaCrystalBall bottomAreaCrystalBall, CrystalBallPublish crystalBallPublish) {
    }

    public void removeRedDotListener(BottomAreaCrystalBall bottomAreaCrystalBall) {
    }

    public void onScreenTurnedOn(Context context) {
    }

    public void reset(Context context, Object arg) {
    }

    public static class BottomAreaCrystalBall {
    }
}
