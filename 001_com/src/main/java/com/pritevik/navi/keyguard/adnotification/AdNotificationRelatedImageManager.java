/*
 * Maps wallpaper image ids to the use ids of effective ad notifications, loaded from
 * NotificationAdDBManager. When a wallpaper is shown, markUsedForWallpaper marks every linked
 * notification as used in the database. The map is loaded on first use and only rebuilt when
 * reload is called, so later database changes are not seen until then.
 */
package com.pritevik.navi.keyguard.adnotification;

import android.content.Context;

import com.pritevik.storylocker.db.storylocker.NotificationAdDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import com.pritevik.storylocker.entity.Wallpaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通知与壁纸图片关联的管理，切换壁纸时标记关联通知为已使用
 */
public class AdNotificationRelatedImageManager {

    /**
     * Key is a wallpaper image id and the value is the list of use ids linked to it; the field
     * stays null until the first reload.
     */
    private Map<Integer, List<Long>> imageToUseIds = null;

    /**
     * Created eagerly when the class loads.
     */
    private static AdNotificationRelatedImageManager instance = new AdNotificationRelatedImageManager();
    private AdNotificationRelatedImageManager() {

    }

    public static AdNotificationRelatedImageManager getInstance() {
        return instance;
    }

    public void markUsedForWallpaper(Context context, Wallpaper wallpaper) {
        int wallpaperId = wallpaper.getImgId();
        // Loads the map lazily on the first call; later calls use the cached map.
        if (imageToUseIds == null) {
            reload(context);
        }
        // Images with no linked notification have no key, so nothing is marked for them.
        List<Long> useIds = imageToUseIds.get(wallpaperId);
        if (useIds != null) {
            for (Long useId : useIds) {
                NotificationAdDBManager.getInstance(context).updateNotificationAdUsedByUseId(useId);
            }
        }
    }

    public void reload(Context context){
        List<NotificationAdInfo> useLandInfos =
                NotificationAdDBManager.getInstance(context).queryEffectiveNotificationAds();
        rebuildMap(useLandInfos);
    }

    /**
     * 重建下匹配表
     * @param useLandInfos 有效广告列表
     */
    private void rebuildMap(List<NotificationAdInfo> useLandInfos) {
        if (imageToUseIds == null) {
            imageToUseIds = new HashMap<>();
        }
        // The map is emptied and refilled in place, so entries from ads that are no longer
        // effective disappear.
        imageToUseIds.clear();
        // For example, ad A (use id 42) with "[3,5]" and ad B (use id 7) with "[5]" give 3→[42]
        // and 5→[42,7].
        for (NotificationAdInfo info : useLandInfos) {
            List<Integer> img_ids = parseRelatedImgIds(info);
            for (Integer img_id : img_ids) {
                List<Long> use_ids = imageToUseIds.get(img_id);
                if (use_ids == null) {
                    use_ids = new ArrayList<>();
                    imageToUseIds.put(img_id, use_ids);
                }
                use_ids.add(info.getNoticeUseId());
            }
        }
    }

    /**
     * Parses the relation string as a JSON array of ints. If the JSON is malformed, the error is
     * logged and the ids read before the failure are returned, which may be none.
     */
    private List<Integer> parseRelatedImgIds(NotificationAdInfo info) {
        String mRelationImgIdsString = info.getRelationImgIdsStr();
        List<Integer> mRelationImgIds = new ArrayList<>();
        try {
            JSONArray relationArray = new JSONArray(mRelationImgIdsString);
            mRelationImgIds.clear();
            for (int i = 0; i < relationArray.length(); i++) {
                int img_id = relationArray
                        .getInt(i);
                mRelationImgIds.add(img_id);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLogUtil.d("AdNotificaRelatedImageManager", " mRelationImgIds format error！ useId = "
                    + info.getNoticeUseId());
        }
        return mRelationImgIds;
    }
}
