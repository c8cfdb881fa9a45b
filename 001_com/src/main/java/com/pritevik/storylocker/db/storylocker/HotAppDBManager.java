package com.pritevik.storylocker.db.storylocker;

import android.content.Context;

import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.entity.HotApp;
import com.pritevik.storylocker.entity.HotAppList;

import java.util.List;

/** The recommended apps, by package, with whether their icon is downloaded. */
public class HotAppDBManager extends BaseDBManager {
    private static HotAppDBManager sInstance;
    private final JsonTable<HotApp> mTable;
    private final JsonTable.KeyOf<HotApp> mKey = new JsonTable.KeyOf<HotApp>() {
        @Override
        public String key(HotApp item) {
            return item.getAppPgName();
        }
    };

    private HotAppDBManager(Context context) {
        super(context);
        mTable = new JsonTable<HotApp>(mContext, "hot_app", HotApp.class);
    }

    public static synchronized HotAppDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HotAppDBManager(context);
        }
        return sInstance;
    }

    public boolean insertAfterDeleteAll(HotAppList hotApps) {
        return mTable.replaceAll(hotApps, mKey);
    }

    private HotAppList query(boolean downloaded) {
        HotAppList list = new HotAppList();
        for (HotApp app : mTable.all()) {
            if ((app.isAppIconDownload() != 0) == downloaded) {
                list.add(app);
            }
        }
        return list;
    }

    public HotAppList queryIconDownloadFinshHotApps() {
        return query(true);
    }

    public HotAppList queryIconDownloadNotFinishHotApps() {
        return query(false);
    }

    public void updateMultiIconDownloadState(List<HotApp> hotApps) {
        for (HotApp app : hotApps) {
            HotApp stored = mTable.get(mKey.key(app));
            if (stored != null) {
                stored.setAppIconDownload(app.isAppIconDownload());
                mTable.put(mKey.key(stored), stored);
            }
        }
    }
}
