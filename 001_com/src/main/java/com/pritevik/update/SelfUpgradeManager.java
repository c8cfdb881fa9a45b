/*
 * Static hooks for before and after an upgrade; each logs only the old version name it is given,
 * at error level, and ignores the context.
 */
package com.pritevik.update;

import android.content.Context;
import android.util.Log;

/**
 * 更新管理机制类，用于处理更新的过程中的信息
 *
 */
public class SelfUpgradeManager {
    /**
     * Tag shared by both hooks' log lines.
     */
    private static final String TAG = "SelfUpgradeManager";

    /**
     * 升级更新过程中的预先处理
     * @param context
     * @param oldVersonName  当前应用的版本号
     */
    public static void onPreUpgradeExecute(Context context, String oldVersonName) {
        Log.e(TAG, "SelfUpgradeManager---onPreUpgradeExecute---oldVersonName = " +
               oldVersonName);
    }

    /**
     * 升级更新过程中的后处理
     * @param context
     * @param oldVersonName  当前应用的版本号
     */
    public static void onPostUpgradeExecute(Context context, String oldVersonName) {
        Log.e(TAG, "SelfUpgradeManager---onPostUpgradeExecute---oldVersonName = " + oldVersonName);

    }
}
