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

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void favouritesTheFolderShownAndRemovesIt() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File music = new File(screen.root, "fav/music");
        write(new File(music, "song.mp3"), "mp3");
        screen.browse(music);
        FileCategoryActivity categories = (FileCategoryActivity) screen.activity.getFragment(0);

        screen.tap(R.id.gn_directory_favorite);
        assertEquals(text(R.string.added_favorite), ShadowToast.getTextOfLatestToast());
        assertTrue(favorites(categories).contains(music.getPath()));
        assertEquals(text(R.string.operation_unfavorite),
                screen.menu().findItem(R.id.gn_directory_favorite).getTitle().toString());

        screen.tap(R.id.gn_directory_favorite);
        assertEquals(text(R.string.removed_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(0, favorites(categories).size());
    }
}
