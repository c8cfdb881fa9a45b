package com.obtatec.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore.Files.FileColumns;
import android.widget.GridView;

import com.obtatec.filemanager.data.CategoryCursorAdapter;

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
public class CategoryDetailTest {

    @Test
    public void aPictureCategoryListsThePicturesOfItsFolder() throws Exception {
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        File folder = new File(root, "Trips");
        TestMediaStore.scan(write(new File(folder, "a.jpg"), "jpg"), FileColumns.MEDIA_TYPE_IMAGE);
        TestMediaStore.scan(write(new File(folder, "b.png"), "png"), FileColumns.MEDIA_TYPE_IMAGE);
        TestMediaStore.scan(write(new File(folder, "song.mp3"), "mp3"), FileColumns.MEDIA_TYPE_AUDIO);
        TestMediaStore.scan(write(new File(root, "DCIM/c.jpg"), "jpg"), FileColumns.MEDIA_TYPE_IMAGE);

        // As the picture categories page opens a category
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActitity.class);
        intent.putExtra("categoryPath", folder.getPath());
        intent.putExtra("categoryName", "Trips");
        intent.putExtra("categoryType", FileCategoryHelper.FileCategory.Picture);
        Activity detail = ShownScreen.show(CategoryDetailActitity.class, intent);

        CategoryCursorAdapter grid = (CategoryCursorAdapter)
                ((GridView) detail.findViewById(R.id.picture_gridview)).getAdapter();
        List<String> listed = new ArrayList<String>();
        for (FileInfo info : grid.getAllFiles()) {
            listed.add(info.fileName);
        }
        Collections.sort(listed);
        assertEquals(Arrays.asList("a.jpg", "b.png"), listed);
    }
}
