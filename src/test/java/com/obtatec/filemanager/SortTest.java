package com.obtatec.filemanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.Arrays;

import static com.obtatec.filemanager.FileManagerScreen.choose;
import static com.obtatec.filemanager.FileManagerScreen.names;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class SortTest {

    /** Picks choice in the folder menu's sort dialog (0 type, 1 name, 2 size, 3 date). */
    private static void sortBy(FileManagerScreen screen, int choice) throws Exception {
        screen.tap(R.id.gn_directory_sort);
        choose(choice);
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

        sortBy(screen, 1);
        assertEquals(Arrays.asList("zeta", "a.mp3", "b.txt", "c.jpg"), names(page.getAllFiles()));
        sortBy(screen, 2);
        assertEquals(Arrays.asList("zeta", "b.txt", "a.mp3", "c.jpg"), names(page.getAllFiles()));
        sortBy(screen, 0);
        assertEquals(Arrays.asList("zeta", "c.jpg", "a.mp3", "b.txt"), names(page.getAllFiles()));
        assertEquals(0, screen.activity.getSharedPreferences("com.obtatec.filemanager_preferences", 0)
                .getInt("sort_value", 3));
    }
}
