/*
 * Keeps a process-wide cache of the status that UmengCheckStatusService publishes into the
 * provider. The singleton constructor starts with INIT and registers a content observer on the
 * provider URI. It also binds the status service by intent action so that the service is created.
 * Each observer callback reads the stored ordinal through SettingHelper and maps it back to an
 * enum value. checkSurpriseSleep reports whether the cached value is a final status.
 */
package com.pritevik.navi.keyguard.umeng;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.IBinder;

import com.pritevik.navi.keyguard.provider.SettingHelper;
import com.pritevik.navi.keyguard.provider.SettingProvider;
import com.pritevik.storylocker.debug.DebugLogUtil;

public class UmengServerAgentManager {

    private static final String TAG = "UmengServerAgentManager";

    /**
     * Declared in the same order as UmengStatusHelper.STATE, because only ordinals cross the
     * provider; reordering either enum would misread every stored value.
     */
    public static enum STATE {
        INIT, WAITING, WORKING, DONE, ERROR,
    }

    private static volatile UmengServerAgentManager sInstance;

    /**
     * Double-checked locking on a volatile field creates one instance. The context from the first
     * call is kept for the life of the process, so callers should pass an application context.
     */
    public static UmengServerAgentManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UmengServerAgentManager.class) {
                if (sInstance == null) {
                    sInstance = new UmengServerAgentManager(context);
                }
            }
        }
        return sInstance;
    }

    private final Context mContext;

    private ContentObserver mUmengChangeListener;

    private STATE mCachedState;

    private UmengServerAgentManager(Context context) {
        mContext = context;
        mCachedState = STATE.INIT;
        mUmengChangeListener = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                onUmengStateChange();
            }
        };
        // The false argument means changes to descendant URIs are not reported, only the exact
        // status URI.
        context.getContentResolver().registerContentObserver(SettingProvider.uemngStateChangeUri,
                false, mUmengChangeListener);
        bindUmengService(context);
    }

    private void bindUmengService(Context context) {
        // The action is limited to this app's own package, so only a service declared here can be
        // bound. BIND_AUTO_CREATE starts it if it is not running.
        Intent intent = new Intent("com.umeng.collection.CHECK_SYNC_STATUS");
        intent.setPackage(context.getPackageName());
        try {
            mContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    DebugLogUtil.d(TAG, "UMENG_AGENT connected ");
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    DebugLogUtil.d(TAG, "UMENG_AGENT disconnected ");
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogUtil.d(TAG, "bind failed! " + e);
        }
    }

    private boolean isFinalStatus(STATE state) {
        switch (state) {
        case DONE:
        case INIT:
        case ERROR:
            return true;
        default:
            return false;
        }
    }

    private void onUmengStateChange() {
        try {
            int stateValue = SettingHelper
                    .getUemngState(mContext);
            // The stored number indexes the enum directly. An out-of-range value throws, is caught
            // below, and leaves the previous cached state unchanged.
            mCachedState = STATE.values()[stateValue];
            DebugLogUtil.d(TAG, "onUmengStateChange--------->" + stateValue);
        } catch (Exception e) {
            DebugLogUtil.d(TAG, "onUmengStateChange---------> failed");
            e.printStackTrace();
        }
    }

    /**
     * Because the cache starts at INIT, this returns true until a non-final state such as WAITING
     * or WORKING is observed.
     */
    public boolean checkSurpriseSleep() {
        if (isFinalStatus(mCachedState)) {
            DebugLogUtil.d(TAG, "isFinalStatus---------> check ok");
            return true;
        }
        return false;
    }
}
