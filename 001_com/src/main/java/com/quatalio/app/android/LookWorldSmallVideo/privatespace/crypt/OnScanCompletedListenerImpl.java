/*
 * Invocation handler for a dynamic proxy. It counts onScanCompleted calls and fires the wrapped
 * callback once, with null arguments, when the count reaches the expected file count. Calls to
 * other methods are ignored, and every call returns the proxy.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

import android.net.Uri;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnScanCompletedListenerImpl implements InvocationHandler{
    
    private String TAG = "FileManager_OnScanCompletedListenerImpl";
    
    private onScanCompletedCallback mCallback;
    
    private int fileCount;
    
    private int counter;
    
    public OnScanCompletedListenerImpl(onScanCompletedCallback callback, int fileCount) {
        this.mCallback = callback;
        this.fileCount = fileCount;
        this.counter = 0;
    }

    /**
     * Logs every call when fewer than 100 files are expected. Otherwise it logs only when counter
     * is a multiple of 100, checked before the increment, so the 1st, 101st and 201st calls log.
     */
    private void dump(Object[] args) {
        
        if (fileCount < 100) {
            String path = (String)args[0];
            Uri uri = (Uri)args[1];
            
            Log.d(TAG, "invoke, args, path: " + path + ", uri: " + uri);
        } else {
            if ( counter % 100 == 0) {
                String path = (String)args[0];
                Uri uri = (Uri)args[1];
                
                Log.d(TAG, "invoke, args, path: " + path + ", uri: " + uri);
            }
        }
    }
    
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        
        Log.d(TAG, "invoke, thread id: " + Thread.currentThread().getId());

        // Any exception, such as a failed cast of the arguments in dump, is logged and not
        // rethrown.
        try {
            String methodName = method.getName();
            if ("onScanCompleted".equals(methodName)) {
                
                dump(args);
                
                ++counter;

                // With fileCount 0 this never matches, because counter is at least 1 at this
                // point.
                if (counter == fileCount) {
                    Log.d(TAG, "fileCount: " + fileCount + ", counter: " + counter);
                    mCallback.onScanCompleted(null, null);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return proxy;
    }

}
