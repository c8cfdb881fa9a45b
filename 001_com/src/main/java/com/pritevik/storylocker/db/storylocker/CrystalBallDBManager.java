package com.pritevik.storylocker.db.storylocker;

import com.pritevik.storylocker.entity.CrystalBall;

import android.content.Context;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import java.util.List;

public class CrystalBallDBManager {
    private static CrystalBallDBManager sInstance;

    public void insertAfterDeleteAll(List<CrystalBallPublish> list) {
    }

    public boolean updateCrystalBalls(List<CrystalBallPublish> list) {
        return false;
    }

    public boolean deleteByPublishId(List<Integer> list) {
        return false;
    }

    public List<CrystalBallPublish> queryCrystalBallByTime(String string) {
        return null;
    }

    public List<CrystalBallPublish> queryAllCrystalBall() {
        return null;
    }

    public static synchronized CrystalBallDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrystalBallDBManager();
        }
        return sInstance;
    }

    public void queryDownloadNotFinishCrystalBall() {
    }

    public void updateDownLoadFinish(CrystalBall crystalBall) {
    }
}
