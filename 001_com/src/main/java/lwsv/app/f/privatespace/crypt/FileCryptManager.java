/*
 * Reaches a platform file-encryption SDK through reflection: init loads three classes by name into
 * static fields and calls the SDK's static init, and the other methods look up and invoke static
 * methods on the loaded SDK class. init must run first. Before it, or when a class is missing,
 * each call fails on the null class inside its try block, and the exception is only logged.
 */
package lwsv.app.f.privatespace.crypt;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import lwsv.app.f.callback.ProgressListener;

public class FileCryptManager {
    private static final String TAG = "FileManager_MyFileCryptSDK";

    static Class<?> FileCryptSDK = null;
    static Class<?> CryptWork = null;
    static Class<?> FileCryptUtil = null;

    public static void addTasks(ArrayList tasks) {
        Log.d(TAG, "addTasks.");
        try {
            Method m1 = FileCryptSDK.getMethod("addTasks", new Class[] {ArrayList.class});
            m1.invoke(null, tasks);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public static void cancelTasks() {
        Log.d(TAG, "cancelTasks.");
        try {
            Method m1 = FileCryptSDK.getMethod("cancelAll");
            m1.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public static void init(Context context) {
        Log.d(TAG, "init.");
        try {
            FileCryptSDK = Class.forName("android.app.filecrypt.zyt.filesdk.FileCryptSDK");
            CryptWork = Class.forName("android.app.filecrypt.zyt.services.CryptWork");
            FileCryptUtil = Class.forName("android.app.filecrypt.zyt.filesdk.FileCryptUtil");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.toString(), e);
        }

        try {
            Method m1 = FileCryptSDK.getMethod("init", new Class[] {Context.class});
            m1.invoke(null, context);
        } catch (Exception e1) {
            Log.e(TAG, e1.toString(), e1);
        }
    }

    /**
     * Does nothing, so the loaded class references stay in the static fields.
     */
    public static void release() {
    }

    /**
     * work must be an instance of the loaded CryptWork class, because the method is looked up with
     * CryptWork as its first parameter type.
     */
    public static void setProgressCallback(Object work, ProgressListener progressCallback) {
        try {
            Method m1 = FileCryptSDK.getMethod("setProgressCallback", new Class[] {CryptWork, ProgressListener.class});
            m1.invoke(null, work, progressCallback);
        } catch (Exception e1) {
            Log.e(TAG, e1.toString(), e1);
        }
    }
}
