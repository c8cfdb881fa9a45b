package com.pritevik.storylocker.network.entity;

public class ConfigData {
    public static class ConfigDataReadOnly {
    }

    public ConfigData.ConfigDataReadOnly copyReadOnly() {
        return null;
    }
}
