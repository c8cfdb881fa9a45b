package com.obtatec.filemanager;

import android.view.Menu;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import amigoui.forcetouch.AmigoForceTouchListView;
import amigoui.widget.AmigoListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class ForceTouchPreviewTest {

    @Test
    public void aFolderPreviewListsWhatTheFolderHolds() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "preview");
        write(new File(dir, "album/one.jpg"), "1");
        write(new File(dir, "album/two.jpg"), "2");
        write(new File(dir, "empty.bin"), "");
        FileViewActivity page = screen.browse(dir);
        AmigoListView list = (AmigoListView) page.getView().findViewById(R.id.file_path_list);
        AmigoForceTouchListView.AmigoListViewForceTouchPreviewCallback preview = list.getForceTouchPreviewCallback();

        View folder = preview.onCreatePreviewView(position(page, "album"));
        settle();
        ListView files = (ListView) folder.findViewById(R.id.file_path_list_of_forcetouch);
        assertEquals(2, ((HeaderViewListAdapter) files.getAdapter()).getWrappedAdapter().getCount());
        assertEquals(View.GONE, folder.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void theForceTouchMenuFavouritesTheFolderPressed() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "press");
        new File(dir, "album").mkdirs();
        FileViewActivity page = screen.browse(dir);
        AmigoListView list = (AmigoListView) page.getView().findViewById(R.id.file_path_list);
        AmigoForceTouchListView.AmigoListViewForceTouchMenuCallback menu = list.getForceTouchMenuCallback();

        int album = position(page, "album");
        Menu items = new RoboMenu(RuntimeEnvironment.getApplication());
        menu.onCreateMenu(album, items);
        menu.onPrepareMenu(album, items);
        menu.onForceTouchMenuItemClick(album, items.findItem(R.id.action_forcetouch_common_favorite));
        settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.added_favorite),
                ShadowToast.getTextOfLatestToast());
    }
}
