package com.obtatec.filemanager;

import android.view.ActionMode;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Checking rows in the folder list: the action mode and which operations its menu allows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class SelectionTest {

    @Test
    public void theActionMenuFollowsWhatIsChecked() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "select");
        write(new File(dir, "a.txt"), "a");
        write(new File(dir, "tune.mp3"), "m");
        new File(dir, "folder").mkdirs();
        FileViewActivity page = screen.browse(dir);
        ListView list = (ListView) page.getView().findViewById(R.id.file_path_list);

        int song = position(page, "tune.mp3");
        list.getOnItemLongClickListener().onItemLongClick(list, null, song, song);
        settle();
        ActionMode mode = screen.activity.getActionMode();
        assertNotNull(mode);
        Menu menu = mode.getMenu();
        assertTrue(menu.findItem(R.id.action_rename).isEnabled());
        assertTrue("an audio file can be a ringtone", menu.findItem(R.id.action_set_incoming_call_bell).isVisible());
        assertTrue(menu.findItem(R.id.action_send).isEnabled());

        int folder = position(page, "folder");
        list.performItemClick(null, folder, folder);
        settle();
        assertFalse("one name for two items", menu.findItem(R.id.action_rename).isEnabled());
        assertFalse("a folder cannot be sent", menu.findItem(R.id.action_send).isEnabled());
        assertFalse(menu.findItem(R.id.action_set_incoming_call_bell).isVisible());

        list.performItemClick(null, folder, folder);
        list.performItemClick(null, song, song);
        settle();
        assertNull("nothing checked ends the action mode", screen.activity.getActionMode());
    }
}
