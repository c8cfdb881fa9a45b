/*
 * Archive fragment that reports FileCategory.Zip as its type to the ArchiveFragment base class.
 */
package com.obtatec.filemanager;

public class ArchiveAllFragment extends ArchiveFragment {

    public static final String TAG = "FileManager_ArchiveAllFragment";
    
    @Override
    protected FileCategoryHelper.FileCategory getType() {
        return FileCategoryHelper.FileCategory.Zip;
    }

}
