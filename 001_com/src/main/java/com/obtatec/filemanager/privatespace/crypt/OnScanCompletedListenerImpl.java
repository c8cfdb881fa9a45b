/*
 * InvocationHandler meant to back a dynamic proxy for scan-completion calls. It counts
 * onScanCompleted calls and, once the count reaches the expected number of files, notifies the
 * wrapped onScanCompletedCallback a single time with a null path and uri. Calls to any other
 * method are ignored.
 */
package com.obtatec.filemanager.privatespace.crypt;

import android.net.Uri;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnScanCompletedListenerImpl implements InvocationHandler {

    private onScanCompletedCallback mCallback;
    private int counter;
    private int fileCount;
    private String TAG = "FileManager_OnScanCompletedListenerImpl";

    public OnScanCompletedListenerImpl(onScanCompletedCallback callback,
            int size) {
        super();
        this.mCallback = callback;
        this.fileCount = size;
        this.counter = 0;
    }

    /**
     * Below 100 files every call is logged. Otherwise only calls where counter, before it is
     * incremented, is a multiple of 100 are logged, that is the 1st, 101st, 201st and so on.
     */
    private void dump(Object[] args) {
        if (fileCount < 100) {
            String path = (String) args[0];
            Uri uri = (Uri) args[1];
            Log.d(TAG, "invoke, args, path: " + path + ", uri: " + uri);
        } else {
            if (counter % 100 == 0) {
                String path = (String) args[0];
                Uri uri = (Uri) args[1];
                Log.d(TAG, "invoke, args, path: " + path + ", uri: " + uri);
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        long id = Thread.currentThread().getId();
        Log.d(TAG, "invoke, thread id: " + id);
        try {
            String methodName = method.getName();
            if ("onScanCompleted".equals(methodName)) {

                dump(args);

                counter++;
                // With a size of 0 the counter is already 1 at the first check, so the callback
                // never fires.
                if (counter == fileCount) {
                    Log.d(TAG, "fileCount: " + fileCount + ", counter: "
                            + counter);
                    mCallback.onScanCompleted(null, null);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return proxy;
    }
}
