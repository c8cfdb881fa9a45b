package com.pritevik.storylocker.unlock;

import android.content.Context;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the user's storage is unlocked. A listener added after that is told at
 * once.
 */
public class UserUnlockedManager {
    private static UserUnlockedManager sInstance;
    private final List<UserUnLockedListener> mListeners = new ArrayList<UserUnLockedListener>();
    private Context mContext;
    private boolean mUnlocked;

    public static synchronized UserUnlockedManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserUnlockedManager();
        }
        return sInstance;
    }

    public void addUserUnLockedListener(UserUnLockedListener listener) {
        boolean unlocked;
        synchronized (this) {
            unlocked = mUnlocked;
            if (!unlocked && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
        if (unlocked) {
            listener.onUserUnlocked(mContext);
        }
    }

    /** Called when the system says the user is unlocked (or at start when it already is). */
    public void onUserUnlocked(Context context) {
        List<UserUnLockedListener> listeners;
        synchronized (this) {
            if (mUnlocked) {
                return;
            }
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (userManager != null && !userManager.isUserUnlocked()) {
                return;
            }
            mUnlocked = true;
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            listeners = new ArrayList<UserUnLockedListener>(mListeners);
            mListeners.clear();
        }
        for (UserUnLockedListener listener : listeners) {
            listener.onUserUnlocked(mContext);
        }
    }
}
