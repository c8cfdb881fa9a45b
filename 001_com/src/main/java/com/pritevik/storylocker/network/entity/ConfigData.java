package com.pritevik.storylocker.network.entity;

public class ConfigData extends BaseResponseData {
    public static class ConfigDataReadOnly {
    }

    public ConfigData.ConfigDataReadOnly copyReadOnly() {
        return null;
    }
}
