package com.pritevik.storylocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.util.FileUtils;
import com.pritevik.storylocker.util.MD5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import storylocker.server.StoryLockerServer;

/**
 * Wallpapers come from the (loopback) server: the list of the day and the categories, then the
 * image into the app's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WallpaperDownloadTest {
    private StoryLockerServer server;
    private Application app;
    private byte[] png;
    private String today;

    @Before
    public void setUp() throws Exception {
        app = StoryTestSupport.freshApp();
        server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        server.putFile("sea.png", png);
        today = DateUtils.currentSimpleDate();
    }

    @After
    public void tearDown() {
        System.clearProperty(Global.SERVER_PROPERTY);
        server.stop();
    }

    private JSONObject wallpaperJson(long id, String date, int category, String md5) throws Exception {
        return new JSONObject().put("wallpaperId", id).put("imgId", (int) id).put("date", date)
                .put("typeId", category).put("imgUrl", server.fileUrl("sea.png")).put("imageMd5", md5).put("expect", 4);
    }

    @Test
    public void theDaysWallpapersOfTheCategoriesAskedComeFromTheServer() throws Exception {
        server.addWallpaper(wallpaperJson(1, today, 1, MD5Util.getMD5String(png)));
        server.addWallpaper(wallpaperJson(2, today, 2, ""));
        server.addWallpaper(wallpaperJson(3, "20000101", 1, ""));

        WallpaperList list = InternetManager.getInstance(app)
                .getWallpaperData(Collections.singletonList(1), 1, new String[] {today}).getWallpaperList();

        assertEquals(1, list.size());
        Wallpaper wallpaper = list.get(0);
        assertEquals(1, wallpaper.getWallpaperId());
        assertEquals(server.fileUrl("sea.png"), wallpaper.getImgUrl());
        assertEquals("the original expect is what the server asked", 4, wallpaper.getOriginalExpect());
    }

    @Test
    public void theCategoriesAreReadWithTheirFavouriteMark() throws Exception {
        server.addCategory(5, "Sea", true);
        server.addCategory(6, "City", false);
        CategoryList categories = InternetManager.getInstance(app).getWallpaperCategory();
        assertEquals(2, categories.size());
        assertEquals("Sea", categories.get(0).getTypeName());
        assertTrue(categories.get(0).isFavorite());
        assertFalse(categories.get(1).isFavorite());
        assertTrue(categories.getDateVersion() > 0);
    }

    @Test
    public void aWallpaperImageIsSavedInTheAppsFilesWithItsThumbnail() throws Exception {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setImgUrl(server.fileUrl("sea.png"));
        wallpaper.setImageMd5(MD5Util.getMD5String(png));

        assertTrue(DownloadManager.getInstance(app).downloadWallpaper(wallpaper));

        String path = StoreManager.constructFilePathByUrl(wallpaper.getImgUrl());
        assertTrue(path.startsWith(app.getFilesDir().getAbsolutePath()));
        assertArrayEquals(png, FileUtils.readByteArray(path));
        assertTrue("thumbnail", new File(path + "_thumbnail").exists());
        assertEquals(1, wallpaper.getDownloadFinish());
        assertTrue(StoreManager.existWallpaper(app, wallpaper));
    }

    @Test
    public void aWrongChecksumOrAMissingFileSavesNothing() throws Exception {
        Wallpaper corrupt = new Wallpaper();
        corrupt.setImgUrl(server.fileUrl("sea.png"));
        corrupt.setImageMd5("00000000000000000000000000000000");
        assertFalse(DownloadManager.getInstance(app).downloadWallpaper(corrupt));
        assertFalse(new File(StoreManager.constructFilePathByUrl(corrupt.getImgUrl())).exists());

        Wallpaper missing = new Wallpaper();
        missing.setImgUrl(server.fileUrl("gone.png"));
        assertFalse(DownloadManager.getInstance(app).downloadWallpaper(missing));
        assertEquals(0, missing.getDownloadFinish());
    }
}
