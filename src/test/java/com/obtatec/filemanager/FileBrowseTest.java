package com.obtatec.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.Arrays;

import static com.obtatec.filemanager.FileManagerScreen.latestDialog;
import static com.obtatec.filemanager.FileManagerScreen.longPressAndChoose;
import static com.obtatec.filemanager.FileManagerScreen.names;
import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class FileBrowseTest {

    @Test
    public void listsAFolderOpensASubFolderAndGoesBackUp() throws Exception {
        Settings.instance().setShowDotAndHiddenFiles(false);
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "browse");
        write(new File(dir, "notes.txt"), "notes");
        write(new File(dir, "photos/beach.jpg"), "jpg");
        write(new File(dir, ".hidden"), "hidden");

        FileViewActivity page = screen.browse(dir);
        FileViewInteractionHub hub = page.getFileViewInteractionHub();
        assertEquals(dir.getPath(), hub.getCurrentPath());
        assertTrue(names(page.getAllFiles()).containsAll(Arrays.asList("notes.txt", "photos")));
        assertEquals("hidden files are not listed", 2, page.getAllFiles().size());

        int photos = position(page, "photos");
        ((ListView) page.getView().findViewById(R.id.file_path_list)).performItemClick(null, photos, photos);
        settle();
        assertEquals(new File(dir, "photos").getPath(), hub.getCurrentPath());
        assertEquals(Arrays.asList("beach.jpg"), names(page.getAllFiles()));

        screen.activity.onBackPressed();
        settle();
        assertEquals(dir.getPath(), hub.getCurrentPath());
        assertEquals(2, page.getAllFiles().size());
    }

    @Test
    public void aFolderScrolledDownKeepsItsPlaceAfterADeleteAndItsSubFolderOpensAtTheTop() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "long");
        for (int i = 10; i < 50; i++) {
            write(new File(dir, "f" + i + ".txt"), "f");
            write(new File(dir, "sub/g" + i + ".txt"), "g");
        }
        FileViewActivity page = screen.browse(dir);
        ListView list = (ListView) page.getView().findViewById(R.id.file_path_list);
        list.setSelection(20);
        settle();
        assertEquals(20, list.getFirstVisiblePosition());

        longPressAndChoose(list, position(page, "f45.txt"), R.id.action_delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(40, page.getAllFiles().size());
        assertEquals("the list stays where it was", 20, list.getFirstVisiblePosition());

        list.setSelection(25);
        settle();
        int sub = position(page, "sub");
        list.performItemClick(null, sub, sub);
        settle();
        assertEquals(new File(dir, "sub").getPath(), page.getFileViewInteractionHub().getCurrentPath());
        assertEquals("the sub-folder opens at its top", 0, list.getFirstVisiblePosition());
    }
}
