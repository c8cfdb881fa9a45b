package com.example.storylocker_helper;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the system UI's notification control that hosts the keyguard (not part of this
 * code base): it keeps the packages whose notifications are hidden or revoked and the ranking
 * setting it was given as the keyguard hands them on.
 */
public class NotificationManager {
    private static NotificationManager sInstance;

    private final Set<String> blackList = new HashSet<String>();
    private final Set<String> revoked = new HashSet<String>();
    private String ranking;

    public static synchronized NotificationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationManager();
        }
        return sInstance;
    }

    /** "a,b,c": the packages whose notifications are not displayed. */
    public synchronized void initBlackList(String packages) {
        blackList.clear();
        if (packages != null) {
            for (String p : packages.split(",")) {
                if (!p.trim().isEmpty()) {
                    blackList.add(p.trim());
                }
            }
        }
    }

    public synchronized void revokeNotification(List packages) {
        for (Object p : packages) {
            revoked.add(String.valueOf(p));
        }
    }

    public synchronized void updateAppNotificationRanking(String settings) {
        ranking = settings;
    }
}
