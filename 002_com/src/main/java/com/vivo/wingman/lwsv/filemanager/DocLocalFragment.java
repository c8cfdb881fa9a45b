/*
 * Lists local documents by supplying the base fragment with the Doc category and MediaStore's
 * external files URI.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.net.Uri;
import android.provider.MediaStore;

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
