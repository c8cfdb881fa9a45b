package com.pritevik.storylocker.db.storylocker;

import android.content.Context;

import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/** The crystal balls published by the server, each with its show times ("yyyy-MM-dd HH:mm:ss"). */
public class CrystalBallDBManager extends BaseDBManager {
    private static CrystalBallDBManager sInstance;
    private final JsonTable<CrystalBallPublish> mTable;
    private final JsonTable.KeyOf<CrystalBallPublish> mKey = new JsonTable.KeyOf<CrystalBallPublish>() {
        @Override
        public String key(CrystalBallPublish item) {
            return String.valueOf(item.getmPublishId());
        }
    };

    private CrystalBallDBManager(Context context) {
        super(context);
        mTable = new JsonTable<CrystalBallPublish>(mContext, "crystal_ball", CrystalBallPublish.class);
    }

    public static synchronized CrystalBallDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrystalBallDBManager(context);
        }
        return sInstance;
    }

    public boolean insertAfterDeleteAll(List<CrystalBallPublish> publishes) {
        return mTable.replaceAll(publishes == null ? new ArrayList<CrystalBallPublish>() : publishes, mKey);
    }

    /** Stores these publishes in place of those with the same id. */
    public boolean updateCrystalBalls(List<CrystalBallPublish> publishes) {
        boolean all = true;
        for (CrystalBallPublish publish : publishes) {
            all &= mTable.put(mKey.key(publish), publish);
        }
        return all;
    }

    public boolean deleteByPublishId(List<Integer> publishIds) {
        boolean any = false;
        for (Integer id : publishIds) {
            any |= mTable.remove(String.valueOf(id));
        }
        return any;
    }

    public List<CrystalBallPublish> queryAllCrystalBall() {
        return mTable.all();
    }

    /** The publishes showing at the given time ("yyyy-MM-dd HH:mm:ss"). */
    public List<CrystalBallPublish> queryCrystalBallByTime(String time) {
        long at = DateUtils.parseDateTimeString(time);
        List<CrystalBallPublish> result = new ArrayList<CrystalBallPublish>();
        for (CrystalBallPublish publish : mTable.all()) {
            long from = DateUtils.parseDateTimeString(publish.getmShowTimeFrom());
            long to = DateUtils.parseDateTimeString(publish.getmShowTimeTo());
            if ((from < 0 || from <= at) && (to < 0 || at <= to)) {
                result.add(publish);
            }
        }
        return result;
    }

    /** Publishes whose ball's icon is not downloaded yet. */
    public List<CrystalBallPublish> queryDownloadNotFinishCrystalBall() {
        List<CrystalBallPublish> result = new ArrayList<CrystalBallPublish>();
        for (CrystalBallPublish publish : mTable.all()) {
            if (publish.getmCrystalBall() != null && publish.getmCrystalBall().getDownloadFinish() == 0) {
                result.add(publish);
            }
        }
        return result;
    }

    /** Marks the ball's icons downloaded, in every publish that shows it. */
    public void updateDownLoadFinish(CrystalBall crystalBall) {
        for (CrystalBallPublish publish : mTable.all()) {
            CrystalBall ball = publish.getmCrystalBall();
            if (ball != null && ball.getId() == crystalBall.getId()) {
                ball.setDownloadFinish(1);
                mTable.put(mKey.key(publish), publish);
            }
        }
    }
}
