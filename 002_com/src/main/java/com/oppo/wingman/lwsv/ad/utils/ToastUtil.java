/*
 * Shows toasts from any thread and suppresses repeats. Calls made off the main thread are posted
 * to a Handler on the main looper, so sOldMsg, sOneTime and sToast are only touched on the main
 * thread. Both toast styles share sOldMsg and sOneTime, so the same text within 2000 ms of the
 * last shown toast is dropped, whichever method showed it. showToast creates a new Toast each
 * time, while showStaticToast reuses the single sToast and only replaces its text. The Context
 * argument is only checked for null; the toast is always built with
 * AmigoFileManagerApp.getInstance().
 */
package com.oppo.wingman.lwsv.ad.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;

public class ToastUtil {

    private static Toast sToast;

    private static long sOneTime;

    private static String sOldMsg;

    public static void showToast(String msg) {
        showToast(AmigoFileManagerApp.getInstance(), msg);
    }

    public static void showToast(Context context ,final String msg) {
        if (null == context || null == msg) {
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

    private static Handler sHandler =
            new Handler(Looper.getMainLooper());

    private static void doShowToast(final String msg) {
        long twoTime = System.currentTimeMillis();
        // Example: "Saved" shown at t=0 is dropped if repeated at t=1500; at t=2100, or with
        // different text at any time, it shows and resets the timer.
        if (twoTime - sOneTime > 2000 || !msg.equals(sOldMsg)) {
            Toast.makeText(AmigoFileManagerApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
            sOldMsg = msg;
            sOneTime = twoTime;
        }
    }

    public static void showStaticToast(String msg){
        showStaticToast(AmigoFileManagerApp.getInstance(), msg);
    }

    public static void showStaticToast(Context context, final String msg) {
        if (null == context || null == msg) {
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

    /**
     * 显示Toast，统一管理，避免重复弹出
     */
    private static void doShowStaticToast(final String msg) {
        long twoTime = System.currentTimeMillis();
        if (twoTime - sOneTime > 2000 || !msg.equals(sOldMsg)) {
            // Created lazily with empty text on first use; later calls update and re-show this
            // same instance.
            if (null == sToast) {
                sToast = Toast.makeText(AmigoFileManagerApp.getInstance(), "", Toast.LENGTH_SHORT);
            }
            sToast.setText(msg);
            sToast.show();
            sOldMsg = msg;
            sOneTime = twoTime;
        }
    }


    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }


}
