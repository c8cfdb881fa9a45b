package com.obtatec.filemanager;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.Arrays;

import static com.obtatec.filemanager.FileManagerScreen.latestDialog;
import static com.obtatec.filemanager.FileManagerScreen.names;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class SortTest {

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks choice in the sort dialog (0 type, 1 name, 2 size, 3 date). */
    private static void sortBy(FileViewInteractionHub hub, int choice) throws Exception {
        hub.onOperationSort();
        settle();
        Dialog dialog = latestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(null, choice, choice);
        settle();
    }

    @Test
    public void sortsByNameSizeAndTypeWithFoldersFirst() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "sort");
        write(new File(dir, "b.txt"), "1");
        write(new File(dir, "a.mp3"), "123");
        write(new File(dir, "c.jpg"), "12345");
        new File(dir, "zeta").mkdirs();
        FileViewActivity page = screen.browse(dir);
        FileViewInteractionHub hub = page.getFileViewInteractionHub();

        sortBy(hub, 1);
        assertEquals(Arrays.asList("zeta", "a.mp3", "b.txt", "c.jpg"), names(page.getAllFiles()));
        sortBy(hub, 2);
        assertEquals(Arrays.asList("zeta", "b.txt", "a.mp3", "c.jpg"), names(page.getAllFiles()));
        sortBy(hub, 0);
        assertEquals(Arrays.asList("zeta", "c.jpg", "a.mp3", "b.txt"), names(page.getAllFiles()));
        assertEquals(0, screen.activity.getSharedPreferences("com.obtatec.filemanager_preferences", 0)
                .getInt("sort_value", 3));
    }
}
