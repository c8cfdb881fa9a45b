/*
 * Two public paths exist. showStaticToast reuses one cached Toast and swaps its text, while
 * showToast builds a new Toast on every call. Both share sOldMsg and sOneTime, so the repeat check
 * spans the two paths, and every toast is built from the application instance rather than from the
 * Context passed in.
 */
package com.quatalio.app.android.timelyInfo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;

/**
 * Shows toasts on the main thread, posting through a Handler when called
 * from another thread. The same message is not shown again within 2 seconds.
 */
public class ToastUtil {
    /**
     * Bound to the main looper when the class loads, so posted runnables run on the UI thread
     * whichever thread calls.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast = null;
    private static String sOldMsg = null;
    private static long sOneTime = 0l;

    private static void doShowStaticToast(final String msg) {
        long fiveTime = System.currentTimeMillis();
        // Shown when more than 2000 ms have passed since the last shown toast or the text differs.
        // "A" at 0 ms shows, "A" at 1500 ms is dropped and "A" at 2100 ms shows; a dropped call
        // leaves sOneTime unchanged, so the gap is always measured from the last toast actually
        // shown.
        if (((fiveTime - sOneTime) > 2000l) || !msg.equals(sOldMsg)) {
            if (sToast == null) {
                // Created once and reused for every later static toast.
                sToast = Toast.makeText(AmigoFileManagerApp.getInstance(), "", Toast.LENGTH_SHORT);
            }
            sToast.setText(msg);
            sToast.show();
            sOldMsg = msg;
            sOneTime = fiveTime;
        }
    }

    private static void doShowToast(final String msg) {
        long fiveTime = System.currentTimeMillis();
        if (((fiveTime - sOneTime) > 2000l) || !msg.equals(sOldMsg)) {
            Toast.makeText(AmigoFileManagerApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
            sOldMsg = msg;
            sOneTime = fiveTime;
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void showStaticToast(String msg) {
        showStaticToast(AmigoFileManagerApp.getInstance(), msg);
    }

    public static void showToast(String msg) {
        showToast(AmigoFileManagerApp.getInstance(), msg);
    }

    /**
     * The context is only null-checked; the toast itself always uses the application instance.
     */
    public static void showStaticToast(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        if (isMainThread()) {
            doShowStaticToast(msg);
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    doShowStaticToast(msg);
                }
            });
        }
    }

    public static void showToast(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        if (isMainThread()) {
            doShowToast(msg);
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    doShowToast(msg);
                }
            });
        }
    }

}
