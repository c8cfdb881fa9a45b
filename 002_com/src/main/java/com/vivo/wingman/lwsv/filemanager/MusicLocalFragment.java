/*
 * Local music tab: supplies the Music category and the external MediaStore audio URI to
 * BaseLocalFragment.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.net.Uri;
import android.provider.MediaStore;

public class MusicLocalFragment extends BaseLocalFragment {
    @Override
    protected FileCategoryHelper.FileCategory getFileCategory() {
        return FileCategoryHelper.FileCategory.Music;
    }
    @Override
    protected Uri getUri() {
        return MediaStore.Audio.Media.getContentUri("external"); 
    }
}
