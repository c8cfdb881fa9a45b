/*
 * Listener for the private-space background work. It has begin, progress, end and cancel notices
 * for crypt jobs, deletions and directory loads, plus file-open and category-query results.
 * DataLoadAsyncTask and DeleteAsyncTask drive the load and delete groups, and SecretCallbackImpl
 * gives empty versions of every method.
 */
package com.obtatec.filemanager.privatespace.crypt;

import com.obtatec.filemanager.FileInfo;

import java.util.List;

public interface SecretCallback {
    public void onCryptBegin(boolean cryptState);

    public void onCrypting(ResultInfo info);

    public void onCryptCancelled(boolean state, List<String> exceptionList, int type);

    public void onCryptException(boolean state, Exception e, int type);

    public void onCryptEnd(boolean cryptState, List<String> successList, List<String> failureList,
            int successCount, int failureCount);

    public void onDeleteFileBegin();

    public void onDeletingFile(ResultInfo info);

    /**
     * Receives every entry counted as deleted, including built-in resources and entries that were
     * already missing.
     */
    public void onDeleteFileEnd(List<FileInfo> result);

    public void onDeleteFileCanceled(List<FileInfo> deletedList);

    public void onDataLoadBegin();

    public void onDataLoading();

    public void onDataLoadEnd(List<FileInfo> fileItemList);

    public void onDataLoadCancelled();

    public void onOpenFileBegin();

    public void onOpenFileEnd();

    public void onCategoryInfoQueryComplete(CategoryInfo info);

    public void onCategoryDataQueryComplete(List<FileInfo> fileInfoList);
}
