package com.obtatec.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtatec.filemanager.data.CategoryCursorAdapter;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.domain.VideoCategoryItem;
import com.obtatec.filemanager.utils.CategoryCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A tap on a file of the category page's lists opens it in the app that views its type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class OpenFileTest {

    private File root;
    private FileManagerScreen screen;
    private boolean away;

    /** The folder categories are cached for the process: each test starts from its own storage. */
    @Before
    public void mount() throws Exception {
        Field field = CategoryCache.class.getDeclaredField("mCategoryCache");
        field.setAccessible(true);
        field.set(null, null);
        TestMediaStore.install();
        root = TestStorage.mountPrimary();
    }

    private File scan(String path, int mediaType) throws Exception {
        File file = write(new File(root, path), path);
        TestMediaStore.scan(file, mediaType);
        return file;
    }

    /**
     * Forgets the screens started so far (as the app comes back to the front after a viewer, it
     * shows its splash), so that the next one is the tap's.
     */
    private static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /**
     * Taps a tile of the category page and shows the screen it starts over the main screen; the
     * user comes back to the main screen before the next tap.
     */
    private Activity tapTile(int tile) throws Exception {
        if (away) {
            screen.controller.restart().start().resume();
            settle();
        }
        forgetStarted();
        screen.activity.getFragment(0).getView().findViewById(tile).performClick();
        settle();
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        screen.controller.pause().stop();
        away = true;
        return ShownScreen.show(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started);
    }

    /** Taps the row at position and returns what it starts, or null. */
    private static Intent tap(AbsListView list, int position) throws Exception {
        forgetStarted();
        list.performItemClick(null, position, 0);
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertViews(File file, String type, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(file), intent.getData());
        assertEquals(type, intent.getType());
    }

    @Test
    public void aSongADocumentAPictureAndAVideoOpenInTheViewerOfTheirType() throws Exception {
        File song = scan("Music/song.mp3", FileColumns.MEDIA_TYPE_AUDIO);
        File doc = scan("Documents/report.pdf", FileColumns.MEDIA_TYPE_NONE);
        File picture = scan("Pictures/a.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        File video = scan("Movies/film.mp4", FileColumns.MEDIA_TYPE_VIDEO);
        screen = FileManagerScreen.open();

        Activity music = tapTile(R.id.category_music);
        assertViews(song, "audio/mpeg", tap((AbsListView) music.findViewById(R.id.list_music), 0));
        Activity docs = tapTile(R.id.category_document);
        assertViews(doc, "application/pdf", tap((AbsListView) docs.findViewById(R.id.list_music), 0));
        Activity pictures = tapTile(R.id.category_picture);
        assertViews(picture, "image/jpeg", tap((AbsListView) ShownScreen.page(pictures,
                PictureAllFragment.class).getView().findViewById(R.id.picture_gridview), 0));

        Activity videos = tapTile(R.id.category_video);
        AbsListView list = (AbsListView) ShownScreen.page(videos, VideoLocalFragment.class).getView()
                .findViewById(R.id.catetory_list);
        ListAdapter rows = ShownScreen.adapter((ListView) list);
        int row = 0;
        while (((VideoCategoryItem) rows.getItem(row)).getType() != 2) {
            row++;
        }
        assertViews(video, "video/mp4", tap(list, row));
    }

    @Test
    public void anApkOpensInTheInstallerAndAMissingOneGivesItsToast() throws Exception {
        File apk = scan("Download/app.apk", FileColumns.MEDIA_TYPE_NONE);
        screen = FileManagerScreen.open();
        FileCategoryActivity page = (FileCategoryActivity) screen.activity.getFragment(0);
        page.getView().findViewById(R.id.category_apk).performClick();
        settle();
        AbsListView list = (AbsListView) page.getView().findViewById(R.id.file_path_list);

        Intent install = tap(list, 0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.obtatec.filemanager.fileprovider", install.getData().getAuthority());

        apk.delete();
        assertNull(tap(list, 0));
        assertEquals(page.getString(R.string.msg_file_not_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePictureFolderPageListsCameraWithItsPicturesAndATapOpensThem() throws Exception {
        scan("DCIM/Camera/a.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        scan("DCIM/Camera/b.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        screen = FileManagerScreen.open();

        Activity pictures = tapTile(R.id.category_picture);
        AbsListView list = (AbsListView) ShownScreen.page(pictures, PictureCategoryFragment.class)
                .getView().findViewById(R.id.catetory_list);
        CategoryItem camera = (CategoryItem) ShownScreen.adapter((ListView) list).getItem(0);
        assertEquals(pictures.getString(R.string.category_name_camera), camera.getCategory());
        assertEquals("2", camera.getmCount());

        Intent detail = tap(list, 0);
        assertEquals(CategoryDetailActitity.class.getName(), detail.getComponent().getClassName());
        Activity camerasPictures = ShownScreen.show(CategoryDetailActitity.class, detail);
        assertEquals(2, ((CategoryCursorAdapter) ((GridView) camerasPictures
                .findViewById(R.id.picture_gridview)).getAdapter()).getAllFiles().size());
    }
}
