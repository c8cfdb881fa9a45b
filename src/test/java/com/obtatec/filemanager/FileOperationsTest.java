package com.obtatec.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.obtatec.filemanager.FileManagerScreen.latestDialog;
import static com.obtatec.filemanager.FileManagerScreen.names;
import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.read;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class FileOperationsTest {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types name into the open name dialog and presses OK. */
    private static void answer(String name) throws Exception {
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void select(FileViewActivity page, String name) {
        FileViewInteractionHub hub = page.getFileViewInteractionHub();
        hub.getSelectedFileList().add(page.getItem(position(page, name)));
    }

    @Test
    public void newFolderRenameCopyPasteAndDelete() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "ops");
        write(new File(dir, "notes.txt"), "notes");
        FileViewActivity page = screen.browse(dir);
        FileViewInteractionHub hub = page.getFileViewInteractionHub();

        screen.tap(R.id.menu_new_folder);
        answer("work");
        assertTrue(new File(dir, "work").isDirectory());
        assertTrue(names(page.getAllFiles()).contains("work"));

        select(page, "work");
        hub.onOperationRename();
        settle();
        answer("done");
        assertTrue(new File(dir, "done").isDirectory());
        assertFalse(new File(dir, "work").exists());

        select(page, "notes.txt");
        hub.onOperationCopy();
        page.setPath(new File(dir, "done").getPath());
        settle();
        screen.tap(R.id.menu_confirm);
        assertEquals("notes", read(new File(dir, "done/notes.txt")));
        assertTrue(new File(dir, "notes.txt").isFile());
        hub.refreshFileList();
        settle();

        select(page, "notes.txt");
        hub.onOperationDelete();
        settle();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(dir, "done/notes.txt").exists());
        assertTrue(new File(dir, "notes.txt").isFile());
    }

    @Test
    public void cutThenPasteMovesTheFileAndLeavesNothingChosen() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "moves");
        File target = new File(dir, "target");
        target.mkdirs();
        write(new File(dir, "a.txt"), "a");
        FileViewActivity page = screen.browse(dir);

        select(page, "a.txt");
        page.getFileViewInteractionHub().onOperationMove();
        page.setPath(target.getPath());
        settle();
        screen.tap(R.id.menu_confirm);
        assertEquals("a", read(new File(target, "a.txt")));
        assertFalse(new File(dir, "a.txt").exists());

        // The moved file is no longer chosen: favourite marks the folder shown
        screen.tap(R.id.gn_directory_favorite);
        assertEquals(text(R.string.operation_unfavorite),
                screen.menu().findItem(R.id.gn_directory_favorite).getTitle().toString());
    }

    @Test
    public void clashingAndEmptyNamesAreRefused() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "refusals");
        new File(dir, "work").mkdirs();
        write(new File(dir, "a.txt"), "a");
        write(new File(dir, "b.txt"), "b");
        FileViewActivity page = screen.browse(dir);
        FileViewInteractionHub hub = page.getFileViewInteractionHub();

        screen.tap(R.id.menu_new_folder);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText("   ");
        assertFalse("a blank name cannot be confirmed",
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        answer("work");
        assertEquals(text(R.string.fail_to_create_folder), ShadowToast.getTextOfLatestToast());

        select(page, "work");
        hub.onOperationRename();
        settle();
        answer("b.txt");
        assertEquals(text(R.string.file_name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "work").isDirectory());

        select(page, "work");
        hub.onOperationCopy();
        page.setPath(new File(dir, "work").getPath());
        settle();
        screen.tap(R.id.menu_confirm);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.paste_same_folder, "work"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(dir, "work").list().length);
    }
}
