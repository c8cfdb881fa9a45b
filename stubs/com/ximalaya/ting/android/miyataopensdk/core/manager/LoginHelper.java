package com.ximalaya.ting.android.miyataopensdk.core.manager;

import android.content.Context;

import com.ximalaya.ting.android.miyataopensdk.core.listener.LoginStatusListener;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the audio SDK's sign-in state: keeps the user's info and tells the listeners when
 * it changes or the user signs out.
 */
public class LoginHelper {
    private static final LoginHelper INSTANCE = new LoginHelper();
    private static final UserStore USER_STORE = new UserStore();
    private final List<LoginStatusListener> listeners = new ArrayList<>();

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    public static UserStore getUserStore() {
        return USER_STORE;
    }

    public void addLoginListener(LoginStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLoginListener(LoginStatusListener listener) {
        listeners.remove(listener);
    }

    public void setLoginInfo(LoginInfoModelNew info) {
        USER_STORE.setLoginInfo(info);
    }

    public static void logout(Context context) {
        USER_STORE.setLoginInfo(null);
        for (LoginStatusListener listener : new ArrayList<>(INSTANCE.listeners)) {
            listener.onLoginStateChanged(null);
        }
    }

    /** The signed-in user's info, null when no one is signed in. */
    public static class UserStore {
        private LoginInfoModelNew loginInfo;

        public void setLoginInfo(LoginInfoModelNew loginInfo) {
            this.loginInfo = loginInfo;
        }
    }
}
