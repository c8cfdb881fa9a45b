/*
 * Acts as the handler of a dynamic proxy and waits for a known number of onScanCompleted calls,
 * then fires the wrapped callback once with null arguments. Calls to other proxy methods are
 * ignored, and every call returns the proxy itself. The first two arguments of each scan call are
 * cast to String and Uri for logging.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import android.net.Uri;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnScanCompletedListenerImpl implements InvocationHandler {
    private String TAG = "FileManager_OnScanCompletedListenerImpl";
    private onScanCompletedCallback mCallback;
    private int counter;
    private int fileCount;

    public OnScanCompletedListenerImpl(onScanCompletedCallback cb, int count) {
        mCallback = cb;
        fileCount = count;
        counter = 0;
    }

    private void dump(Object[] args) {
        // Logs every call when fewer than 100 are expected. Otherwise it logs only when counter,
        // read before it is incremented, is a multiple of 100; with 250 expected, that is the 1st,
        // 101st and 201st calls.
        if (fileCount < 100) {
            final String path = (String) args[0];
            final Uri uri = (Uri) args[1];
            Log.d(TAG, "invoke, args, path: " + path + ", uri: " + uri);

        } else {
            if (counter % 100 == 0) {
                final String path = (String) args[0];
                final Uri uri = (Uri) args[1];
                Log.d(TAG, "invoke, args, path: " + path + ", uri: " + uri);
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Log.d(TAG, "invoke, thread id: " + Thread.currentThread().getId());
        try {
            final String method_onScanCompleted = "onScanCompleted";
            String name = method.getName();
            if (method_onScanCompleted.equals(name)) {
                dump(args);
                counter++;
                // Fires only on exact equality, so a fileCount of 0 never fires and calls beyond
                // the count do not fire again.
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
