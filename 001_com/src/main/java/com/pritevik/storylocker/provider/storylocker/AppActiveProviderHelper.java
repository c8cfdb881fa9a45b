package com.pritevik.storylocker.provider.storylocker;

public class AppActiveProviderHelper {
    public static Object getUriMatcher() {
        return null;
    }
}
