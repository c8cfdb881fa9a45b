package com.pritevik.storylocker.push;

import android.content.Context;

import com.google.gson.Gson;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.push.entity.BaseParamsPushInfo;
import com.pritevik.storylocker.push.entity.CrystalBallRecallPushInfo;
import com.pritevik.storylocker.push.entity.DownloadGuideIconPushInfo;
import com.pritevik.storylocker.push.entity.NotificaAdRecallPushInfo;
import com.pritevik.storylocker.push.entity.PushInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads a push message: one JSON object or an array of them, each with a "type" (a
 * {@link PUSH_TYPE} name) and the fields of that type's info class. The infos are handed on
 * grouped by type; an unknown type or a malformed message is logged and left out.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static PushManager sInstance;
    private final Gson mGson = JsonTable.gson();

    public enum PUSH_TYPE {
        DOWNLOAD(WallpaperPushInfo.class),
        UPDATE(UpdateWallpaperPushInfo.class),
        DELETE(DeleteWallpaperPushInfo.class),
        NOTIFICA_BASE_PARAMS(BaseParamsPushInfo.class),
        NOTIFICA_AD_RECALL(NotificaAdRecallPushInfo.class),
        CRYSTAL_BALL_RECALL(CrystalBallRecallPushInfo.class),
        DOWNLOAD_GUIDE_ICON(DownloadGuideIconPushInfo.class);

        final Class<? extends PushInfo> infoClass;

        PUSH_TYPE(Class<? extends PushInfo> infoClass) {
            this.infoClass = infoClass;
        }
    }

    public interface OnPushHandleListener {
        void onHandle(Map<PUSH_TYPE, Set<Object>> data);
    }

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void handlePushInfo(Context context, String json, OnPushHandleListener listener) {
        Map<PUSH_TYPE, Set<Object>> data = new EnumMap<PUSH_TYPE, Set<Object>>(PUSH_TYPE.class);
        try {
            Object root = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json);
            JSONArray items = root instanceof JSONArray ? (JSONArray) root : new JSONArray().put(root);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                PUSH_TYPE type;
                try {
                    type = PUSH_TYPE.valueOf(item.optString("type"));
                } catch (IllegalArgumentException e) {
                    DebugLogUtil.w(TAG, "unknown push type " + item.optString("type"));
                    continue;
                }
                PushInfo info = mGson.fromJson(item.toString(), type.infoClass);
                Set<Object> set = data.get(type);
                if (set == null) {
                    set = new HashSet<Object>();
                    data.put(type, set);
                }
                set.add(info);
            }
        } catch (JSONException | RuntimeException e) {
            DebugLogUtil.e(TAG, "bad push " + json, e);
        }
        if (listener != null) {
            listener.onHandle(data);
        }
    }
}
