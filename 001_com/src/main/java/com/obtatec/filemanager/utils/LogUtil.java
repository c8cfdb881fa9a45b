/*
 * Forwards messages to android.util.Log, guarded by per-level constant switches; the varargs
 * overloads first join their parts into one message, and the one-argument d() supplies the package
 * name as its tag.
 */
package com.obtatec.filemanager.utils;

import android.util.Log;

/**
 * 辅助打印日志的小工具，统一打印。
 *
 */
public class LogUtil {

	/**
	 * Constant switches read by the d() and e() overloads; i() checks none of them.
	 */
	private static final boolean LOG_DEBUG = true;
	private static final boolean LOG_INFO = true;
	private static final boolean LOG_ERROR = true;

	public static void e(String tag, String msg, Throwable t) {
		if (LOG_ERROR) {
			Log.e(tag, msg, t);
		}
	}

	public static void e(String tag, String... msg) {
		if (LOG_ERROR) {
			StringBuilder sb = new StringBuilder();
			// Parts are joined with no separator, so e(tag, "n=", "3") logs "n=3".
			for (String txt : msg) {
				sb.append(txt);
			}
			Log.e(tag, sb.toString());
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String... msg) {
		if (LOG_DEBUG) {
			StringBuilder sb = new StringBuilder();
			for (String txt : msg) {
				sb.append(txt);
			}
			Log.d(tag, sb.toString());
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_ERROR) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	// 使用应用包名作为默认标签打印调试日志
	public static void d(String msg) {
		d("com.obtatec.filemanager", msg);
	}

}
