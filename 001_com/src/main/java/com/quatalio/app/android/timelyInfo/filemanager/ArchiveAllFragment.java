/*
 * Archive page that reports the Zip category; the archive activity uses it as its all-archives
 * page.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

public class ArchiveAllFragment extends ArchiveFragment {

    public static final String TAG = "FileManager_ArchiveAllFragment";

    @Override
    protected FileCategoryHelper.FileCategory getType(){
        return FileCategoryHelper.FileCategory.Zip;
    }

}
