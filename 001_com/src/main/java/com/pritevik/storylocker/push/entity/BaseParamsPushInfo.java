package com.pritevik.storylocker.push.entity;

public class BaseParamsPushInfo extends PushInfo {
    private boolean restart;

    public boolean isRestart() {
        return restart;
    }
}
