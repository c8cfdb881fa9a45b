package com.obtatec.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.obtatec.filemanager.view.FileProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static com.obtatec.filemanager.FileManagerScreen.choose;
import static com.obtatec.filemanager.FileManagerScreen.latestDialog;
import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.read;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Extract here and compress into a folder, confirmed through the folder page's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35, shadows = CompressPortTest.SleepingClock.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ArchiveMenuTest {

    @Test
    public void extractsAZipIntoTheFolderChosen() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "unzip");
        File target = new File(dir, "here");
        target.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "pack.zip")))) {
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write("zipped".getBytes("UTF-8"));
        }
        FileViewActivity page = screen.browse(dir);

        ListView list = (ListView) page.getView().findViewById(R.id.file_path_list);
        int row = position(page, "pack.zip");
        list.performItemClick(null, row, row);
        settle();
        choose(0);
        page.setPath(target.getPath());
        settle();
        assertEquals(screen.activity.getString(R.string.menu_item_extract),
                screen.menu().findItem(R.id.menu_confirm).getTitle().toString());
        screen.tap(R.id.menu_confirm);
        assertEquals("zipped", read(new File(target, "pack/notes.txt")));
    }

    @Test
    public void anExtractionCancelledFromItsProgressDialogLeavesNoFolder() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "unzip");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "many.zip")))) {
            for (int i = 0; i < 10000; i++) {
                zip.putNextEntry(new ZipEntry("note" + i + ".txt"));
                zip.write("zipped".getBytes("UTF-8"));
            }
        }
        FileViewActivity page = screen.browse(dir);
        ListView list = (ListView) page.getView().findViewById(R.id.file_path_list);
        int row = position(page, "many.zip");
        list.performItemClick(null, row, row);
        settle();
        choose(0);

        // extract here, and cancel while the progress dialog shows
        screen.menu().performIdentifierAction(R.id.menu_confirm, 0);
        long deadline = System.currentTimeMillis() + 15000;
        while (!(latestDialog() instanceof FileProgressDialog) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse("the part extracted is removed", new File(dir, "many").exists());
    }

    @Test
    public void aFolderThatCannotBeCompressedLeavesNoArchiveBehind() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "zip");
        File docs = new File(dir, "docs");
        write(new File(docs, "a.txt"), "first");
        // a link to a file that has since been moved away
        Files.createSymbolicLink(new File(docs, "b.txt").toPath(), new File(dir, "moved.txt").toPath());
        FileViewActivity page = screen.browse(dir);
        ListView list = (ListView) page.getView().findViewById(R.id.file_path_list);

        int row = position(page, "docs");
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        settle();
        assertTrue(screen.activity.getActionMode().getMenu().performIdentifierAction(R.id.action_compress, 0));
        settle();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText("docs");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        screen.tap(R.id.menu_confirm);

        assertEquals(screen.activity.getString(R.string.errmsg_compress_other), ShadowToast.getTextOfLatestToast());
        assertFalse("no broken archive blocks the next try", new File(dir, "docs.zip").exists());
    }

    @Test
    public void compressesTwoFilesIntoTheFolderChosen() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "zip");
        File target = new File(dir, "out");
        target.mkdirs();
        write(new File(dir, "a.txt"), "first");
        write(new File(dir, "b.txt"), "second");
        FileViewActivity page = screen.browse(dir);
        ListView list = (ListView) page.getView().findViewById(R.id.file_path_list);

        // long-press a.txt, check b.txt too, then compress from the long-press menu
        int first = position(page, "a.txt");
        int second = position(page, "b.txt");
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
        settle();
        list.performItemClick(null, second, second);
        settle();
        assertTrue(screen.activity.getActionMode().getMenu().performIdentifierAction(R.id.action_compress, 0));
        settle();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText("both");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page.setPath(target.getPath());
        settle();
        screen.tap(R.id.menu_confirm);

        List<String> entries = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(new File(target, "both.zip"))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                entries.add(entry.getName());
            }
        }
        Collections.sort(entries);
        assertEquals(Arrays.asList("a.txt", "b.txt"), entries);
    }
}
