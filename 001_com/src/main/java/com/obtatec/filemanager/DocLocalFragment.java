package com.obtatec.filemanager;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Supplies the document category and MediaStore's external files content URI through its two
 * BaseLocalFragment overrides.
 */
public class DocLocalFragment extends BaseLocalFragment {
    @Override
    protected FileCategoryHelper.FileCategory getFileCategory() {
        return FileCategoryHelper.FileCategory.Doc;
    }

    @Override
    protected Uri getUri() {
        return MediaStore.Files.getContentUri("external");
    }
}
