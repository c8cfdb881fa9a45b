/*
 * Reflection wrapper over a platform file-encryption SDK. init resolves three classes by name into
 * static fields and calls the SDK's static init with a Context. The other methods look up static
 * methods on the resolved SDK class and invoke them with a null receiver, so init must run first.
 * Any failure, including a class that was not found, is caught and only logged, and callers get no
 * error signal.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import android.content.Context;
import android.util.Log;

import com.tt.wingman.lwsv.callback.ProgressListener;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class FileCryptManager {
    private static final String TAG = "FileManager_MyFileCryptSDK";

    static Class<?> FileCryptSDK;

    static Class<?> CryptWork;

    static Class<?> FileCryptUtil;


    public static void init(Context context) {
        Log.d(TAG, "init.");

        try {
            FileCryptSDK = Class.forName("android.app.filecrypt.zyt.filesdk.FileCryptSDK");
            CryptWork = Class.forName("android.app.filecrypt.zyt.services.CryptWork");
            FileCryptUtil = Class.forName("android.app.filecrypt.zyt.filesdk.FileCryptUtil");
        } catch (ClassNotFoundException e1) {
            Log.e(TAG, e1.toString(), e1);
        }

        try {
            Method FileCryptSDK_init = FileCryptSDK.getMethod("init", Context.class);
            FileCryptSDK_init.invoke(null, context);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public static void release() {
    }

    public static void addTasks(ArrayList cryptWorks) {
        Log.d(TAG, "addTasks.");

        try {
            Method FileCryptSDK_addTasks = FileCryptSDK.getMethod("addTasks", ArrayList.class);
            FileCryptSDK_addTasks.invoke(null, cryptWorks);

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

    }


    public static void setProgressCallback(Object cryptWork, ProgressListener progressListener) {

        try {
            Method FileCryptSDK_setProgressCallback =
                    FileCryptSDK.getMethod("setProgressCallback", CryptWork, ProgressListener.class);
            FileCryptSDK_setProgressCallback.invoke(null, cryptWork, progressListener);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public static void cancelTasks() {
        Log.d(TAG, "cancelTasks.");

        try {
            // The SDK method invoked is named cancelAll.
            Method FileCryptSDK_cancelTasks = FileCryptSDK.getMethod("cancelAll");
            FileCryptSDK_cancelTasks.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }
}
