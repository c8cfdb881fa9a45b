package com.pritevik.storylocker.push.entity;

public class BaseParamsPushInfo {
    private Object restart;

    public Object isRestart() {
        return restart;
    }
}
