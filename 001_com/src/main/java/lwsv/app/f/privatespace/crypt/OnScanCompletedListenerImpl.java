/*
 * Serves as the handler behind a dynamic proxy that counts onScanCompleted calls and notifies a
 * callback once the expected number of scans has arrived. Each such call increments a counter, and
 * when the counter equals the count passed to the constructor the callback is invoked with null
 * arguments. Logging is thinned out for large batches.
 */
package lwsv.app.f.privatespace.crypt;

import android.net.Uri;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnScanCompletedListenerImpl implements InvocationHandler {
    private String TAG = "FileManager_OnScanCompletedListenerImpl";

    private onScanCompletedCallback mCallback;
    private int fileCount;
    private int counter;

    public OnScanCompletedListenerImpl(onScanCompletedCallback callback, int count) {
        mCallback = callback;
        fileCount = count;
        counter = 0;
    }

    /**
     * With fewer than 100 files every scan is logged. Otherwise a scan is logged only when the
     * counter, read before this call's increment, is a multiple of 100, so the 1st, 101st and
     * 201st scans are logged.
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
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        Log.d(TAG, "invoke, thread id: " + Thread.currentThread().getId());
        try {
            if ("onScanCompleted".equals(method.getName())) {
                dump(args);
                counter = counter + 1;
                // The test is equality, so the callback fires once, on exactly the fileCount-th
                // call; with a count of 0 it never fires, because the counter is already 1 at the
                // first comparison.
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
