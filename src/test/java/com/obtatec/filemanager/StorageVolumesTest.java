package com.obtatec.filemanager;

import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.storage.StorageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.obtatec.filemanager.FileManagerScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class StorageVolumesTest {

    @Test
    public void theInternalStorageAndAnSdCardAreListedInternalFirst() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File sd = TestStorage.mountSdCard(new File(screen.root.getParentFile(), "sdcard"));
        DefaultStorageManager storage = DefaultStorageManager.getInstance();

        List<String> mounted = new ArrayList<String>();
        for (StorageItem item : storage.getMountedStorageListOnSort()) {
            mounted.add(item.getPath());
        }
        assertEquals(Arrays.asList(screen.root.getPath(), sd.getPath()), mounted);
        assertEquals(sd.getPath(), storage.getStorageMountPath(DefaultStorageManager.TYPE_SDCARD));
        assertTrue(storage.isStorageMounted(DefaultStorageManager.TYPE_SDCARD));
        assertFalse(storage.isStorageMounted(DefaultStorageManager.TYPE_USB));

        FileViewActivity page = screen.browse(new File(storage.getROOT_PATH()));
        settle();
        assertEquals(2, page.getAllFiles().size());
    }
}
