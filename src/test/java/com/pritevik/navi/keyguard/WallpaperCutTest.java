package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.pritevik.navi.keyguard.crop.WallpaperCutActivity;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.store.StoreManager;
import com.smart.system.keyguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Crop: a gallery picture, as the category screen hands it on, is cut to the screen and stored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35)
public class WallpaperCutTest {

    @Test
    public void applyStoresTheCentreCutWithTheScreensAspect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getFilesDir(), "gallery.png");
        Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(0xFF228844);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(app, WallpaperCutActivity.class);
        intent.putExtra("path", picture.getPath());
        intent.setAction(Intent.ACTION_ATTACH_DATA);
        intent.putExtra("applayWallpaperLockOrNot", false);
        WallpaperCutActivity activity =
                Robolectric.buildActivity(WallpaperCutActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_apply).performClick();
        ShadowLooper.idleMainLooper();

        String url = MultiProcessPrefs.getWallpaperFromPhotoUrl(app);
        assertNotNull(url);
        Bitmap saved = BitmapFactory.decodeFile(StoreManager.constructFilePathByUrl(url));
        assertNotNull(saved);
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        int screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(activity);
        assertEquals(100, saved.getHeight());
        assertEquals(100 * dm.widthPixels / screenHeight, saved.getWidth());
        assertTrue(activity.isFinishing());
    }
}
