/*
 * Callbacks through which the private-space tasks report back to their caller. DataLoadAsyncTask
 * calls onDataLoadBegin, then onDataLoading from its background thread, then onDataLoadEnd or
 * onDataLoadCancelled. DeleteAsyncTask calls onDeleteFileBegin, then onDeletingFile for each
 * entry, then onDeleteFileEnd or onDeleteFileCanceled with the entries deleted so far.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;

import java.util.List;

public interface SecretCallback {
    void onCategoryDataQueryComplete(List<FileInfo> result);

    void onCategoryInfoQueryComplete(CategoryInfo categoryInfo);

    void onCryptBegin(boolean operateType);

    void onCryptCancelled(boolean operateType, List<String> failedFileList, int total);

    void onCryptEnd(boolean operateType, List<String> successFileList, List<String> failedFileList,
            int success, int fail);

    void onCryptException(boolean operateType, Exception e, int exceptionType);

    void onCrypting(ResultInfo resultInfo);

    void onDataLoadBegin();

    void onDataLoadCancelled();

    void onDataLoadEnd(List<FileInfo> fileItemList);

    void onDataLoading();

    void onDeleteFileBegin();

    void onDeleteFileCanceled(List<FileInfo> deletedList);

    void onDeleteFileEnd(List<FileInfo> deletedList);

    void onDeletingFile(ResultInfo resultInfo);

    void onOpenFileBegin();

    void onOpenFileEnd();
}
