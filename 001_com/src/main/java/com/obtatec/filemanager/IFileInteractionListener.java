package com.obtatec.filemanager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obtatec.filemanager.privatespace.crypt.SecretServiceImpl;

import java.util.Collection;
import java.util.List;

/**
 * What FileViewInteractionHub and the force-touch callbacks need from the screen that shows a file
 * list: the category page (FileCategoryActivity) or the folder page (FileViewActivity).
 */
public interface IFileInteractionListener {

    Context getContext();

    View getViewById(int id);

    void startActivity(Intent intent);

    void runOnUiThread(Runnable runnable);

    FileIconHelper getFileIconHelper();

    FileViewInteractionHub getFileViewInteractionHub();

    FileOperationServiceImpl getmFileOperationService();

    SecretServiceImpl getmSecretService();

    /** Lists path sorted by sort; false when the screen leaves the refresh to the caller. */
    boolean onRefreshFileList(String path, FileSortHelper sort);

    void onDataChanged();

    void onPick(FileInfo f);

    boolean shouldShowOperationPane();

    boolean onOperation(int id);

    boolean onNavigation(String path);

    boolean shouldHideMenu(int menu);

    String getRealPath(String currentPath);

    boolean onBack();

    FileInfo getItem(int pos);

    int getItemCount();

    Collection<FileInfo> getAllFiles();

    void sortCurrentList(FileSortHelper sort);

    void addSingleFile(FileInfo file);

    void deleteFilesRecord(List<FileInfo> deletedFileList);

    void setForcetouchListener();

    void cancelForcetouchListener();

    void displayOptionMenu();

    void displayMenuIfCancelCopy();

    void setOptionMenuFalse();
}
