package com.pritevik.storylocker.instantapp.utils;

public class MultipleExecutor {
    public static void executeTask(Runnable runnable) {
    }
}
