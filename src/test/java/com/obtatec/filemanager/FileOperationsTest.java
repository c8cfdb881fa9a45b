package com.obtatec.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.obtatec.filemanager.FileManagerScreen.latestDialog;
import static com.obtatec.filemanager.FileManagerScreen.longPressAndChoose;
import static com.obtatec.filemanager.FileManagerScreen.names;
import static com.obtatec.filemanager.FileManagerScreen.position;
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

    /** Long-presses name on the folder page and clicks itemId of the long-press menu. */
    private static void choose(FileViewActivity page, String name, int itemId) throws Exception {
        longPressAndChoose((ListView) page.getView().findViewById(R.id.file_path_list), position(page, name), itemId);
    }

    @Test
    public void newFolderIsMadeInTheFolderShown() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "ops");
        dir.mkdirs();
        FileViewActivity page = screen.browse(dir);

        screen.tap(R.id.menu_new_folder);
        answer("work");
        assertTrue(new File(dir, "work").isDirectory());
        assertTrue(names(page.getAllFiles()).contains("work"));
    }

    @Test
    public void clashingAndEmptyNamesAreRefused() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "refusals");
        new File(dir, "work").mkdirs();
        write(new File(dir, "a.txt"), "a");
        write(new File(dir, "b.txt"), "b");
        FileViewActivity page = screen.browse(dir);

        screen.tap(R.id.menu_new_folder);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText("   ");
        assertFalse("a blank name cannot be confirmed",
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        answer("work");
        assertEquals(text(R.string.fail_to_create_folder), ShadowToast.getTextOfLatestToast());

        choose(page, "work", R.id.action_rename);
        answer("b.txt");
        assertEquals(text(R.string.file_name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "work").isDirectory());

        choose(page, "work", R.id.action_copy);
        page.setPath(new File(dir, "work").getPath());
        settle();
        screen.tap(R.id.menu_confirm);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.paste_same_folder, "work"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(dir, "work").list().length);
    }
}
