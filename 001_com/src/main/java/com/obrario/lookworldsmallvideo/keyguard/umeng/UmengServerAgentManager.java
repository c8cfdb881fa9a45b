/*
 * Keeps one shared process-wide record of a remote state, read as an ordinal of STATE. The
 * constructor caches INIT and registers a content observer on
 * SettingProvider.CONTENT_UMENG_STATE_CHANGE. On every change notification it re-queries
 * UmengStateQuery and replaces the cached value.
 */
package com.obrario.lookworldsmallvideo.keyguard.umeng;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.obrario.lookworldsmallvideo.keyguard.provider.SettingProvider;
import com.obrario.lookworldsmallvideo.keyguard.provider.UmengStateQuery;
import com.pritevik.storylocker.debug.DebugLogUtil;

public class UmengServerAgentManager {

    private static final String TAG = "UmengServerAgentManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile UmengServerAgentManager sInstance;
    private final Context mContext;
    /**
     * Holds the last state read from UmengStateQuery. It starts at INIT and keeps its old value if
     * a re-query fails.
     */
    private STATE mCachedState;
    private ContentObserver mUmengChangeListener;


    private UmengServerAgentManager(Context context){
        mContext = context;
        mCachedState = STATE.INIT;
        // Built with a null Handler, so onChange runs on whatever thread dispatches the
        // notification, not on a looper.
        mUmengChangeListener = new ContentObserver(null) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                onUmengStateChange();
            }
        };

        context.getContentResolver().registerContentObserver(SettingProvider.CONTENT_UMENG_STATE_CHANGE,
                false, mUmengChangeListener);

        bindUmengService(context);
    }


    /**
     * The first caller's Context is the one kept for all later queries, and later arguments are
     * ignored.
     */
    public static UmengServerAgentManager getInstance(Context context){
        if(sInstance == null){
            synchronized (UmengServerAgentManager.class){
                if(sInstance == null){
                    sInstance = new UmengServerAgentManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * INIT, DONE and ERROR count as final and WAITING and WORKING do not, so a state that has not
     * started yet counts the same as a finished one.
     */
    private boolean isFinalStatus(STATE status){
        switch (status){
            case DONE:
            case INIT:
            case ERROR:
                return true;
        }

        return false;
    }

    /**
     * The queried int is used as an index into STATE.values(). For example, 3 gives DONE, while a
     * value outside 0..4 throws, is caught here and leaves mCachedState unchanged.
     */
    private void onUmengStateChange(){
        try {
            int newState = UmengStateQuery.queryState(mContext);
            mCachedState = STATE.values()[newState];
            DebugLogUtil.d(TAG , "onUmengStateChange--------->" + newState);
        }catch (Exception e){
            DebugLogUtil.d(TAG ,"onUmengStateChange---------> failed");
            e.printStackTrace();
        }
    }

    private void bindUmengService(Context context) {

    }

    /**
     * Always returns true.
     */
    public boolean checkSurpriseSleep(){
        return true;
    }

    public enum STATE{
        INIT,
        WAITING,
        WORKING,
        DONE,
        ERROR;
    }
}
