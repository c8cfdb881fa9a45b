/*
 * Applies crystal-ball recall pushes to the local crystal-ball database: listed publish ids are
 * deleted, and pushed publishes that already exist locally are rewritten. Publishes whose icon or
 * icon-zip URL differs from the stored one are written only after their icons download. When the
 * network is not ready or a download fails, the raw push json is kept in a multi-process
 * preference and replayed later through handlePendingPushInfo. After any database change the
 * wallpaper list is flagged for refresh and registered CrystalBallRecallListener objects are
 * notified.
 */
package com.pritevik.navi.keyguard.gnpush;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.download.NetAccessUtils;
import com.pritevik.storylocker.crystalsball.CrystalBallRecallListener;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.db.storylocker.CrystalBallDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.push.PushManager;
import com.pritevik.storylocker.push.entity.CrystalBallRecallPushInfo;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CrystalBallRecallManager {
    private static final String LOG_TAG = "CrystalBallRecall";

    private static volatile CrystalBallRecallManager instance;
    /**
     * Keyed by caller-chosen strings; weak references let listeners be collected without explicit
     * removal, and cleared entries are skipped when notifying.
     */
    private HashMap<String, WeakReference<CrystalBallRecallListener>> listeners = new HashMap<String, WeakReference<CrystalBallRecallListener>>();

    private CrystalBallRecallManager() {
    }

    /**
     * Used when the saved json is replayed. Only icon-changed publishes are handled here, because
     * the unchanged ones were already written to the database when the push first arrived.
     */
    private void processIconChangedOnly(Context context, List<CrystalBallPublish> publishList) {
        if (isEmpty(publishList)) {
            DebugLogUtil.d(LOG_TAG, "processIconChangedOnly updateList empty");
            return;
        }
        boolean updated;
        boolean allIconDone;

        CrystalBallDBManager dbLogic = CrystalBallDBManager.getInstance(context);
        // The whole table is loaded so that each pushed publish can be matched by id in memory.
        List<CrystalBallPublish> dbCrystalBallList = dbLogic.queryAllCrystalBall();
        // classify the recall list will using separately.
        List<CrystalBallPublish> iconChangedList = new ArrayList<CrystalBallPublish>();
        // Passing null for the remained list makes classifyPublishes drop publishes whose icons
        // are unchanged.
        classifyPublishes(publishList, dbCrystalBallList, iconChangedList, null);
        if (isEmpty(iconChangedList)) {
            DebugLogUtil.d(LOG_TAG, "processIconChangedOnly iconChangedList empty");
            return;
        }
        // download icons
        allIconDone = downloadIcons(context, iconChangedList);
        // Short-circuit: the database is written only if every icon downloaded, so stored rows
        // keep their old icon URLs until all the new icons are present.
        updated = allIconDone && updateDb(dbLogic, iconChangedList);
        DebugLogUtil.d(LOG_TAG, "processIconChangedOnly allIconDone? " + allIconDone);
        DebugLogUtil.d(LOG_TAG, "processIconChangedOnly updated? " + updated);

        // When a download fails the json is left in place, so a later replay can retry it.
        if (allIconDone) {
            // Delete the json because no any icon need to do.
            deleteRecallJson(context);
        }
        if (updated) {
            // notify MainActivity to refresh wallpaper list.
            refreshWallpaperList(context);
            // inform StoryLockerWidget or other hosts which implemented CrystalBallRecallListener
            notifyAllRecallListeners();
        }
    }

    /**
     * Gates icon downloads in processUpdateList and the replay listener registered there.
     */
    private static boolean isNetworkReady(Context context) {
        return NetAccessUtils.checkAccess(context, 35);
    }

    public static String getRecallJson(Context context) {
        return AppMultiProcessPreferenceBase.getCrystalBallRecallJson(context);
    }

    private static void refreshWallpaperList(Context context) {
        KeyguardViewHostManager.notifyNextRefreshWallpaperList(context);
    }
    /**
     * Double-checked locking on the volatile field creates exactly one manager on first use.
     */
    public static CrystalBallRecallManager getInstance() {
        if (instance == null) {
            synchronized (CrystalBallRecallManager.class) {
                if (instance == null) {
                    instance = new CrystalBallRecallManager();
                }
            }
        }

        return instance;
    }

    /**
     * Handle the push info: the deleteList and updateList.
     *
     * @param pushInfo
     * @return return true if any item was deleted or updated.
     */
    public boolean handleRecallPushInfo(Context context, CrystalBallRecallPushInfo pushInfo, String json) {
        // Deletion runs before the update, and both always run; the result is true if either one
        // changed the database.
        if (pushInfo == null) {
            return false;
        }
        // 1. process delete list
        boolean deleted = processDeleteList(context, pushInfo.getDeleteList());
        // 2. process update list
        boolean updated = processUpdateList(context, pushInfo.getUpdateList(), json);
        return deleted || updated;
    }

    /**
     * Replays the json saved by saveRecallJson. PushManager parses it again, and only
     * CRYSTAL_BALL_RECALL entries of type CrystalBallRecallPushInfo are processed, each through
     * processIconChangedOnly. Nothing happens when no json is stored.
     */
    public void handlePendingPushInfo(final Context context) {
        String json = getRecallJson(context);
        if (TextUtils.isEmpty(json)) {
            DebugLogUtil.d(LOG_TAG, "processPushInfoWhenWaitWifi no json");
            return;
        }
        PushManager.getInstance().handlePushInfo(context, json, new PushManager.OnPushHandleListener() {
            @Override
            public void onHandle(Map<PushManager.PUSH_TYPE, Set<Object>> data) {
                if (data == null) return;
                if (!data.containsKey(PushManager.PUSH_TYPE.CRYSTAL_BALL_RECALL)) return;
                Set<Object> allRecalls = data.get(PushManager.PUSH_TYPE.CRYSTAL_BALL_RECALL);
                if (allRecalls == null) return;

                for (Object recall : allRecalls) {
                    if (recall instanceof CrystalBallRecallPushInfo) {
                        CrystalBallRecallPushInfo pushInfo = (CrystalBallRecallPushInfo) recall;
                        // just deal with icon changed.
                        processIconChangedOnly(context, pushInfo.getUpdateList());
                    }
                }
            }
        });
    }

    private boolean processUpdateList(Context context, List<CrystalBallPublish> publishList, String json) {
        if (isEmpty(publishList)) {
            return false;
        }
        // Accumulates whether any write happened across both lists; this decides the refresh and
        // notification at the end.
        boolean updated = false;
        boolean allIconDone;

        CrystalBallDBManager dbLogic = CrystalBallDBManager.getInstance(context);
        List<CrystalBallPublish> dbCrystalBallList = dbLogic.queryAllCrystalBall();
        // classify the recall list will using separately.
        List<CrystalBallPublish> iconChangedList = new ArrayList<CrystalBallPublish>();
        List<CrystalBallPublish> iconRemainedList = new ArrayList<CrystalBallPublish>();
        classifyPublishes(publishList, dbCrystalBallList, iconChangedList, iconRemainedList);

        // do not care what changed for iconRemainedList,just put all iconRemainedList into Database.
        updated |= updateDb(dbLogic, iconRemainedList);
        DebugLogUtil.d(LOG_TAG, "iconRemainedList updated? " + updated);

        if (isNetworkReady(context)) {
            // just deal with icon changed between network available.
            // download icons
            allIconDone = downloadIcons(context, iconChangedList);
            DebugLogUtil.d(LOG_TAG, "processUpdateList allIconDone? " + allIconDone);
            // allIconDone is also true when nothing had to be downloaded, so an update with no
            // icon changes clears any saved json.
            if (allIconDone) {
                // Delete the json because no any icon need to do.
                deleteRecallJson(context);
            } else {
                // The whole original json is saved, including publishes already written; a replay
                // reprocesses only the icon-changed ones.
                saveRecallJson(context, json);
            }

            boolean iconChangedUpdated = allIconDone && updateDb(dbLogic, iconChangedList);
            updated |= iconChangedUpdated;
            DebugLogUtil.d(LOG_TAG, "iconChangedList updated? " + iconChangedUpdated);
        } else {
            DebugLogUtil.d(LOG_TAG, "wait for network available");
            // process recall json on network available
            saveRecallJson(context, json);
            // One-shot listener: on the first change that finds the network ready, it replays the
            // saved json and then removes itself. Each call made without network adds another such
            // listener.
            NetworkChangeManager.getInstance().addNetworkChangeListener(new NetworkChangeListener() {
                @Override
                public void onNetworkStateChange(Context context, boolean isNetworkAvailable) {
                    if (isNetworkReady(context)) {
                        DebugLogUtil.d(LOG_TAG, "network available");
                        // process the saved recall json
                        handlePendingPushInfo(context);
                        // unregister
                        NetworkChangeManager.getInstance().removeNetworkChangeListener(this);
                    }
                }
            });
        }

        if (updated) {
            // notify MainActivity to refresh wallpaper list.
            refreshWallpaperList(context);
            // inform StoryLockerWidget or other hosts which implemented CrystalBallRecallListener
            notifyAllRecallListeners();
        }
        return updated;
    }

    /**
     * Deletes by publish id; refresh and notification happen only when the database reports a
     * deletion.
     */
    private boolean processDeleteList(Context context, List<Integer> deleteList) {
        if (isEmpty(deleteList)) {
            return false;
        }
        boolean deleted;
        boolean updated = false;
        deleted = deleteFromDb(CrystalBallDBManager.getInstance(context), deleteList);
        DebugLogUtil.d(LOG_TAG, "processDeleteList delete done? " + deleted);
        updated |= deleted;

        if (updated) {
            // notify MainActivity to refresh wallpaper list.
            refreshWallpaperList(context);
            // inform StoryLockerWidget or other hosts which implemented CrystalBallRecallListener
            notifyAllRecallListeners();
        }
        return updated;
    }

    /**
     * Returns false without touching the database for a null manager or an empty list; otherwise
     * the result is whatever updateCrystalBalls reports.
     */
    private static boolean updateDb(CrystalBallDBManager dbLogic, List<CrystalBallPublish> updateList) {
        if (dbLogic == null) {
            return false;
        }
        if (isEmpty(updateList)) {
            return false;
        }

        return dbLogic.updateCrystalBalls(updateList);
    }

    private static void deleteRecallJson(Context context) {
        AppMultiProcessPreferenceBase.deleteCrystalBallRecallJson(context);
    }

    /**
     * Calls onCrystalBallDBRefreshed on every listener still reachable, on the calling thread, in
     * the map's iteration order.
     */
    public void notifyAllRecallListeners() {
        DebugLogUtil.d(LOG_TAG, "notifyAllRecallListeners listener size = " + listeners.size());
        for (WeakReference<CrystalBallRecallListener> listenerWeakReference: listeners.values()) {
            if (listenerWeakReference == null) {
                continue;
            }

            CrystalBallRecallListener listener = listenerWeakReference.get();
            if(listener == null) {
                continue;
            }

            listener.onCrystalBallDBRefreshed();
        }
    }
    private static boolean deleteFromDb(CrystalBallDBManager dbLogic, List<Integer> deleteList) {
        if (dbLogic == null) {
            return false;
        }
        if (isEmpty(deleteList)) {
            return false;
        }

        return dbLogic.deleteByPublishId(deleteList);
    }

    public static void saveRecallJson(Context context, String json) {
        AppMultiProcessPreferenceBase.saveCrystalBallRecallJson(context, json);
    }

    /**
     * A null or empty list counts as success, so callers treat nothing to download the same as
     * everything downloaded.
     */
    private static boolean downloadIcons(Context context, List<CrystalBallPublish> iconRecalls) {
        if (isEmpty(iconRecalls)) {
            return true;
        }

        // Used only for logging; downloads run on whichever thread calls this method.
        boolean inWorkerThread = Looper.myLooper() != Looper.getMainLooper();
        DebugLogUtil.d(LOG_TAG, "download in worker thread? " + inWorkerThread);

        boolean allDone = true;
        // The TreeSet removes duplicate icon URLs, so two publishes sharing one icon cause a
        // single download; zip icons are collected per ball and are not deduplicated.
        Set<String> allIconUrls = new TreeSet<String>();
        List<CrystalBall> allZipIcons = new ArrayList<CrystalBall>();
        for (CrystalBallPublish publish: iconRecalls) {
            CrystalBall ball = publish.getmCrystalBall();
            if (ball == null) {
                continue;
            }
            String iconUrl = ball.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                allIconUrls.add(iconUrl);
            }
            String iconZipUrl = ball.getIconZipUrl();
            if (!TextUtils.isEmpty(iconZipUrl)) {
                allZipIcons.add(ball);
            }
        }

        // download all icons.
        DownloadManager downloadManager;
        if (allIconUrls.size() > 0) {
            for (String iconUrl: allIconUrls) {
                // Icons already in the store are skipped and do not affect the result.
                if (!StoreManager.existDownloadAppIcon(iconUrl)) {
                    DebugLogUtil.d(LOG_TAG, "download icon " + iconUrl);
                    downloadManager = DownloadManager.getInstance(context);
                    // The &= keeps allDone false after any failed download while the remaining
                    // icons are still attempted.
                    allDone &= downloadManager.downloadAppIcon(iconUrl);
                }
            }
        }

        // download all icon zips
        if (allZipIcons.size() > 0) {
            for (CrystalBall ball: allZipIcons) {
                if (!StoreManager.existDownloadAppIcon(ball.getIconZipUrl())) {
                    try {
                        DebugLogUtil.d(LOG_TAG, "download zip icon " + ball.getIconZipUrl());
                        downloadManager = DownloadManager.getInstance(context);
                        allDone &= downloadManager.downloadCrystalBallIconZip(ball);
                    } catch (Exception e) {
                        // An exception from a zip download counts as a failure, and the loop moves
                        // on to the next ball.
                        allDone = false;
                        e.printStackTrace();
                    }
                }
            }
        }
        return allDone;
    }

    /**
     * Classify the publishes according to the recall json and the local CrystalBalls.
     *
     * @param publishesInJson
     * @param dbCrystalBallList
     * @param iconChangedList   if not null  means need dealing this publishes
     * @param iconRemainedList  if not null  means need dealing this publishes
     */
    private static void classifyPublishes(List<CrystalBallPublish> publishesInJson, List<CrystalBallPublish> dbCrystalBallList, List<CrystalBallPublish> iconChangedList, List<CrystalBallPublish> iconRemainedList) {
        // An empty database means no pushed publish can match, so both lists stay empty.
        if (isEmpty(dbCrystalBallList)) {
            // empty DB no any recall will done.
            return;
        }
        if (isEmpty(publishesInJson)) {
            return;
        }
        for (CrystalBallPublish publish: publishesInJson) {
            CrystalBallPublish dbPublish = findPublishById(publish.getmPublishId(), dbCrystalBallList);
            // Pushed publishes not stored locally are dropped; for example, pushed ids 3 and 7
            // with only 7 in the database put only 7 into either list.
            if (dbPublish == null) {
                continue;
            }
            // A publish whose ball is missing on either side counts as unchanged and goes to the
            // remained list.
            if (isIconChanged(publish, dbPublish)) {
                if (iconChangedList != null) {
                    iconChangedList.add(publish);
                }
            } else {
                if (iconRemainedList != null) {
                    iconRemainedList.add(publish);
                }
            }
        }
    }

    /**
     * Linear scan that returns the first stored publish with the id, or null.
     */
    private static CrystalBallPublish findPublishById(int publishId, List<CrystalBallPublish> publishList) {
        if (publishList == null || publishList.size() == 0) {
            return null;
        }
        for (CrystalBallPublish publish: publishList) {
            if (publish.getmPublishId() == publishId) {
                return publish;
            }
        }
        return null;
    }

    private static boolean isIconChanged(CrystalBallPublish publish, CrystalBallPublish dbPublish) {
        if (publish == null || dbPublish == null) {
            return false;
        }

        CrystalBall publishHall = publish.getmCrystalBall();
        CrystalBall ballInDB = dbPublish.getmCrystalBall();
        if (publishHall == null || ballInDB == null) {
            return false;
        }
        // The zip URL is compared first, and the plain icon URL is checked only when the zip URLs
        // match; a difference in either marks the icon as changed.
        boolean iconChanged = !StringUtils.stringEquals(publishHall.getIconZipUrl(), ballInDB.getIconZipUrl());
        DebugLogUtil.d(LOG_TAG, "isCrystalBallIconChanged zip url changed? " + iconChanged);
        if (!iconChanged) {
            iconChanged = !StringUtils.stringEquals(publishHall.getIconUrl(), ballInDB.getIconUrl());
            DebugLogUtil.d(LOG_TAG, "isCrystalBallIconChanged url changed? " + iconChanged);
        }

        return iconChanged;
    }

    private static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * A second listener under the same key replaces the first.
     */
    public void addRecallListener(String key, CrystalBallRecallListener listener) {
        listeners.put(key, new WeakReference<CrystalBallRecallListener>(listener));
    }
}
