package com.obtatec.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore.Files.FileColumns;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtatec.filemanager.domain.VideoCategoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoScreenTest {

    @Test
    public void theLocalTabListsTheVideosOfTheMediaStore() throws Exception {
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        TestMediaStore.scan(write(new File(root, "DCIM/Camera/clip.mp4"), "mp4"), FileColumns.MEDIA_TYPE_VIDEO);
        TestMediaStore.scan(write(new File(root, "Movies/film.mp4"), "mp4"), FileColumns.MEDIA_TYPE_VIDEO);

        Activity screen = ShownScreen.show(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class));
        VideoLocalFragment local = ShownScreen.page(screen, VideoLocalFragment.class);
        ListAdapter adapter = ShownScreen.adapter((ListView) local.getView().findViewById(R.id.catetory_list));
        List<String> videos = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            VideoCategoryItem item = (VideoCategoryItem) adapter.getItem(i);
            if (item.getType() == 2) {
                videos.add(item.getfInfo().filePath);
            }
        }
        Collections.sort(videos);
        assertEquals(Arrays.asList(new File(root, "DCIM/Camera/clip.mp4").getPath(),
                new File(root, "Movies/film.mp4").getPath()), videos);
    }
}
