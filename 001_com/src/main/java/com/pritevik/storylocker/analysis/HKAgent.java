package com.pritevik.storylocker.analysis;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The story locker's statistics, kept on the device: each event is stored (in the background) with
 * its time, id and values, and the stored events go to the server's log upload at most once a day
 * (or when asked), then are removed.
 */
public class HKAgent {
    private static final String TAG = "HKAgent";
    private static final String PREFS = "HKAgent";
    private static final String KEY_LAST_UPLOAD = "last_upload";
    private static final long UPLOAD_INTERVAL = 24L * 60 * 60 * 1000;
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /** A stored event. */
    public static class Event {
        public long time;
        public int id;
        public String kind;
        public List<String> values = new ArrayList<String>();
    }

    private static JsonTable<Event> table(Context context) {
        return new JsonTable<Event>(context.getApplicationContext(), "statistics", Event.class);
    }

    /** Stores the event off the caller's thread. */
    static void record(final Context context, final String kind, final int id, final Object... values) {
        final Event event = new Event();
        event.time = System.currentTimeMillis();
        event.id = id;
        event.kind = kind;
        for (Object value : values) {
            event.values.add(String.valueOf(value));
        }
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                table(context).put(event.time + "-" + SEQUENCE.incrementAndGet(), event);
            }
        });
    }

    /** The stored events, oldest first. */
    public static List<Event> queryEvents(Context context) {
        return table(context).all();
    }

    public static void onCommonEvent(Context context, int eventId) {
        record(context, "common", eventId);
    }

    public static void onCommonEvent(Context context, int eventId, List<String> values) {
        record(context, "common", eventId, values == null ? new Object[0] : values.toArray());
    }

    public static void onCommonEvent(Context context, int eventId, JSONObject data) {
        record(context, "common", eventId, data);
    }

    public static void onEventCount(Context context, int eventId) {
        record(context, "count", eventId);
    }

    public static void onEventByTime(Context context, int eventId, int value) {
        record(context, "time", eventId, value);
    }

    public static void onEventByTimeContainRemarks(Context context, int eventId, int value, String remarks) {
        record(context, "time", eventId, value, remarks);
    }

    /** An action on a wallpaper image, counted by the hour of the day. */
    public static void onEventByHourToImage(Context context, Wallpaper wallpaper, int action) {
        record(context, "image", action, wallpaper.getImgId(), wallpaper.getTypeId(), hour());
    }

    public static void onEventByHourToImage(Context context, int imgId, int typeId, int position, int action,
            int count, int sourceType) {
        record(context, "image", action, imgId, typeId, position, count, sourceType, hour());
    }

    public static void onEventIMGShow(Context context, Wallpaper wallpaper) {
        record(context, "show", wallpaper.getImgId(), wallpaper.getTypeId(), hour());
    }

    public static void onEventByTimeToCrystalBall(Context context, int crystalBallId, int groupId, int holderType,
            int event) {
        record(context, "crystal", event, crystalBallId, groupId, holderType);
    }

    public static void downloadIndexStatistic(Context context, int index) {
        record(context, "download_index", index);
    }

    private static int hour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** Uploads the stored events now when {@code force}, else when a day has passed since the last upload. */
    public static void uploadAllLog(final Context context, final boolean force) {
        NotImmediateWorkerPool.getInstance().execute(new Worker("hkUpload") {
            @Override
            protected void runTask() {
                uploadNow(context, force);
            }
        });
    }

    /** Uploads the stored events (see {@link #uploadAllLog}); true when they went and were removed. */
    static boolean uploadNow(Context context, boolean force) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (!force && now - prefs.getLong(KEY_LAST_UPLOAD, 0) < UPLOAD_INTERVAL) {
            return false;
        }
        JsonTable<Event> table = table(context);
        List<Event> events = table.all();
        if (events.isEmpty()) {
            return false;
        }
        try {
            if (!InternetManager.getInstance(context).uploadLog(new Gson().toJson(events))) {
                return false;
            }
        } catch (Exception e) {
            DebugLogUtil.w(TAG, e);
            return false;
        }
        table.clear();
        prefs.edit().putLong(KEY_LAST_UPLOAD, now).apply();
        return true;
    }

    /** Ad monitors go with the statistics: the upload is due now if it is due at all. */
    public static void uploadAdMonitorWhenLogUpload(Context context) {
        uploadAllLog(context, false);
    }

    /** Starts the background side: an upload when one is due. */
    public static void startStatisticThread(Context context) {
        uploadAllLog(context, false);
    }

}
