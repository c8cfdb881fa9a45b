/*
 * Reflective bridge to the platform file-crypt SDK. init loads the SDK classes by name and calls
 * their static init with a Context; the other methods look up static SDK methods on the cached
 * Class objects and invoke them. init must run first, because until then the Class fields are
 * null. Every call catches and logs any exception, so a missing SDK or a failed invocation never
 * reaches the caller and the call simply has no effect.
 */
package com.obtatec.filemanager.privatespace.crypt;

import android.app.filecrypt.zyt.callback.ProgressListener;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class FileCryptManager {
    static Class<?> FileCryptSDK;
    static Class<?> CryptWork;
    static Class<?> FileCryptUtil;
    private static final String TAG = "FileManager_MyFileCryptSDK";

    public static void addTasks(ArrayList tasks) {
        Log.d(TAG, "addTasks." );
        try {
            Method method = FileCryptSDK.getMethod("addTasks",
                    new Class[] {
                        ArrayList.class
                    });
            method.invoke(null, tasks);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

    }

    public static void cancelTasks() {
        Log.d(TAG, "cancelTasks." );
        try {
            Method method = FileCryptSDK.getMethod("cancelAll");
            method.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

    }

    public static void init(Context context) {
        Log.d(TAG, "init." );
        try {
            FileCryptSDK = Class.forName("android.app.filecrypt.zyt.filesdk.FileCryptSDK");
            CryptWork = Class.forName("android.app.filecrypt.zyt.services.CryptWork");
            FileCryptUtil = Class.forName("android.app.filecrypt.zyt.filesdk.FileCryptUtil");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.toString(), e);
        }

        // If the first class lookup above failed, FileCryptSDK is still null and getMethod throws
        // here; that exception lands in this catch as well.
        try {
            Method method = FileCryptSDK.getMethod("init", new Class[] {
                Context.class
            });
            method.invoke(null, context);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

    }

    public static void release() {
    }

    public static void setProgressCallback(Object work, ProgressListener callback) {
        try {
            // The parameter types are the loaded CryptWork class and ProgressListener, so work
            // must be an instance of that CryptWork class for the invoke to succeed.
            Method method = FileCryptSDK.getMethod("setProgressCallback",
                    new Class[] {
                            CryptWork, ProgressListener.class
                    });
            method.invoke(null, work, callback);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

    }

}
