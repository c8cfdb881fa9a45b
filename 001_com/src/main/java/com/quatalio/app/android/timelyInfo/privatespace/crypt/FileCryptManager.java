/*
 * Bridges to platform file-crypt classes that are looked up by name at run time and called as
 * static methods through reflection. init must run first: it fills the three static Class fields
 * and then calls the SDK's own init. Until that happens, or when a lookup fails, every other
 * method reaches a null Class. The resulting exception is caught and only logged, so the call does
 * nothing.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import android.content.Context;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.callback.ProgressListener;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class FileCryptManager {
    private static final String TAG = "FileManager_MyFileCryptSDK";

    static Class<?> FileCryptSDK;
    static Class<?> CryptWork;
    static Class<?> FileCryptUtil;

    public static void addTasks(ArrayList task) {
        Log.d(TAG, "addTasks.");
        Method addTasks;
        try {
            // The parameter type is matched against the raw ArrayList class, and invoke receives
            // null as its target because the method is static.
            addTasks = FileCryptSDK.getMethod("addTasks", ArrayList.class);
            addTasks.invoke(null, task);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public static void cancelTasks() {
        Log.d(TAG, "cancelTasks.");
        Method cancelAll;
        try {
            cancelAll = FileCryptSDK.getMethod("cancelAll");
            cancelAll.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public static void init(Context context) {
        Log.d(TAG, "init.");
        Method init;

        try {
            FileCryptSDK = Class.forName("android.app.filecrypt.zyt.filesdk.FileCryptSDK");
            CryptWork = Class.forName("android.app.filecrypt.zyt.services.CryptWork");
            FileCryptUtil = Class.forName("android.app.filecrypt.zyt.filesdk.FileCryptUtil");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.toString(), e);
        }

        try {
            init = FileCryptSDK.getMethod("init", Context.class);
            init.invoke(null, context);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public static void release() {
    }

    public static void setProgressCallback(Object object, ProgressListener callback) {
        Method setProgressCallback;
        try {
            // The first parameter type is the CryptWork class resolved in init, so object must be
            // an instance of that class for invoke to succeed.
            setProgressCallback = FileCryptSDK.getMethod("setProgressCallback", CryptWork,
                    ProgressListener.class);
            setProgressCallback.invoke(null, object, callback);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }
}
