package com.obtatec.filemanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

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

        int row = position(page, "song.mp3");
        ((ListView) page.getView().findViewById(R.id.file_path_list)).performItemClick(null, row, row);
        settle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getData().toString().endsWith("pick/song.mp3"));
        assertTrue(activity.isFinishing());
    }

    private static void layOut(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        settle();
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = (TextView) row.findViewById(R.id.file_name);
            if (label != null && name.contentEquals(label.getText())) {
                return row;
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    @Test
    public void theFileSelectionScreenHandsBackTheCheckedFiles() throws Exception {
        File root = TestStorage.mountPrimary();
        File song = write(new File(root, "pick/song.mp3"), "mp3");
        write(new File(root, "pick/other.txt"), "txt");
        // other apps may start the picker
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(
                RuntimeEnvironment.getApplication(), FileSelectedActivityChangeColor.class), 0).exported);
        Activity activity = Robolectric.buildActivity(FileSelectedActivityChangeColor.class).setup().get();
        layOut(activity);
        ListView list = (ListView) activity.findViewById(R.id.lv_file_list);

        list.performItemClick(row(list, "pick"), list.getPositionForView(row(list, "pick")), 0);
        layOut(activity);
        row(list, "song.mp3").findViewById(R.id.check_box).performClick();
        activity.findViewById(R.id.btn_ok).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<FileInfo> chosen = (ArrayList<FileInfo>) shadow.getResultIntent().getSerializableExtra("dataList");
        assertEquals(1, chosen.size());
        assertEquals(song.getPath(), chosen.get(0).filePath);
    }
}
