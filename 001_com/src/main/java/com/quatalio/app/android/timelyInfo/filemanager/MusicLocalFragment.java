/*
 * Supplies the base local-file fragment with the external audio MediaStore content URI and the
 * Music category, so it lists device music.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.net.Uri;
import android.provider.MediaStore;

public class MusicLocalFragment extends BaseLocalFragment {

    @Override
    protected Uri getUri() {
        return MediaStore.Audio.Media.getContentUri("external");
    }

    @Override
    protected FileCategoryHelper.FileCategory getFileCategory() {
        return FileCategoryHelper.FileCategory.Music;
    }

}
