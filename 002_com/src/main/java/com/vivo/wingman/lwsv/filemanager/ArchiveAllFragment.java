/*
 * Archive page that overrides getType to report FileCategoryHelper.FileCategory.Zip.
 */
package com.vivo.wingman.lwsv.filemanager;

public class ArchiveAllFragment extends ArchiveFragment {
    public final static String TAG = "FileManager_ArchiveAllFragment";

    @Override
    protected FileCategoryHelper.FileCategory getType() {
        return FileCategoryHelper.FileCategory.Zip;
    }
}
