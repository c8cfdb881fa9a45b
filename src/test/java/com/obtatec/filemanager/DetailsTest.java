package com.obtatec.filemanager;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import static com.obtatec.filemanager.FileManagerScreen.latestDialog;
import static com.obtatec.filemanager.FileManagerScreen.longPressAndChoose;
import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class DetailsTest {

    @Test
    public void showsAFilesDetailsAndAsksHowToOpenAnUnknownType() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "details");
        write(new File(dir, "data.xyz"), "0123456789");
        FileViewActivity page = screen.browse(dir);
        ListView list = (ListView) page.getView().findViewById(R.id.file_path_list);
        int row = position(page, "data.xyz");

        longPressAndChoose(list, row, R.id.action_info);
        String details = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(details, details.contains("data.xyz"));
        assertTrue(details, details.contains(Util.convertStorage(10)));

        latestDialog().dismiss();
        list.performItemClick(null, row, row);
        settle();
        AlertDialog types = (AlertDialog) latestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_select_type),
                shadowOf(types).getTitle().toString());
    }
}
