/*
 * Routes parsed push payloads, grouped by push type, to their handlers. Wallpaper download, delete
 * and update pushes change preferences or the wallpaper database and then notify a cross-activity
 * manager. Download-guide pushes go to DownloadGuideIconStoreHelper, crystal-ball recalls go to
 * CrystalBallRecallManager, and base-params pushes store a restart flag. Notification-ad recalls
 * go through PushReactor. Notifications use the cross-activity manager of KeyguardViewHostManager
 * when that singleton exists, and RomCrossActivityManager otherwise.
 */
package com.pritevik.navi.keyguard.gnpush;

import android.content.Context;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.push.DeleteWallpaperPushInfo;
import com.pritevik.storylocker.push.PushManager.PUSH_TYPE;
import com.pritevik.storylocker.push.UpdateWallpaperPushInfo;
import com.pritevik.storylocker.push.WallpaperPushInfo;
import com.pritevik.storylocker.push.entity.BaseParamsPushInfo;
import com.pritevik.storylocker.push.entity.CrystalBallRecallPushInfo;
import com.pritevik.storylocker.push.entity.DownloadGuideIconPushInfo;
import com.pritevik.storylocker.push.entity.PushInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushDispatcher {

    /**
     * Entries are handled one type at a time in the map's iteration order; a null or empty map
     * does nothing.
     */
    public static void dispatchPushByType(
            Context context, Map<PUSH_TYPE, Set<Object>> map, String pushId) {
        if (map == null || map.size() == 0) {
            // error
            DebugLogUtil.d("PushDispatcher", "dispatchPushByType no push objct in map");
            return;
        }
        Set<Map.Entry<PUSH_TYPE, Set<Object>>> entrys = map.entrySet();
        for (Map.Entry<PUSH_TYPE, Set<Object>> e : entrys) {
            PUSH_TYPE pushType = e.getKey();
            Set<Object> pushinfoSet = e.getValue();

            // A type with no payloads is skipped, so every handler below receives a non-empty set.
            if (pushinfoSet == null || pushinfoSet.size() == 0) {
                // error
                DebugLogUtil.d("PushDispatcher",
                        "dispatchPushByType no push objct in set, pushType=" + pushType);
                continue;
            }

            DebugLogUtil.d("PushDispatcher", "pushinfoSet:" + pushinfoSet.toString());

            // Types not listed fall to default and are ignored; only NOTIFICA_AD_RECALL uses the
            // generic PushReactor path.
            switch (pushType) {
            case DOWNLOAD:
                notifyDownloadWallpaperPush(context, pushinfoSet);
                break;
            case DELETE:
                onDeleteWallpaperPush(context, pushinfoSet);
                break;
            case UPDATE:
                onUpdateWallpaperPush(context, pushinfoSet);
                break;
            case DOWNLOAD_GUIDE_ICON:
                onDownloadGuidePushed(context, pushinfoSet);
                break;
            case CRYSTAL_BALL_RECALL:
                onCrystalBallRecall(context, pushinfoSet, pushId);
                break;
            case NOTIFICA_AD_RECALL:
                processPushByReactor(context, pushType, pushinfoSet, pushId);
                break;
            case NOTIFICA_BASE_PARAMS:
                onBaseParamsPush(context, pushinfoSet);
                break;
            default:
                break;
            }
        }
    }

    private static void onBaseParamsPush(Context context, Set<Object> pushinfoSet) {
        if (isEmpty(pushinfoSet)) {
            // error
            return;
        }
        // Only the first BaseParamsPushInfo in the set's iteration order counts. When none is
        // present the flag stays false, and false is still saved and announced.
        boolean isRestart = false;
        for (Object o : pushinfoSet) {
            if (o instanceof BaseParamsPushInfo) {
                isRestart = ((BaseParamsPushInfo) o).isRestart();
                break;
            }
        }
        DebugLogUtil.d("PushDispatcher", "onBaseParamsPush->restart:" + isRestart);
        AppMultiProcessPreferenceBase.setBaseParamsPushRestart(context, isRestart);

        // Prefer the keyguard host's manager when the host exists; otherwise use the
        // RomCrossActivityManager singleton. The notify helpers below make the same choice.
        if (KeyguardViewHostManager.getInstance() == null) {
            RomCrossActivityManager.getInstance().notifyBaseParamsPush(context, isRestart);
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager()
                    .notifyBaseParamsPush(context, isRestart);
        }
    }

    private static void onDownloadGuidePushed(Context context, Set<Object> pushinfoSet) {
        if (pushinfoSet == null) {
            // error
            return;
        }
        DebugLogUtil.d("PushDispatcher", "onDownloadGuidePushed size=" + pushinfoSet.size());
        for (Object o : pushinfoSet) {
            if (o instanceof DownloadGuideIconPushInfo) {
                DownloadGuideIconPushInfo info = (DownloadGuideIconPushInfo) o;
                // Each info is queued as its own asynchronous store, with no follow-up message.
                DownloadGuideIconStoreHelper.storeGuideIcon(context, info, null/* no more process needed*/);
            }
        }
    }

    private static void onUpdateWallpaperPush(Context context, Set<Object> pushinfoSet) {
        // Every element is cast unchecked, so the set must hold only UpdateWallpaperPushInfo. The
        // refresh notice is sent once, after all rows are updated.
        for (Object o : pushinfoSet) {
            UpdateWallpaperPushInfo info = (UpdateWallpaperPushInfo) o;
            WallpaperDBManager.getInstance(context).updateWallpaper(info);
        }
        notifyUpdateDownloadComplete(context);
    }

    private static void notifyDownloadWallpaperPush(Context context, Set<Object> pushinfoSet) {
        // Merges the stored update-info strings with this push's strings as a set union, so
        // repeated pushes add up without duplicates: stored {a, b} plus pushed {b, c} saves {a, b,
        // c}.
        Set<String> old = AppMultiProcessPreferenceBase.getPushUpdateWallpaper(context);
        Set<String> current = collectUpdateInfos(pushinfoSet);
        Set<String> result = new HashSet<String>();
        result.addAll(old);
        result.addAll(current);
        AppMultiProcessPreferenceBase.setPushUpdateWallpaper(context, result);

        // need get version immediately
        AppMultiProcessPreferenceBase.setServerVersionInfoRequestTime(context, 0L);

        notifyDownloadWallpaper(context);
    }

    private static Set<String> collectUpdateInfos(Set<Object> pushinfoSet) {
        Set<String> set = new HashSet<String>();
        // The raw double cast reads the generic set as WallpaperPushInfo, so every element must be
        // one.
        for (WallpaperPushInfo info : (Set<WallpaperPushInfo>) (Set) pushinfoSet) {
            set.addAll(info.getUpdateInfos());
        }
        return set;
    }

    private static void notifyDownloadWallpaper(Context context) {
        if (KeyguardViewHostManager.getInstance() == null) {
            RomCrossActivityManager.getInstance().notifyDownloadWallpaperByPush(context);
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager()
                    .notifyDownloadWallpaperByPush(context);
        }
    }
    private static void onDeleteWallpaperPush(Context context, Set<Object> pushinfoSet) {
        // Every element must be a DeleteWallpaperPushInfo; the status notice is sent once, after
        // all deletions.
        for (Object o : pushinfoSet) {
            DeleteWallpaperPushInfo info = (DeleteWallpaperPushInfo) o;
            WallpaperDBManager.getInstance(context).deleteWallpaperByPushInfo(info);
        }
        notifyUpdateDownloadComplete(context);
    }

    private static void notifyUpdateDownloadComplete(Context context) {
        if (KeyguardViewHostManager.getInstance() == null) {
            RomCrossActivityManager.getInstance().notifyUpdateDownloadCompleteStatus(context);
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager()
                    .notifyUpdateDownloadCompleteStatus(context);
        }
    }

    private static void onCrystalBallRecall(Context context, Set<Object> pushinfoSet, String pushId) {
        if (isEmpty(pushinfoSet)) {
            // error
            return;
        }
        for (Object o : pushinfoSet) {
            if (o instanceof CrystalBallRecallPushInfo) {
                DebugLogUtil.d("DEBUG_PUSH", "onCrystalBallRecall processPushInfo");
                CrystalBallRecallPushInfo info = (CrystalBallRecallPushInfo) o;
                // The cross-activity notice goes only to RomCrossActivityManager, and only when
                // the recall manager reports that it handled the push.
                if (CrystalBallRecallManager
                        .getInstance().handleRecallPushInfo(context, info, pushId)) {
                    RomCrossActivityManager.getInstance().notifyCrystalBallRecall(context);
                }
            }
        }
    }

    private static void processPushByReactor(
            Context context, PUSH_TYPE pushType, Set<Object> pushinfoSet, String pushId) {
        if (isEmpty(pushinfoSet)) {
            // error
            return;
        }
        // A new reactor is created for each payload. castPushInfo yields null when the object does
        // not match the type, and that null is still passed to react. The raw PushReactor type
        // lets react accept the base PushInfo.
        for (Object o : pushinfoSet) {
            if (o instanceof PushInfo) {
                PushInfo i = PushReactor.castPushInfo(pushType, o);
                PushReactor r = PushReactor.createReactor(pushType);
                r.react(context, i, pushId);
            }
        }
    }

    private static boolean isEmpty(Collection<?> pushinfoSet) {
        return pushinfoSet == null || pushinfoSet.size() == 0;
    }
}
