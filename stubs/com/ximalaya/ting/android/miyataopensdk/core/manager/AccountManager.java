package com.ximalaya.ting.android.miyataopensdk.core.manager;

import android.util.Log;

/**
 * Stand-in for the audio SDK's account of the host: the host's kind of account (appType 2: bought
 * only, 3: a third-party account that can be bound, 4: own sign-in) and user id, as the host sets
 * them. Binding is a sign-in service, not rebuilt.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    public int appType;
    public String userId = "";

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void bindAccount() {
        Log.i("AccountManager", "binding is not available");
    }

    public void unbindAccount() {
        Log.i("AccountManager", "binding is not available");
    }
}
