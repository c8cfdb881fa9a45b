/*
 * Reaches a platform file-encryption SDK entirely through reflection. init looks up three classes
 * by name into static fields and calls the SDK's static init, and the other methods look up and
 * invoke static SDK methods by name. init must run first. If it has not run, or a class was not
 * found, the Class field is null, getMethod throws, and the error is only logged.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

import android.content.Context;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.callback.ProgressListener;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class FileCryptManager {

    private static final String TAG = "FileManager_MyFileCryptSDK";
    
    /**
     * All the static methods share these fields, and only init assigns them.
     */
    static Class<?> FileCryptSDK = null;
    static Class<?> CryptWork = null;
    static Class<?> FileCryptUtil = null;
    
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
            // This runs even when the lookup above failed; in that case the null class throws here
            // and the catch logs it.
            Method initMethod = FileCryptSDK.getMethod("init", Context.class);
            initMethod.invoke(null, context);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }
    
    public static void setProgressCallback(Object mCryptWork, ProgressListener listener){
        try {
            // The CryptWork class found in init is the first parameter type, so mCryptWork must be
            // an instance of that class.
            Method setProgressCallbackMethod = FileCryptSDK.getMethod("setProgressCallback", CryptWork, ProgressListener.class);
            setProgressCallbackMethod.invoke(null, mCryptWork, listener);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }
    
    public static void release(){
        
    }
    
    public static void addTasks(ArrayList paths) {
        Log.d(TAG, "addTasks.");
        
        try {
            Method addTasksMethod = FileCryptSDK.getMethod("addTasks", ArrayList.class);
            addTasksMethod.invoke(null, paths);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }
    
    public static void cancelTasks() {
        Log.d(TAG, "cancelTasks.");
        
        try {
            Method cancelAllMethod = FileCryptSDK.getMethod("cancelAll");
            cancelAllMethod.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }
    
}
