package com.obtatec.filemanager;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class PickerTest {

    @Test
    public void answersAGetContentRequestWithTheChosenFile() throws Exception {
        File root = TestStorage.mountPrimary();
        File song = write(new File(root, "pick/song.mp3"), "mp3");
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .setClass(RuntimeEnvironment.getApplication(), FileExplorerActivity.class);
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, request)
                .setup().get();
        settle();
        activity.getAmigoActionBar().setSelectedNavigationItem(1);
        settle();
        FileViewActivity page = (FileViewActivity) activity.getFragment(1);
        page.setPath(song.getParent());
        settle();

        page.getFileViewInteractionHub().onListItemClick(null, null, position(page, "song.mp3"), 0);
        settle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getData().toString().endsWith("pick/song.mp3"));
        assertTrue(activity.isFinishing());
    }
}
