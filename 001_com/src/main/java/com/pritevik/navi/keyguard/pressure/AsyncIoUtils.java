/*
 * Runs blocking reads (settings lookups, a reflective system-service call, or any caller-supplied
 * Callable or Runnable) on one shared background HandlerThread, and hands results back by filling
 * in a caller-owned Message and sending it to its target Handler. init stores the application
 * context and ContentResolver and starts the thread. Every posting method goes through
 * obtainHandler, which rebuilds the handler, and the thread if it is dead, when the handler is
 * null. Results travel in message.obj, and settings reads also put a status code in message.arg2.
 * RequestTimer brackets the reads so that a debug line is logged when one takes over 50 ms.
 */
package com.pritevik.navi.keyguard.pressure;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.provider.SmartSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Runs blocking reads on a background thread and sends the results back through Messages.
 */
public class AsyncIoUtils {

    private static final String TAG = "AsyncIoUtils";

    /**
     * Set only by init. readIntValue uses resolver and asyncReadNodeValue uses appContext, so
     * reads need init to have run first.
     */
    private static Context appContext;
    private static ContentResolver resolver;

    /**
     * IO-bound thread
     */
    private static HandlerThread ioThread;

    /**
     * using to post action to io-bound thread
     */
    private static Handler handler;

    /**
     * Keeps the application context and the ContentResolver, and starts the IO thread.
     * 
     * @param context any Context
     */
    public static void init(Context context) {
        // The application context is kept rather than the caller's, so this static field does not
        // hold on to an Activity or Service.
        appContext = context.getApplicationContext();
        resolver = context.getContentResolver();
        try {
            ioThread = new HandlerThread("AsyncIoUtils");
            ioThread.start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
        // getLooper blocks until the new thread has prepared its Looper, so the Handler below is
        // bound to the IO thread.
        Looper looper = ioThread.getLooper();
        Log.d(TAG, "init AsyncIoUtils with looper " + looper);
        handler = new Handler(looper);
    }

    /**
     * Re-creates the handler, and the HandlerThread if it is missing or dead.
     */
    private static Handler obtainHandler() {
        // Only a null handler triggers a rebuild, and a non-null one is reused as is. The thread
        // is restarted only when it is missing or no longer alive.
        if (handler == null) {
            if (ioThread == null || !ioThread.isAlive()) {
                try {
                    ioThread = new HandlerThread("AsyncIoUtils");
                    ioThread.start();
                } catch (IllegalThreadStateException e) {
                    e.printStackTrace();
                }
            }
            Looper looper = ioThread.getLooper();
            handler = new Handler(looper);
            Log.d(TAG, "re-init Handler");
        }
        return handler;
    }

    /**
     * Always reads through type 1, the SmartSettings provider; readIntValue maps the other types.
     */
    private static Integer[] readIntsFromSettings(String keys[], Integer defValues[]) {
        return readIntValues(keys, defValues, 1);
    }

    /**
     * Runs the callable on the IO thread and sends its result back in message.obj,
     * or null if the call threw.
     * 
     * @param callable if null, no operations occurred.
     * @param message if null, no operations occurred.
     */
    public static void postCallable(Callable<?> callable, Message message) {
        if (callable == null) {
            return;
        }
        if (message == null) {
            return;
        }
        // The message is filled in and sent from the IO thread, and sendToTarget delivers it to
        // the Handler that obtained it, so the caller's handleMessage runs on that Handler's
        // thread.
        obtainHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    message.obj = callable.call();
                } catch (Exception e) {
                    // A null obj therefore covers both a thrown exception and a callable that
                    // returned null.
                    message.obj = null;
                }
                message.sendToTarget();
            }
        });
    }

    /**
     * @param runnable if null, no operations occurred.
     * @param message may be null
     */
    public static void postRunnable(final Runnable runnable, final Message message) {
        if (runnable == null) {
            return;
        }
        obtainHandler().post(new Runnable() {

            @Override
            public void run() {
                runnable.run();
                // The message carries nothing from the runnable and only signals completion. It is
                // sent only after run returns normally.
                if (message != null) message.sendToTarget();
            }
        });
    }

    public static void asyncReadNodeValue(final int nodeId, final Message message) {
        if (message == null) return;
        obtainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The id pairs this begin with the elapsedMillis call below, and RequestTimer
                    // drops the start time once it has been measured.
                    int requestId = RequestTimer.begin();
                    // Both the manager class and its GetNodeState(int) method are looked up by
                    // reflection, and the service is fetched by the name "amigoserver". The boxed
                    // int result becomes message.obj.
                    Class<?> smClass = Class.forName("android.os.amigoserver.AmigoServerManager");
                    Method method = smClass.getMethod("GetNodeState", int.class);
                    message.obj = (Integer) method.invoke(appContext
                            .getSystemService("amigoserver"), nodeId);

                    long consumed = RequestTimer.elapsedMillis(requestId);
                    if (consumed > 50L) {
                        DebugLogUtil.d(TAG, "asyncReadNodeValueFromAmigoServer costs too much millis "
                                + consumed);
                    }
                    // The message is sent only on success. Each caught exception below is just
                    // printed, so the receiver gets no message at all when the class, the method
                    // or the service is unavailable.
                    message.sendToTarget();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the values of the keys on the IO thread; only Integer defaults are supported.
     * On error message.arg2 is non-0 and message.obj holds the default values.
     * 
     * @param keys
     * @param defValues same length as keys
     * @param message if null, no operations occurred.
     */
    public static <T> void asyncReadValues(final String keys[], final T defValues[],
            final Message message) {
        if (message == null) return;
        // Null, empty or length-mismatched arrays return without posting anything, so the message
        // is never sent in these cases.
        if (keys == null || keys.length == 0 || defValues == null || defValues.length == 0) {
            return;
        }
        if (defValues.length != keys.length) {
            return;
        }
        obtainHandler().post(new Runnable() {
            @Override
            public void run() {
                int requestId = RequestTimer.begin();
                // The check is on the runtime array class. For example, an Object[] holding
                // Integers still takes the -1 path.
                if (defValues instanceof Integer[]) {
                    try {
                        message.obj = AsyncIoUtils.readIntsFromSettings(keys, (Integer[]) defValues);
                        message.arg2 = 0;
                    } catch (Exception e) {
                        message.arg2 = -2;
                    }
                } else {
                    message.arg2 = -1;
                }
                // Status codes are 0 for success, -1 for an unsupported default type and -2 when
                // the read threw. On any non-zero code, obj falls back to the caller's defaults
                // array.
                if (message.arg2 != 0) {
                    DebugLogUtil.e(TAG, "error happened, use default values");
                    message.obj = defValues;
                }
                long consumed = RequestTimer.elapsedMillis(requestId);
                if (consumed > 50L) {
                    DebugLogUtil
                            .d(TAG, "asyncReadValuesFromAmigoSettings costs too much millis " + consumed);
                }
                message.sendToTarget();
            }

        });
    }

    /**
     * Returns a new array with one value per key, each falling back to its own default. An unknown
     * type returns the defaults array itself.
     */
    private static Integer[] readIntValues(String[] keys, Integer defValues[], int type) {
        if (isInvalidSettingType(type)) {
            DebugLogUtil.e(TAG, "use default values, invalid setting type " + type);
            return defValues;
        }

        Integer[] retValues = new Integer[keys.length];
        for (int i = 0; i < keys.length; i++) {
            retValues[i] = readIntValue(keys[i], defValues[i], type);
        }
        return retValues;
    }

    private static Integer readIntValue(String key, Integer defValue, int type) {
        // value starts as the default, which is what the default branch returns.
        int value = defValue;
        switch (type) {
            // Type 1 reads SmartSettings, 2 reads Settings.Global and 3 reads Settings.Secure,
            // each given defValue as its fallback.
            case 1:
                value = SmartSettings.getInt(resolver, key, defValue);
                break;
            case 2:
                value = Settings.Global.getInt(resolver, key, defValue);
                break;
            case 3:
                value = Settings.Secure.getInt(resolver, key, defValue);
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Accepts exactly 1, 2 and 3, the types that readIntValue handles.
     */
    private static boolean isInvalidSettingType(int type) {
        return type != 1 && type != 2 && type != 3;
    }

}
