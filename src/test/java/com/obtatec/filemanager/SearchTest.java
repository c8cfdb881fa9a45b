package com.obtatec.filemanager;

import android.provider.MediaStore.Files.FileColumns;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import amigoui.widget.AmigoSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchTest {

    private static List<String> results(SearchActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.search_result_list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FileInfo) {
                names.add(((FileInfo) item).fileName);
            }
        }
        return names;
    }

    @Test
    public void findsFilesByNameAndClearsOnAnEmptyQuery() throws Exception {
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        TestMediaStore.scan(write(new File(root, "Documents/Report-2024.pdf"), "pdf"), FileColumns.MEDIA_TYPE_NONE);
        TestMediaStore.scan(write(new File(root, "report/notes.txt"), "txt"), FileColumns.MEDIA_TYPE_NONE);
        TestMediaStore.scan(write(new File(root, "Music/song.mp3"), "mp3"), FileColumns.MEDIA_TYPE_AUDIO);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AmigoSearchView searchView = (AmigoSearchView) activity.findViewById(R.id.search_view);

        searchView.setQuery("REPORT", false);
        settle();
        assertEquals("a folder name alone does not match", Arrays.asList("Report-2024.pdf"), results(activity));

        searchView.setQuery("", false);
        settle();
        assertEquals(0, results(activity).size());
        assertEquals(View.GONE, activity.findViewById(R.id.search_empty_view).getVisibility());
    }
}
