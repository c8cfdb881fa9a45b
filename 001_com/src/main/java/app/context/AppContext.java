/*
 * Keeps one lazily created shared instance, made under the class lock in getInstance, whose public
 * context field other code reads as the application-wide Context.
 */
package app.context;

import android.content.Context;

/**
 * 获取缓存的应用级全局context
 *
 */
public final class AppContext {
    public static AppContext instance;
    public Context context;

    public AppContext() {
        AppMode mode = AppMode.DEFAULT;
    }

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }
}
