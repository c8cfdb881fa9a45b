/*
 * An Application built by hand around a supplied context rather than created by the system. It
 * forwards every register and unregister call to the process's current Application, found through
 * ActivityThread. When no current Application exists, each of these calls does nothing, so the
 * callbacks are not registered anywhere.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;

public class SystemUIProcessKeyguardApplication extends Application {
    /**
     * attachBaseContext wires the given context in as the base, so Context calls on this object go
     * to it.
     */
    public SystemUIProcessKeyguardApplication(Context context) {
        attachBaseContext(context);
    }

    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        // ActivityThread.currentApplication can return null; the call is then dropped silently,
        // and the matching unregister does the same.
        Application app = ActivityThread.currentApplication();
        if (app != null) {
            app.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    public void registerComponentCallbacks(ComponentCallbacks callbacks) {
        Application app = ActivityThread.currentApplication();
        if (app != null) {
            app.registerComponentCallbacks(callbacks);
        }
    }

    public void registerOnProvideAssistDataListener(OnProvideAssistDataListener listener) {
        Application app = ActivityThread.currentApplication();
        if (app != null) {
            app.registerOnProvideAssistDataListener(listener);
        }
    }

    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        Application app = ActivityThread.currentApplication();
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(callbacks);
        }
    }

    public void unregisterComponentCallbacks(ComponentCallbacks callbacks) {
        Application app = ActivityThread.currentApplication();
        if (app != null) {
            app.unregisterComponentCallbacks(callbacks);
        }
    }

    public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener listener) {
        Application app = ActivityThread.currentApplication();
        if (app != null) {
            app.unregisterOnProvideAssistDataListener(listener);
        }
    }

    /**
     * Returns this wrapper itself instead of asking the base context, so callers keep the
     * forwarding registration methods.
     */
    public Context getApplicationContext() {
        return this;
    }
}
