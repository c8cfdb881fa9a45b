package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pritevik.navi.keyguard.category.CategoryBaseActivity;
import com.pritevik.navi.keyguard.category.FavoriteWallpaperStore;
import com.pritevik.navi.keyguard.details.DetailActivity;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.download.CategoryRequester;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.widget.HorizontalListView;
import com.smart.system.keyguard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import starts.JvmDateFormat;
import storylocker.server.StoryLockerServer;

/**
 * The category screen as the lock screen's menu opens it: it lists the server's categories and
 * keeps the ones subscribed, and its favourites button lists the wallpapers favourited on their
 * detail pages, each of which opens full screen; the favourites selected there are deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, qualifiers = "zh-rCN",
        shadows = {JvmDateFormat.class, DetailFavouriteTest.ShadowActivityManagerNative.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class CategoryPageTest {
    private StoryLockerServer server;
    private CategoryList categoriesBefore;

    @After
    public void tearDown() {
        System.clearProperty(Global.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
        // The library's database outlives the test: its categories are put back and its wallpaper goes.
        if (categoriesBefore != null) {
            CategoryDBManager.getInstance(RuntimeEnvironment.getApplication()).insertAfterDeleteAll(categoriesBefore);
        }
        WallpaperDBManager.getInstance(RuntimeEnvironment.getApplication()).deleteWallpaperActualById(9);
    }

    /** The category screen, opened as the menu's settings item opens it. */
    private static CategoryBaseActivity openFromMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryBaseActivity.class);
        intent.putExtra("category_page_opened_source", "category_page_opened_source_from_menu");
        intent.putExtra("currentWallImgUrl", "http://127.0.0.1/w1.png_thumbnail");
        return Robolectric.buildActivity(CategoryBaseActivity.class, intent).setup().get();
    }

    /** The categories' favourites button opens the favourites page; its grid comes with that many cells. */
    private static GridView openFavourites(CategoryBaseActivity activity, int cells) throws Exception {
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.category_favorite).performClick();
        idleUntil(() -> {
            GridView list = activity.findViewById(R.id.haokan_my_collection_gridview);
            return list != null && list.getAdapter() != null && list.getChildCount() == cells;
        });
        return activity.findViewById(R.id.haokan_my_collection_gridview);
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The page's show animation (after 100 ms, about 800 ms long) ends.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    @Test
    public void theServersCategoriesAreListedAndTwoSubscriptionsAreStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        categoriesBefore = CategoryDBManager.getInstance(app).queryAllCategorys();
        server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        server.addCategory(5, "Sea", false);
        server.addCategory(6, "City", false);
        server.addCategory(8, "Hills", false);
        KeyguardWork.onWifi(app);
        new PermissionDialog(app).onPositive(app);
        // The update's category step: the server tells a new version, the categories come.
        CategoryRequester requester = CategoryRequester.getInstance(app);
        requester.setServerVersion(System.currentTimeMillis());
        requester.requestCategories();

        CategoryBaseActivity activity = openFromMenu();
        GridView grid = activity.findViewById(R.id.category_gridview);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        layout(grid);
        List<String> texts = starts.Screen.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Sea", "City", "Hills")));

        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            String title = ((TextView) item.findViewById(R.id.category_item_title)).getText().toString();
            if (title.equals("Sea") || title.equals("Hills")) {
                item.findViewById(R.id.category_image_item).performClick();
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(5, 8)),
                new HashSet<>(CategoryDBManager.getInstance(app).queryFavouriteIds()));
    }

    @Test
    public void aWallpaperFavouritedOnItsDetailPageIsInTheFavouritesList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        db.insertWallpaper(KeyguardWork.downloaded(KeyguardWork.wallpaperOfToday(9, "http://127.0.0.1/w9.png", "Lighthouse")));
        Robolectric.buildActivity(TestHKActivity.class).setup();
        idleUntil(() -> KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getWallpaperList().size() > 0);
        Intent intent = new Intent(app, DetailActivity.class);
        intent.putExtra("detail_link", "http://127.0.0.1/detail/9");
        intent.putExtra("load_link", "http://127.0.0.1/detail/9");
        intent.putExtra("wallpaper_id", 9L);
        Robolectric.buildActivity(DetailActivity.class, intent).setup().get()
                .findViewById(R.id.detail_favourite_btn).performClick();
        idleUntil(() -> db.queryPictureByWallpaperId(9).isFavorite());

        CategoryBaseActivity activity = openFromMenu();
        GridView favourites = openFavourites(activity, 1);
        assertEquals(1, favourites.getAdapter().getCount());
        Object item = favourites.getAdapter().getItem(0);
        java.lang.reflect.Method wallpaper = item.getClass().getMethod("getWallpaper");
        wallpaper.setAccessible(true);
        assertEquals(9, ((Wallpaper) wallpaper.invoke(item)).getWallpaperId());

        // Its cell is on the page; a tap opens it full screen, over the page.
        ShadowLooper.idleMainLooper();
        assertEquals(1, favourites.getChildCount());
        favourites.getChildAt(0).findViewById(R.id.imageview_preview_img_text).performClick();
        idleUntil(() -> activity.findViewById(R.id.favourite_listview) != null);
        HorizontalListView browse = activity.findViewById(R.id.favourite_listview);
        assertTrue(browse.isShown());
        assertEquals(9, ((Wallpaper) browse.getAdapter().getItem(browse.getPage())).getWallpaperId());
    }

    @Test
    public void aSelectedFavouriteIsDeletedByTheDeleteButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        Wallpaper wallpaper = KeyguardWork.downloaded(KeyguardWork.wallpaperOfToday(9, "http://127.0.0.1/w9.png", "Lighthouse"));
        db.insertWallpaper(wallpaper);
        assertTrue(FavoriteWallpaperStore.getInstance().collectWallpaper(app, wallpaper));

        CategoryBaseActivity activity = openFromMenu();
        GridView favourites = openFavourites(activity, 1);
        favourites.getChildAt(0).findViewById(R.id.imageview_preview_img_text).performLongClick();
        View delete = activity.findViewById(R.id.my_collection_delete_button);
        assertTrue(delete.isShown());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(() -> !db.queryPictureByWallpaperId(9).isFavorite());
        assertFalse(db.queryPictureByWallpaperId(9).isFavorite());
        assertEquals(0, favourites.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.no_collection_text).isShown());
        assertFalse(delete.isShown());
    }
}
