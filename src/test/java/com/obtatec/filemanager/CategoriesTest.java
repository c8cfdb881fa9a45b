package com.obtatec.filemanager;

import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.filemanager.utils.CategoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class CategoriesTest {

    private static String count(FileCategoryActivity page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void countsEachCategoryAndListsOne() throws Exception {
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        TestMediaStore.scan(write(new File(root, "DCIM/a.jpg"), "jpg"), FileColumns.MEDIA_TYPE_IMAGE);
        TestMediaStore.scan(write(new File(root, "DCIM/b.png"), "png"), FileColumns.MEDIA_TYPE_IMAGE);
        TestMediaStore.scan(write(new File(root, "Music/song.mp3"), "mp3"), FileColumns.MEDIA_TYPE_AUDIO);
        TestMediaStore.scan(write(new File(root, "Documents/report.pdf"), "pdf"), FileColumns.MEDIA_TYPE_NONE);
        TestMediaStore.scan(write(new File(root, "Download/app.apk"), "apk"), FileColumns.MEDIA_TYPE_NONE);
        TestMediaStore.scan(write(new File(root, "Download/pack.zip"), "zip"), FileColumns.MEDIA_TYPE_NONE);
        FileManagerScreen screen = FileManagerScreen.open();
        FileCategoryActivity page = (FileCategoryActivity) screen.activity.getFragment(0);
        settle();

        assertEquals("(2)", count(page, R.id.category_picture_count));
        assertEquals("(1)", count(page, R.id.category_music_count));
        assertEquals("(0)", count(page, R.id.category_video_count));
        assertEquals("(1)", count(page, R.id.category_document_count));
        assertEquals("(1)", count(page, R.id.category_apk_count));
        assertEquals("(1)", count(page, R.id.category_compressed_files_count));

        page.getView().findViewById(R.id.category_apk).performClick();
        settle();
        List<String> listed = new ArrayList<String>();
        for (FileInfo info : page.getAllFiles()) {
            listed.add(info.filePath);
        }
        assertEquals(Arrays.asList(new File(root, "Download/app.apk").getPath()), listed);
    }

    @Test
    public void inGuestModeTheCountsFollowASongAddedWhileTheScreenIsShown() throws Exception {
        // a fresh process: the category page has cached no counts yet
        Field cache = CategoryCache.class.getDeclaredField("mCategoryCache");
        cache.setAccessible(true);
        cache.set(null, null);
        ShadowSystemProperties.override("ro.gn.guestmode.support", "yes");
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "gionee_guest_mode", 1);
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        TestMediaStore.scan(write(new File(root, "Music/song.mp3"), "mp3"), FileColumns.MEDIA_TYPE_AUDIO);
        FileManagerScreen screen = FileManagerScreen.open();
        FileCategoryActivity page = (FileCategoryActivity) screen.activity.getFragment(0);
        settle();
        assertEquals("(1)", count(page, R.id.category_music_count));

        // as the media scanner adds a song and tells the media store's watchers
        TestMediaStore.scan(write(new File(root, "Music/other.mp3"), "mp3"), FileColumns.MEDIA_TYPE_AUDIO);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(
                MediaStore.Audio.Media.getContentUri("external"), null);
        settle();
        // the page looks at the media store 2 s after the last change
        Thread.sleep(2500);
        settle();

        assertEquals("(2)", count(page, R.id.category_music_count));
    }

    @Test
    public void theApkFilesTileAndTheInstalledAppsTileReadDifferently() throws Exception {
        View page = FileManagerScreen.open().activity.getFragment(0).getView();
        // the APK files tile's title is the text below its icon
        String apkFiles = ((TextView) ((ViewGroup) page.findViewById(R.id.category_apk)).getChildAt(1)).getText().toString();
        assertNotEquals(((TextView) page.findViewById(R.id.category_app_title)).getText().toString(), apkFiles);
    }
}
