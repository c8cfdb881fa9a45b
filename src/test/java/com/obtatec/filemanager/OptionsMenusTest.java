package com.obtatec.filemanager;

import android.content.Intent;

import com.obtatec.filemanager.config.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.Arrays;

import static com.obtatec.filemanager.FileManagerScreen.names;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folder page's and the category home's options menus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class OptionsMenusTest {

    private static Intent started(FileManagerScreen screen) {
        return shadowOf(screen.activity).getNextStartedActivity();
    }

    @Test
    public void showsAndHidesHiddenFiles() throws Exception {
        Settings.instance().setShowDotAndHiddenFiles(false);
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "hidden");
        write(new File(dir, ".secret"), "s");
        write(new File(dir, "plain.txt"), "p");
        FileViewActivity page = screen.browse(dir);
        assertEquals(Arrays.asList("plain.txt"), names(page.getAllFiles()));

        screen.tap(R.id.gn_directory_showhide);
        assertTrue(names(page.getAllFiles()).containsAll(Arrays.asList(".secret", "plain.txt")));
        assertEquals(screen.activity.getString(R.string.operation_hide_sys),
                screen.menu().findItem(R.id.gn_directory_showhide).getTitle().toString());
        screen.tap(R.id.gn_directory_showhide);
        assertEquals(Arrays.asList("plain.txt"), names(page.getAllFiles()));
    }

    @Test
    public void theHomeMenuOpensSearchTheCleanerAndRemoteAccess() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();

        screen.tap(2);
        assertEquals(SearchActivity.class.getName(), started(screen).getComponent().getClassName());
        screen.tap(3);
        assertEquals("com.obtatec.rubbishcleaner", started(screen).getAction());
        screen.tap(1);
        assertEquals(ServerControlRealActivity.class.getName(), started(screen).getComponent().getClassName());
        assertFalse("remote access was seen", SharedPreferencesUtil.isShowWlanManagerRedDot(screen.activity));

        // the folder page offers remote access at a storage root
        screen.browse(screen.root.getParentFile());
        screen.tap(1);
        assertEquals(ServerControlRealActivity.class.getName(), started(screen).getComponent().getClassName());
    }
}
