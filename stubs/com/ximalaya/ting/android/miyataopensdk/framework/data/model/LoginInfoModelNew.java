package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

/**
 * Stand-in for the audio SDK's signed-in user.
 */
public class LoginInfoModelNew {
    private String nickname;
    private String mobileLargeLogo;
    private boolean vip;
    private long expireDate;

    public String getNickname() {
        return nickname;
    }

    public String getMobileLargeLogo() {
        return mobileLargeLogo;
    }

    public boolean isVip() {
        return vip;
    }

    public long getExpireDate() {
        return expireDate;
    }
}
