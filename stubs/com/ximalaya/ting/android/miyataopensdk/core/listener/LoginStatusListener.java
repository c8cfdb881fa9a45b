package com.ximalaya.ting.android.miyataopensdk.core.listener;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;

/**
 * Stand-in for the audio SDK's sign-in listener.
 */
public interface LoginStatusListener {
    void onUserInfoChanged(LoginInfoModelNew userInfo);

    void onLoginStateChanged(LoginInfoModelNew userInfo);
}
