package com.obtatec.filemanager;

import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import static com.obtatec.filemanager.FileManagerScreen.names;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings decide whether a folder link above the storage opens the storage or the folder itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class FileExplorerPreferenceActivityTest {

    /** Opens the file manager on a link to dir, as a VIEW intent does, and returns its folder page. */
    private static FileViewActivity openOn(File dir) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir),
                RuntimeEnvironment.getApplication(), FileExplorerActivity.class);
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
        settle();
        activity.getAmigoActionBar().setSelectedNavigationItem(1);
        settle();
        return (FileViewActivity) activity.getFragment(1);
    }

    private File storage;

    @After
    public void removeTheStorage() throws Exception {
        // Robolectric removes only the folders it made itself
        try (Stream<Path> files = Files.walk(storage.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        storage.getParentFile().delete();
    }

    @Test
    public void thePrimaryFolderAndReadRootSettingsChooseWhereALinkOpens() throws Exception {
        // The folder page keeps the storage path it saw first in the process, as on a phone,
        // while each test gets a new one: this test's storage goes where the page saw it
        Field sdDir = FileViewActivity.class.getDeclaredField("sdDir");
        sdDir.setAccessible(true);
        storage = new File((String) sdDir.get(null));
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        write(new File(root, "notes.txt"), "notes");
        File above = root.getParentFile();

        ActivityController<FileExplorerPreferenceActivity> settings =
                Robolectric.buildActivity(FileExplorerPreferenceActivity.class).setup();
        EditTextPreference primary = (EditTextPreference) settings.get().findPreference("pref_key_primary_folder");
        primary.setText(root.getPath() + "/");
        assertEquals(settings.get().getString(R.string.pref_primary_folder_summary, root.getPath() + "/"),
                primary.getSummary());
        settings.pause().stop();

        // The primary folder is on the storage and root reading is off: the storage opens
        FileViewActivity page = openOn(above);
        assertEquals(root.getPath(), page.getFileViewInteractionHub().getCurrentPath());
        assertTrue(names(page.getAllFiles()).contains("notes.txt"));

        settings.start().resume();
        ((CheckBoxPreference) settings.get().findPreference("pref_key_read_root")).setChecked(true);
        settings.pause().stop().destroy();

        page = openOn(above);
        assertEquals(above.getPath(), page.getFileViewInteractionHub().getCurrentPath());
        assertTrue(names(page.getAllFiles()).contains(root.getName()));
    }
}
