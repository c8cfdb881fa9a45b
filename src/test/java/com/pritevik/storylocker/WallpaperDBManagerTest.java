package com.pritevik.storylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The wallpaper store: what goes in comes out, and the queries the lock screen's jobs ask. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WallpaperDBManagerTest {
    private WallpaperDBManager db;
    private String today;

    @Before
    public void setUp() throws Exception {
        Application app = StoryTestSupport.freshApp();
        db = WallpaperDBManager.getInstance(app);
        today = DateUtils.currentSimpleDate();
    }

    private static Wallpaper wallpaper(long id, String date, int category, int sort) {
        Wallpaper w = new Wallpaper();
        w.setwallpaperId(id);
        w.setImgId((int) id);
        w.setImgUrl("http://127.0.0.1/w" + id + ".png");
        w.setDate(date);
        w.setTypeId(category);
        w.setSort(sort);
        w.setExpect(5);
        return w;
    }

    @Test
    public void aWallpaperComesBackAsItWasStored() {
        Wallpaper w = wallpaper(7, today, 3, 1);
        Caption caption = new Caption();
        w.setCaption(caption);
        w.setExposureCount(2);
        db.insertWallpaper(w);

        Wallpaper back = db.queryPictureByWallpaperId(7);
        assertNotNull(back);
        assertEquals(w.getImgUrl(), back.getImgUrl());
        assertEquals(today, back.getDate());
        assertEquals(3, back.getTypeId());
        assertEquals(2, back.getExposureCount());
        assertNotNull(back.getCaption());
        assertNull(db.queryPictureByWallpaperId(8));
    }

    @Test
    public void listsComeNewestDateFirstThenBySort() {
        db.insertWallpaperList(new WallpaperList(Arrays.asList(
                wallpaper(1, "20200101", 1, 2), wallpaper(2, "20200102", 1, 5), wallpaper(3, "20200102", 1, 1))));
        WallpaperList all = db.queryAllPictures();
        assertEquals(Arrays.asList(3L, 2L, 1L), Arrays.asList(all.get(0).getWallpaperId(),
                all.get(1).getWallpaperId(), all.get(2).getWallpaperId()));
        assertEquals(2, db.queryAllPicturesByDate("20200102").size());
    }

    @Test
    public void anUpdateFromTheServerKeepsWhatHappenedHereAndDropsWithdrawnWallpapers() {
        Wallpaper kept = wallpaper(1, today, 1, 0);
        Wallpaper withdrawn = wallpaper(2, today, 1, 1);
        Wallpaper favourite = wallpaper(3, today, 1, 2);
        db.insertWallpaperList(new WallpaperList(Arrays.asList(kept, withdrawn, favourite)));
        kept.setDownloadFinish(1);
        db.updateDownLoadFinish(kept);
        db.updateFavorite(favourite, true);

        Wallpaper fromServer = wallpaper(1, today, 1, 9);
        assertTrue(db.updateWallpaperList(new WallpaperList(Collections.singletonList(fromServer)),
                Collections.singletonList(1)));

        Wallpaper back = db.queryPictureByWallpaperId(1);
        assertEquals("downloaded state kept", 1, back.getDownloadFinish());
        assertEquals("server's new sort taken", 9, back.getSort());
        assertNull("withdrawn one removed", db.queryPictureByWallpaperId(2));
        assertNotNull("favourite one kept", db.queryPictureByWallpaperId(3));
    }

    @Test
    public void onlyDownloadedAndUndeletedWallpapersShow() {
        Wallpaper downloaded = wallpaper(1, today, 1, 0);
        downloaded.setDownloadFinish(1);
        Wallpaper pending = wallpaper(2, today, 1, 1);
        Wallpaper deleted = wallpaper(3, today, 1, 2);
        deleted.setDownloadFinish(1);
        db.insertWallpaperList(new WallpaperList(Arrays.asList(downloaded, pending, deleted)));
        db.deleteWallpaperById(3);

        WallpaperList shown = db.queryShowWallpapersByDate(today);
        assertEquals(1, shown.size());
        assertEquals(1, shown.get(0).getWallpaperId());
        assertEquals("a deleted one keeps its row", Wallpaper.STATUS_DELETED,
                db.queryPictureByWallpaperId(3).getStatus());
        assertTrue(db.isExistTodayImage());
    }

    @Test
    public void favouriteCategoriesFilterNetworkWallpapersAndNoFavouriteMeansAll() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        db.insertWallpaperList(new WallpaperList(Arrays.asList(wallpaper(1, today, 1, 0), wallpaper(2, today, 2, 1))));
        assertEquals(2, db.queryAllByDateAndFavCategories(today).size());

        CategoryList categories = new CategoryList();
        Category first = new Category();
        first.setTypeId(1);
        first.setFavorite(true);
        Category second = new Category();
        second.setTypeId(2);
        categories.add(first);
        categories.add(second);
        CategoryDBManager.getInstance(app).insertAfterDeleteAll(categories);

        WallpaperList favourites = db.queryAllByDateAndFavCategories(today);
        assertEquals(1, favourites.size());
        assertEquals(1, favourites.get(0).getTypeId());
    }

    @Test
    public void lockingOneWallpaperUnlocksTheOther() {
        Wallpaper a = wallpaper(1, today, 1, 0);
        Wallpaper b = wallpaper(2, today, 1, 1);
        db.insertWallpaperList(new WallpaperList(Arrays.asList(a, b)));
        assertTrue(db.updateLocked(a));
        assertTrue(db.updateLocked(b));
        assertEquals(2, db.queryLockedWallpaper().getWallpaperId());
        assertFalse(db.queryPictureByWallpaperId(1).isLocked());
        assertTrue(db.unLockWallpaper());
        assertNull(db.queryLockedWallpaper());
        assertFalse("nothing left to unlock", db.unLockWallpaper());
    }

    @Test
    public void oldNetworkWallpapersGoUnlessFavouriteOrLocked() {
        Wallpaper old = wallpaper(1, "20000101", 1, 0);
        Wallpaper oldFavourite = wallpaper(2, "20000101", 1, 0);
        oldFavourite.setFavorite(true);
        Wallpaper fresh = wallpaper(3, today, 1, 0);
        db.insertWallpaperList(new WallpaperList(Arrays.asList(old, oldFavourite, fresh)));
        db.deleteNotNeedWallpaper();
        assertNull(db.queryPictureByWallpaperId(1));
        assertNotNull(db.queryPictureByWallpaperId(2));
        assertNotNull(db.queryPictureByWallpaperId(3));
    }

    @Test
    public void localWallpapersGetIdsBelowTheServersAndTheLatestIsFound() {
        db.insertWallpaper(wallpaper(5, today, 1, 0));
        Wallpaper mine = new Wallpaper();
        mine.setImgId(db.generateImgIdForFixedWallpaper());
        mine.setType(Wallpaper.TYPE_USER);
        db.insertWallpaper(mine);
        Wallpaper newer = new Wallpaper();
        newer.setImgId(db.generateImgIdForTheme());
        newer.setType(Wallpaper.TYPE_USER);
        db.insertWallpaper(newer);

        assertEquals(-1, mine.getImgId());
        assertEquals(-2, newer.getImgId());
        assertEquals(-2, db.queryLatestLocalWallpaper().getImgId());
    }
}
