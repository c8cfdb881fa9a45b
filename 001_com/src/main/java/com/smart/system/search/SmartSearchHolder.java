package com.smart.system.search;

import android.content.Context;

/**
 * Settings of the search page, given once by the host app.
 */
public class SmartSearchHolder {
    /** The search page runs over the lock screen. */
    public static final int FLAG_IS_KEYGUARD = 1;
    /** The host also runs the info stream. */
    public static final int FLAG_INIT_INFO_STREAM = 1 << 1;
    /** The host also runs the app stream. */
    public static final int FLAG_INIT_APP_STREAM = 1 << 2;

    private static final SmartSearchHolder INSTANCE = new SmartSearchHolder();

    private Context mAppContext;
    private boolean mDebug;
    private int mStyle;
    private int mFlags;

    public static SmartSearchHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug, int style, int flags) {
        mAppContext = context.getApplicationContext();
        mDebug = debug;
        mStyle = style;
        mFlags = flags;
    }
}
