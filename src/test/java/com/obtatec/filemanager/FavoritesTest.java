package com.obtatec.filemanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class FavoritesTest {

    private static List<String> favorites(FileCategoryActivity categories) {
        List<String> locations = new ArrayList<String>();
        for (FavoriteItem item : categories.getFavoriteList().getmFavoriteList()) {
            locations.add(item.location);
        }
        return locations;
    }

    private static void toggle(FileViewActivity page, String name) throws Exception {
        FileViewInteractionHub hub = page.getFileViewInteractionHub();
        hub.getSelectedFileList().add(page.getItem(position(page, name)));
        hub.onOperationFavorite();
        settle();
    }

    @Test
    public void addsAFolderToTheFavoritesAndRemovesIt() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File dir = new File(screen.root, "fav");
        File music = new File(dir, "music");
        write(new File(music, "song.mp3"), "mp3");
        FileViewActivity page = screen.browse(dir);

        toggle(page, "music");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.added_favorite),
                ShadowToast.getTextOfLatestToast());
        FileCategoryActivity categories = (FileCategoryActivity) screen.activity.getFragment(0);
        settle();
        assertTrue(favorites(categories).contains(music.getPath()));

        toggle(page, "music");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.removed_favorite),
                ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, favorites(categories).size());
    }
}
