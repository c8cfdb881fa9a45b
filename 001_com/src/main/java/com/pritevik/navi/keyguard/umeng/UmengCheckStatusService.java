/*
 * Tracks the working status stored in a private SharedPreferences file and republishes each change
 * into a content provider row so other code can observe it. In onCreate a preference listener is
 * registered and the current status is cached. When the status key changes to a new value, the
 * cache is updated. A final status also wakes every thread waiting on the lock condition. The new
 * status ordinal is then written through setUmengState, which updates the existing provider row or
 * inserts one.
 */
package com.pritevik.navi.keyguard.umeng;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class UmengCheckStatusService extends Service{
    private static final String TAG = "UmengCheckStatusService";

    public static final String AUTHORITY = "com.pritevik.keyguard.hk.setting";

    public static final String KEY = "_key";
    public static final String VALUE = "_value";
    public static final String UMENG_STATE_CHANGE = "uemng_state_change";
    /**
     * Single provider row that holds the published status; its key column stores
     * UMENG_STATE_CHANGE and its value column stores the ordinal.
     */
    public static final Uri CONTENT_UMENG_STATE_CHANGE =
            Uri.parse("content://" + AUTHORITY + "/" + UMENG_STATE_CHANGE);
    public static final long WAIT_TIMEOUT = 5000L;
    /**
     * Last status seen, used so repeated writes of the same value do not republish or signal.
     */
    private UmengStatusHelper.STATE mCurrentStatus;


    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; without
     * this reference the listener could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mStatusPrefChangeListener;
    /**
     * Guards mCheckFinish, since Condition.signalAll must be called while holding its lock.
     */
    private ReentrantLock mLock = new ReentrantLock();
    private Condition mCheckFinish = mLock.newCondition();


    private static void closeCursor(Cursor cursor) {
        if(cursor != null){
            cursor.close();
        }
    }

    /**
     * DONE, INIT and ERROR count as finished; WAITING and WORKING mean a check is still running.
     */
    private boolean isFinalStatus(UmengStatusHelper.STATE status){
        switch (status){
            case DONE:
            case INIT:
            case ERROR:
                return true;
        }

        return false;
    }

    // cursor 不为空,,,,并且有值
    private static boolean notEmptyCursor(Cursor cursor) {
        // moveToFirst returns false for a result with no rows, so an empty cursor is treated like
        // a null one.
        return cursor != null && cursor.moveToFirst();
    }

    private void notifyCheckProcessContinue(){
        DebugLogUtil.d(TAG, "notifyCheckProcessContinue --->");
        mLock.lock();
        try {
            mCheckFinish.signalAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }

    }

    /**
     * Publishes the ordinal, not the name, so readers must map it back with the same enum order;
     * for example DONE is written as 3.
     */
    private void notifyLockStateChange(UmengStatusHelper.STATE status){
        DebugLogUtil.d(TAG, "notifyLockStateChange ---> " + status.ordinal());
        setUmengState(this, status.ordinal());
    }

    private static Cursor queryByKey(Context context, Uri uri, String key) {
        String selection = KEY + " = ?";
        String[] selectArgs = new String[]{key};
        return context.getContentResolver().query(uri, null, selection, selectArgs, null);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The listener is registered before the initial status is read, so a change between the
        // two steps is not missed.
        super.onCreate();
        UmengStatusHelper.setChangeListener(this, mStatusPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                // The preference file may hold other keys; only the working-status key triggers a
                // republish.
                if(!key.equals(UmengStatusHelper.STATUS_KEY_WORKING)){
                    return;
                }
                UmengStatusHelper.STATE curStatus = UmengStatusHelper.getWorkingStatus(UmengCheckStatusService.this);
                DebugLogUtil.d(TAG, "status change newStatus " + curStatus + " cure state " + mCurrentStatus);
                if (curStatus != mCurrentStatus) {
                    mCurrentStatus = curStatus;
                    // Waiters are released before the provider write, so they may wake before
                    // observers see the new value.
                    if (isFinalStatus(curStatus)){
                        notifyCheckProcessContinue();
                    }
                    notifyLockStateChange(curStatus);
                }

            }
        });
        mCurrentStatus = UmengStatusHelper.getWorkingStatus(this);
    }

    /**
     * Performs an upsert: the row is queried first and updated if present, otherwise inserted.
     * Provider failures are printed and swallowed, and the cursor is always closed.
     */
    public void setUmengState(Context context, int state) {
        ContentValues values = new ContentValues();
        values.put(KEY, UMENG_STATE_CHANGE);
        values.put(VALUE, state);

        Cursor cursor = null;
        try {
            cursor = queryByKey(context, CONTENT_UMENG_STATE_CHANGE, UMENG_STATE_CHANGE);
            if (notEmptyCursor(cursor)) {
                context.getContentResolver().update(CONTENT_UMENG_STATE_CHANGE, values,
                        KEY + " = ?", new String[]{UMENG_STATE_CHANGE});
                // Returning here skips the insert, so at most one row with this key is created by
                // this method.
                return;
            }
            DebugLogUtil.d(TAG, "context: " + context.getPackageName() + "+insert uemng_state_change " + state);
            context.getContentResolver().insert(CONTENT_UMENG_STATE_CHANGE, values);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
    }
}
