package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.IActivityManager;
import android.content.Intent;
import android.os.Environment;

import com.pritevik.navi.keyguard.category.FavoriteWallpaperStore;
import com.pritevik.navi.keyguard.details.DetailActivity;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Wallpaper;
import com.smart.system.keyguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Proxy;

import starts.JvmDateFormat;

/**
 * The favourite button of a wallpaper's detail page, opened over the running lock screen, collects
 * that wallpaper: it is marked in the database and copied into the favourites folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35,
        shadows = {JvmDateFormat.class, DetailFavouriteTest.ShadowActivityManagerNative.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class DetailFavouriteTest {

    /** The system's activity manager, as far as the detail page asks it: the configuration. */
    @Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
    public static class ShadowActivityManagerNative {
        @Implementation
        protected static IActivityManager getDefault() {
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, (proxy, method, args) ->
                            "getConfiguration".equals(method.getName())
                                    ? RuntimeEnvironment.getApplication().getResources().getConfiguration()
                                    : method.getReturnType() == boolean.class ? Boolean.FALSE
                                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null);
        }
    }

    @Test
    public void favouriteButtonCollectsTheWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);

        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        db.insertWallpaper(KeyguardWork.downloaded(KeyguardWork.wallpaperOfToday(7, "http://127.0.0.1/w7.png", "Harbour")));

        // The lock screen runs, then the wallpaper's link opens its detail page.
        Robolectric.buildActivity(TestHKActivity.class).setup();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Intent intent = new Intent(app, DetailActivity.class);
        intent.putExtra("detail_link", "http://127.0.0.1/detail/7");
        intent.putExtra("load_link", "http://127.0.0.1/detail/7");
        intent.putExtra("wallpaper_id", 7L);
        intent.putExtra("wallpaper_favourite", false);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertFalse(db.queryPictureByWallpaperId(7).isFavorite());

        detail.findViewById(R.id.detail_favourite_btn).performClick();
        for (int i = 0; i < 100 && !db.queryPictureByWallpaperId(7).isFavorite(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Wallpaper stored = db.queryPictureByWallpaperId(7);
        assertTrue(stored.isFavorite());
        assertTrue(new File(FavoriteWallpaperStore.getInstance().getFavoriteFilePath(stored)).isFile());
    }
}
