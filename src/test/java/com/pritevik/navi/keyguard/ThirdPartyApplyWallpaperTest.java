package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import starts.JvmDateFormat;

/**
 * Another app applies a picture as the lock-screen wallpaper by broadcast: the keyguard stores it
 * as its own local wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ThirdPartyApplyWallpaperTest {

    @Test
    public void aPictureAppliedByAnotherAppBecomesTheLocalWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(TestHKActivity.class).setup();
        File picture = new File(app.getFilesDir(), "third.png");
        ImageIO.write(new BufferedImage(DataCacheBase.getScreenWidth(app),
                DataCacheBase.getScreenHeightContainsVirtualKeyHeight(app), BufferedImage.TYPE_INT_RGB), "png", picture);

        app.sendBroadcast(new Intent("com.evbeto.keyguard.action.APPLY_KEYGUARD_WALLPAPER")
                .putExtra("appPackageName", "com.example.themes")
                .putExtra("keyguardWallpaperPath", picture.getAbsolutePath()));

        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        Wallpaper local = null;
        for (int i = 0; i < 100 && local == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            local = db.queryLatestLocalWallpaper();
        }
        assertNotNull("the picture is stored as the local wallpaper", local);
        assertEquals(3, local.getSource());
        // The library's database outlives the test: what this test put in goes again.
        db.deleteWallpaperActualById(local.getWallpaperId());
    }
}
