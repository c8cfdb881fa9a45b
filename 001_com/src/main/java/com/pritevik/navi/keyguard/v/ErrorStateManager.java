/*
 * Lazily created singleton that wipes all stored error state through ErrorCountStore.
 */
package com.pritevik.navi.keyguard.v;

import android.content.Context;

public class ErrorStateManager {

    private static volatile ErrorStateManager instance;

    public static ErrorStateManager getInstance() {
        // The volatile field together with the second null check inside the lock means only one
        // instance is built when several threads race.
        if (instance == null) {
            synchronized (ErrorStateManager.class) {
                if (instance == null) {
                    instance = new ErrorStateManager();
                }
            }
        }
        return instance;
    }

    // No-op: the path is not used.
    public static void ignore(String path) {
    }

    public void clearAllErrorState(Context context) {
        ErrorCountStore.clearDataClearedFlag(context);
        // The count must be read before resetErrorCount removes it; afterwards it would read as 0
        // and no indexed keys would be removed.
        int errorCount = ErrorCountStore.getErrorCount(context);
        ErrorCountStore.clearErrorCountsBelow(context, errorCount);
        ErrorCountStore.resetErrorCount(context);
    }

}
