package com.obtatec.filemanager;

import android.app.Activity;
import android.provider.MediaStore.Files.FileColumns;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class MediaScreensTest {

    /** Lays the screen out, so that its pager puts its pages in, and lets them load. */
    private static Activity show(Class<? extends Activity> screen) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        settle();
        return activity;
    }

    private static int rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void theDocumentMusicAndPictureScreensListTheirFiles() throws Exception {
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        TestMediaStore.scan(write(new File(root, "Documents/a.pdf"), "pdf"), FileColumns.MEDIA_TYPE_NONE);
        TestMediaStore.scan(write(new File(root, "Documents/b.txt"), "txt"), FileColumns.MEDIA_TYPE_NONE);
        TestMediaStore.scan(write(new File(root, "Music/song.mp3"), "mp3"), FileColumns.MEDIA_TYPE_AUDIO);
        TestMediaStore.scan(write(new File(root, "DCIM/a.jpg"), "jpg"), FileColumns.MEDIA_TYPE_IMAGE);

        Activity docs = show(DocActivity.class);
        assertEquals(2, rows(docs, R.id.list_music));

        Activity music = show(MusicActivity.class);
        assertEquals(1, rows(music, R.id.list_music));

        Activity pictures = show(PictureActivity.class);
        GridView all = (GridView) pictures.findViewById(R.id.picture_gridview);
        assertEquals(1, all.getAdapter().getCount());
    }
}
