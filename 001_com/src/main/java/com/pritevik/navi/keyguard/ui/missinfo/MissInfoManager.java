package com.pritevik.navi.keyguard.ui.missinfo;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

import java.util.LinkedHashMap;
import java.util.Map;

/** Counts the missed calls and unread messages and tells the views that show them. */
public class MissInfoManager {
    private static final Uri MMS_SMS_URI = Uri.parse("content://mms-sms/");
    private static MissInfoManager instance;

    private final Context context;
    private final Map<String, MissInfoListener> listeners = new LinkedHashMap<>();

    public interface MissInfoListener {
        void onCallCountChanged(int count);

        void onMmsCountChanged(int mmsCount);
    }

    private MissInfoManager(Context context) {
        this.context = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        ContentObserver observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                notifyListeners();
            }
        };
        try {
            this.context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
            this.context.getContentResolver().registerContentObserver(MMS_SMS_URI, true, observer);
        } catch (RuntimeException e) {
            // No permission to watch the call log or the messages: the counts stay at what was read.
        }
    }

    public static synchronized MissInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new MissInfoManager(context);
        }
        return instance;
    }

    public void addListener(String key, MissInfoListener listener) {
        listeners.put(key, listener);
        listener.onCallCountChanged(queryCount(CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                new String[] {String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}));
        listener.onMmsCountChanged(queryCount(Uri.parse("content://sms/inbox"), "read=?", new String[] {"0"}));
    }

    private void notifyListeners() {
        for (Map.Entry<String, MissInfoListener> entry : listeners.entrySet()) {
            addListener(entry.getKey(), entry.getValue());
        }
    }

    private int queryCount(Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, args, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
