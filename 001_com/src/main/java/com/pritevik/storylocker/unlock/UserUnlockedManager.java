package com.pritevik.storylocker.unlock;

public class UserUnlockedManager {
    private static UserUnlockedManager sInstance;

    public static synchronized UserUnlockedManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserUnlockedManager();
        }
        return sInstance;
    }

    public void addUserUnLockedListener(DoubleTapSettings doubleTapSettings) {
    }

    public static class DoubleTapSettings {
    }
}
