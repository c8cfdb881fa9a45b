package com.pritevik.storylocker.provider.storylocker;

import android.content.UriMatcher;

import com.pritevik.storylocker.db.BaseDBManager;

/** Matches the provider's app-active URIs: 0 for the table, 1 for one of its rows. */
public class AppActiveProviderHelper {
    public static final int MATCH_TABLE = 0;
    public static final int MATCH_ITEM = 1;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(BaseDBManager.AUTHORITY, "storylocker/app_active", MATCH_TABLE);
        MATCHER.addURI(BaseDBManager.AUTHORITY, "storylocker/app_active/#", MATCH_ITEM);
    }

    public static UriMatcher getUriMatcher() {
        return MATCHER;
    }
}
