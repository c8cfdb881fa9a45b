package com.obtatec.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore.Files.FileColumns;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class ArchiveScreenTest {

    @Test
    public void theAllRarAndZipTabsListTheirArchives() throws Exception {
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        TestMediaStore.scan(write(new File(root, "Download/a.zip"), "zip"), FileColumns.MEDIA_TYPE_NONE);
        TestMediaStore.scan(write(new File(root, "Download/b.zip"), "zip"), FileColumns.MEDIA_TYPE_NONE);
        TestMediaStore.scan(write(new File(root, "Download/c.rar"), "rar"), FileColumns.MEDIA_TYPE_NONE);
        TestMediaStore.scan(write(new File(root, "Download/d.txt"), "txt"), FileColumns.MEDIA_TYPE_NONE);

        Activity archives = ShownScreen.show(ArchiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArchiveActivity.class));

        assertEquals(3, count(ShownScreen.page(archives, ArchiveAllFragment.class)));
        assertEquals(1, count(ShownScreen.page(archives, ArchiveRarFragment.class)));
        assertEquals(2, count(ShownScreen.page(archives, ArchiveZipFragment.class)));
    }

    private static int count(android.app.Fragment page) {
        return ShownScreen.adapter((ListView) page.getView().findViewById(R.id.list)).getCount();
    }
}
