package com.obtatec.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obtatec.filemanager.domain.VideoCategoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.obtatec.filemanager.FileManagerScreen.latestDialog;
import static com.obtatec.filemanager.FileManagerScreen.longPressAndChoose;
import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.read;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The long-press menus of the folder page, the category and media lists and the favourites act on the checked files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class LongPressMenuTest {

    @Before
    public void noOperationPending() {
        // the last operation outlives a test
        EditUtility.setLastOperation(8);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Long-presses name on the folder page and clicks itemId of the long-press menu. */
    private static void choose(FileViewActivity page, String name, int itemId) throws Exception {
        longPressAndChoose((ListView) page.getView().findViewById(R.id.file_path_list), position(page, name), itemId);
    }

    /** Types name into the open name dialog and presses OK. */
    private static void answer(String name) throws Exception {
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens dir on the folder page and pastes there through the options menu's confirm item. */
    private static void pasteInto(FileManagerScreen screen, FileViewActivity page, File dir) throws Exception {
        page.setPath(dir.getPath());
        settle();
        screen.tap(R.id.menu_confirm);
    }

    @Test
    public void copyAndMoveGoToTheFolderChosen() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "menu");
        File to = new File(dir, "to");
        to.mkdirs();
        write(new File(dir, "a.txt"), "a");
        write(new File(dir, "b.txt"), "b");
        FileViewActivity page = screen.browse(dir);

        choose(page, "a.txt", R.id.action_copy);
        assertNull("the choice ends the action mode", screen.activity.getActionMode());
        pasteInto(screen, page, to);
        assertEquals("a", read(new File(to, "a.txt")));
        assertTrue(new File(dir, "a.txt").isFile());

        page.setPath(dir.getPath());
        settle();
        choose(page, "b.txt", R.id.action_move);
        pasteInto(screen, page, to);
        assertEquals("b", read(new File(to, "b.txt")));
        assertFalse(new File(dir, "b.txt").exists());

        // The moved file is no longer chosen: favourite marks the folder shown
        screen.tap(R.id.gn_directory_favorite);
        assertEquals(text(R.string.operation_unfavorite),
                screen.menu().findItem(R.id.gn_directory_favorite).getTitle().toString());
    }

    @Test
    public void renameAndDeleteAskFirst() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "menu");
        write(new File(dir, "a.txt"), "a");
        FileViewActivity page = screen.browse(dir);

        choose(page, "a.txt", R.id.action_rename);
        answer("c.txt");
        assertEquals("a", read(new File(dir, "c.txt")));
        assertFalse(new File(dir, "a.txt").exists());

        choose(page, "c.txt", R.id.action_delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(dir, "c.txt").exists());
    }

    @Test
    public void deletingAFolderKeepsTheMediaOfALikeNamedOne() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "menu");
        TestMediaStore.scan(write(new File(dir, "my_pics/a.jpg"), "a"), FileColumns.MEDIA_TYPE_IMAGE);
        File kept = write(new File(dir, "my-pics/b.jpg"), "b");
        TestMediaStore.scan(kept, FileColumns.MEDIA_TYPE_IMAGE);
        FileViewActivity page = screen.browse(dir);

        choose(page, "my_pics", R.id.action_delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(dir, "my_pics").exists());
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, FileColumns.DATA + " = ?", new String[] {kept.getPath()}, null);
        assertEquals("the media row of my-pics/b.jpg stays", 1, rows.getCount());
    }

    @Test
    public void movingASongIntoTheFolderItIsInKeepsItsMedia() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "menu");
        File song = write(new File(dir, "song.mp3"), "mp3");
        TestMediaStore.scan(song, FileColumns.MEDIA_TYPE_AUDIO);
        FileViewActivity page = screen.browse(dir);

        choose(page, "song.mp3", R.id.action_move);
        pasteInto(screen, page, dir);
        assertTrue(song.isFile());
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, FileColumns.DATA + " = ?", new String[] {song.getPath()}, null);
        assertEquals("the song's media row stays", 1, rows.getCount());
    }

    @Test
    public void sendAndFavourites() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "menu");
        File note = write(new File(dir, "a.txt"), "a");
        File music = new File(dir, "music");
        music.mkdirs();
        FileViewActivity page = screen.browse(dir);

        choose(page, "a.txt", R.id.action_send);
        Intent send = shadowOf(screen.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(note), send.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(page, "music", R.id.action_favorite);
        assertEquals(text(R.string.added_favorite), ShadowToast.getTextOfLatestToast());
        FavoriteList favorites = ((FileCategoryActivity) screen.activity.getFragment(0)).getFavoriteList();
        settle();
        assertEquals(music.getPath(), favorites.getItem(0).location);

        // the favourites' own long-press menu removes it again
        longPressAndChoose((AdapterView<?>) favorites.getArrayAdapter().getAdapterView(), 0, R.id.action_unfavorite);
        assertEquals(0, favorites.getCount());
    }

    @Test
    public void aCopyFromTheApkListIsPastedInTheStorageTab() throws Exception {
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        File apk = write(new File(root, "Download/app.apk"), "apk");
        TestMediaStore.scan(apk, FileColumns.MEDIA_TYPE_NONE);
        File to = new File(root, "to");
        to.mkdirs();
        FileManagerScreen screen = FileManagerScreen.open();
        FileCategoryActivity categories = (FileCategoryActivity) screen.activity.getFragment(0);
        settle();
        categories.getView().findViewById(R.id.category_apk).performClick();
        settle();

        longPressAndChoose((ListView) categories.getView().findViewById(R.id.file_path_list), 0, R.id.action_copy);
        assertEquals("the folder is chosen in the storage tab", 1,
                screen.activity.getAmigoActionBar().getSelectedNavigationIndex());
        pasteInto(screen, (FileViewActivity) screen.activity.getFragment(1), to);
        assertEquals("apk", read(new File(to, "app.apk")));
    }

    @Test
    public void theMusicDocumentAndVideoListsActOnTheirFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        Uri song = TestMediaStore.scan(write(new File(root, "Music/song.mp3"), "mp3"), FileColumns.MEDIA_TYPE_AUDIO);
        File doc = write(new File(root, "Documents/a.pdf"), "pdf");
        TestMediaStore.scan(doc, FileColumns.MEDIA_TYPE_NONE);
        File clip = write(new File(root, "Movies/clip.mp4"), "mp4");
        TestMediaStore.scan(clip, FileColumns.MEDIA_TYPE_VIDEO);

        Activity music = ShownScreen.show(MusicActivity.class, new Intent(context, MusicActivity.class));
        longPressAndChoose((ListView) music.findViewById(R.id.list_music), 0, R.id.action_set_incoming_call_bell);
        assertEquals(text(R.string.bell_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(song.getLastPathSegment(), RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_RINGTONE).getLastPathSegment());

        Activity docs = ShownScreen.show(DocActivity.class, new Intent(context, DocActivity.class));
        longPressAndChoose((ListView) docs.findViewById(R.id.list_music), 0, R.id.action_copy);
        assertTrue("the list closes so that the target folder is chosen", docs.isFinishing());
        assertEquals(Arrays.asList(doc), Clipboard.getInstance().getContents());

        Activity videos = ShownScreen.show(VideoActivity.class, new Intent(context, VideoActivity.class));
        ListView videoList = (ListView) ShownScreen.page(videos, VideoLocalFragment.class).getView()
                .findViewById(R.id.catetory_list);
        int row = 0;
        while (((VideoCategoryItem) videoList.getItemAtPosition(row)).getType() != 2) {
            row++;
        }
        longPressAndChoose(videoList, row, R.id.action_move);
        assertTrue(videos.isFinishing());
        assertEquals(Arrays.asList(clip), Clipboard.getInstance().getContents());
    }
}
