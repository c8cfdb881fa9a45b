/*
 * Static logger that writes every message to Logcat under one fixed tag, made from an app label
 * and a version string, and puts the caller's tag in front of the message text. All output is
 * gated by one flag that is set once, when the class loads, from whether a marker file exists on
 * external storage. debug and debugFormat check the flag before doing any work, and print checks
 * it again for every level, so info, warnings and errors are also silent when it is off.
 */
package com.smart.app.jijia.novel;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 日志统一格式
 */
public class DebugLogUtil {

    private static String logTag = "jjFreeNovel";
    /**
     * Evaluated once at class load: the literal path is not empty, so the first test is false and
     * the result depends only on whether that file exists under the external storage root;
     * creating or deleting the file later has no effect until the process restarts.
     */
    private static boolean debugEnabled = TextUtils.isEmpty("Smart_System_Environment_Config/Quatalio_JJNovel_Debug") ||
            new File(Environment.getExternalStorageDirectory(), "Smart_System_Environment_Config/Quatalio_JJNovel_Debug").exists();

    private static String logVersion = "99.9.99";

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            log(tag, message, LOG_LEVEL.DEBUG, "");
        }
    }

    /**
     * The flag is checked before String.format, so disabled logging costs no formatting, and a
     * mismatch between format and arguments only throws when logging is on.
     */
    public static void debugFormat(String tag, String format, Object... args) {
        if (debugEnabled) {
            String message = String.format(format, args);
            log(tag, message, LOG_LEVEL.DEBUG, "");
        }
    }

    public static void error(String tag, String msg) {
        errorWithDetail(tag, msg, "");
    }

    public static void errorWithDetail(String tag, String error, String detail) {
        log(tag, error, LOG_LEVEL.ERROR, detail);
    }

    /**
     * For tag "MyApplication" and msg "leaveApp" this yields "MyApplication --> leaveApp".
     */
    private static String buildMessage(String tag, String msg) {
        StringBuilder caller = new StringBuilder();
        caller.append(tag);
        caller.append(" --> ");
        caller.append(msg);
        return caller.toString();
    }

    /**
     * Gives the same Logcat tag for every call, here "jjFreeNovel --> 99.9.99", so the caller's
     * own tag lives only in the message text.
     */
    private static String buildTag() {
        return new StringBuilder()
                .append(logTag)
                .append(" --> ")
                .append(logVersion)
                .toString();
    }

    public static void info(String tag, String message) {
        log(tag, message, LOG_LEVEL.INFO, "");
    }


    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    private static void log(String tag, String error, LOG_LEVEL levelInfo, String detail) {
        String caller = buildTag();
        String fullMsg = buildMessage(tag, error);
        print(caller, fullMsg, levelInfo);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }


    public static void warnException(String tag, Exception exception) {
        // Concatenation uses the exception's toString (class name plus message), and a null
        // exception becomes "null"; no stack trace is logged.
        String message = exception + "";
        log(tag, message, LOG_LEVEL.WARN, "");
    }


    /**
     * Each level re-checks debugEnabled, so even ERROR prints only when the flag is on; VERBOSE
     * never prints.
     */
    private static void print(String tag, String msg, LOG_LEVEL level) {
        switch (level) {
            case DEBUG:
                if (debugEnabled) {
                    Log.d(tag, msg);
                }
                break;
            case INFO:
                if (debugEnabled) {
                    Log.i(tag, msg);
                }
                break;
            case WARN:
                if (debugEnabled) {
                    Log.w(tag, msg);
                }
                break;
            case ERROR:
                if (debugEnabled) {
                    Log.e(tag, msg);
                }
                break;
            case VERBOSE:
                break;

        }
    }

    private enum LOG_LEVEL {
        ERROR,
        WARN,
        INFO,
        DEBUG,
        VERBOSE
    }


}
