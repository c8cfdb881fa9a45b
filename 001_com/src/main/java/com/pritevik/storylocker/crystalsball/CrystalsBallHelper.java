package com.pritevik.storylocker.crystalsball;

import com.pritevik.storylocker.analysis.StatsTypeEnum;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.WallpaperList;

import android.content.Context;

public class CrystalsBallHelper {
    private static CrystalsBallHelper sInstance;

    public void showCrystalBallByCurrentTime(CrystalBallRecallListener crystalBallRecallListener) {
    }

    public void bindCrystalBallToHolder(CrystalBallRecallListener crystalBallRecallListener) {
    }

    public void addDataChangeListenter(CrystalBallStateListener crystalBallStateListener) {
    }

    public void updateCrystalsLinkState(Context context) {
    }

    public void startBindOtherCrystalWork() {
    }

    public Object getCurrentCrystalBall() {
        return null;
    }

    public static synchronized CrystalsBallHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrystalsBallHelper();
        }
        return sInstance;
    }

    public int getCrystalBallDisplayPriority(CrystalBall crystalBall) {
        return 0;
    }

    public Object startBindPaperCrystalWork(WallpaperList wallpaperList) {
        return null;
    }

    public static StatsTypeEnum getStatisticsTypeByHolderType(Object arg) {
        return null;
    }

    public static int getHolderTypeInServer(Object arg) {
        return 0;
    }
}
