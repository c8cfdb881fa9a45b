/*
 * Listener for the private-space tasks. It has begin, progress, end and cancel hooks for opening
 * files, loading a directory, category queries, encryption or decryption, and deletion.
 * DataLoadAsyncTask calls the load hooks and DeleteAsyncTask calls the delete hooks.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;

import java.util.List;

public interface SecretCallback {

    public void onOpenFileBegin();

    public void onOpenFileEnd();

    public void onDataLoadBegin();

    /**
     * DataLoadAsyncTask calls this from doInBackground, off the main thread.
     */
    public void onDataLoading();

    public void onDataLoadEnd(List<FileInfo> itemList);

    public void onDataLoadCancelled();
    
    public void onCategoryInfoQueryComplete(final CategoryInfo category);

    public void onCategoryDataQueryComplete(final List<FileInfo> itemList);

    public void onCryptBegin(boolean isEncrypt);
    
    public void onCrypting(final ResultInfo information);
    
    public void onCryptEnd(boolean isEncrypt, List<String> pathList, List<String> existedList,
            int successCount, int failCount);

    public void onCryptCancelled(boolean isEncrypt, List<String> errorPathList, int successCount);
    
    public void onCryptException(boolean isEncrypt, Exception exception, int flag);
    
    public void onDeleteFileBegin();
    
    public void onDeletingFile(ResultInfo result);
    
    /**
     * When DeleteAsyncTask calls this, the list also holds paths that were skipped as built-in or
     * already missing.
     */
    public void onDeleteFileEnd(List<FileInfo> deletedList);
    
    public void onDeleteFileCanceled(List<FileInfo> deletedList);
}
