package com.pritevik.storylocker;

import android.app.Application;

import com.pritevik.storylocker.db.StorylockerDatabase;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Each test gets a new application: the library's singletons are made anew for it. */
final class StoryTestSupport {
    private static final String[] SINGLETONS = {
            "com.pritevik.storylocker.db.storylocker.WallpaperDBManager",
            "com.pritevik.storylocker.db.storylocker.CategoryDBManager",
            "com.pritevik.storylocker.network.InternetManager",
            "com.pritevik.storylocker.network.download.DownloadManager",
            "com.pritevik.storylocker.db.dynamic.VideoDBManager",
            "com.pritevik.storylocker.db.storylocker.CrystalBallDBManager",
            "com.pritevik.storylocker.crystalsball.CrystalsBallHelper",
    };

    private StoryTestSupport() {
    }

    static Application freshApp() throws Exception {
        StorylockerDatabase.reset();
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        Global.init(app);
        return app;
    }
}
