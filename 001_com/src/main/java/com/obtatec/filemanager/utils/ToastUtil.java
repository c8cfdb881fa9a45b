/*
 * Shows short toasts through the application context, either directly on the main thread or by
 * posting to a main-looper Handler. Both variants share sOldMsg and sOneTime, so a repeat of the
 * same message within 2000 ms is dropped: "Saved" at 0 ms shows, at 1500 ms is skipped, and at
 * 2500 ms shows again. The static variant reuses one Toast, so a new message replaces the one on
 * screen instead of queueing.
 */
package com.obtatec.filemanager.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obtatec.filemanager.AmigoFileManagerApp;

public class ToastUtil {

	private static Toast sToast;
	private static long sOneTime;
	private static String sOldMsg;
	private static Handler sHandler = new Handler(Looper.getMainLooper());

	private static void doShowStaticToast(String msg) {

		long time = System.currentTimeMillis();
		if (time - sOneTime > 2000L || !msg.equals(sOldMsg)) {
			if(sToast == null) {
				sToast = Toast.makeText(AmigoFileManagerApp.getInstance(),"", Toast.LENGTH_SHORT);
			}
			sToast.setText(msg);
			sToast.show();
			sOldMsg = msg;
			sOneTime = time;
		}
	}

	private static void doShowToast(String msg) {

		long time = System.currentTimeMillis();
		if (time - sOneTime > 2000L || !msg.equals(sOldMsg)) {
			Toast.makeText(AmigoFileManagerApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
			sOldMsg = msg;
			sOneTime = time;
		}
	}

	private static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	public static void showStaticToast(String msg){
    	showStaticToast(AmigoFileManagerApp.getInstance(), msg);
    }

    public static void showToast(String msg){
    	showToast(AmigoFileManagerApp.getInstance(), msg);
    }

	public static void showStaticToast(Context context, final String msg) {

		// The context is only checked for null, and the toast always uses the application
		// instance.
		if(context == null || msg == null) {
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

	public static void showToast(Context context, final String msg) {

		if(context == null || msg == null) {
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
