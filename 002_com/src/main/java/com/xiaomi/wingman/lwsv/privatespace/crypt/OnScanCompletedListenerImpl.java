/*
 * Invocation handler for a dynamic proxy implementing a scan-completed listener. Each call named
 * onScanCompleted is counted, and when the count reaches the expected file count the wrapped
 * callback is told once, with null arguments.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import android.net.Uri;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnScanCompletedListenerImpl implements InvocationHandler{
    private String TAG = "FileManager_OnScanCompletedListenerImpl";
    private onScanCompletedCallback mCallback;

    private int fileCount;
    private int counter;

    public OnScanCompletedListenerImpl(onScanCompletedCallback callback, int fileCountNeedScan) {
        mCallback = callback;
        fileCount = fileCountNeedScan;
        counter=0;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        Log.d(TAG, "invoke"+", thread id: "+Thread.currentThread().getId());
        try {
            if ("onScanCompleted".equals(method.getName())) {
                dump(args);

                counter++;
                // Fires only when the counts match exactly, e.g. on the third call for fileCount
                // 3; with fileCount 0 it never fires.
                if(counter==fileCount){
                    Log.d(TAG, "fileCount: " + fileCount+", counter: "+counter);
                    mCallback.onScanCompleted(null,null);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        // Every proxied method returns the proxy object itself.
        return proxy;
    }

    private void dump(Object[] args) {

        // Logs every call for fewer than 100 files; otherwise only when counter, read before its
        // increment, is a multiple of 100: the 1st, 101st, 201st call.
        if(fileCount<100){
            String path = (String) args[0];
            Uri uri = (Uri) args[1];
            Log.d(TAG, "invoke"+", args, path: " + path + ", uri: " + uri);
        }else{
            if(counter%100 ==0 ){
                String path = (String) args[0];
                Uri uri = (Uri) args[1];
                Log.d(TAG, "invoke"+", args, path: " + path + ", uri: " + uri);
            }
        }
    }
}
