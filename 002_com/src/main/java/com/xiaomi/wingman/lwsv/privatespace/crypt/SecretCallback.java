/*
 * Events the private-space tasks report back, covering data loading, category queries, encryption
 * or decryption, deletion and file opening. Most of these come as begin, progress, end and cancel
 * steps.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import com.vivo.wingman.lwsv.filemanager.FileInfo;

import java.util.List;

public interface SecretCallback {

    void onDataLoadBegin();

    /**
     * DataLoadAsyncTask calls this from its background thread, not the UI thread.
     */
    void onDataLoading();

    void onDataLoadEnd(List<FileInfo> list);

    void onDataLoadCancelled();

    void onCategoryInfoQueryComplete(CategoryInfo categoryInfo);

    void onCategoryDataQueryComplete(List<FileInfo> list);

    void onCryptBegin(boolean isEncryptOrDecrypt);

    void onCrypting(ResultInfo info);

    void onCryptEnd(boolean isEncryptOrDecrypt, List<String> successList,
                    List<String> failList, int sourceSize, int successSize);

    void onCryptCancelled(boolean isEncryptOrDecrypt, List<String> sourceList, int successSize);

    void onCryptException(boolean isEncryptOrDecrypt, Exception e, int operateFlag);

    void onDeleteFileBegin();

    void onDeletingFile(ResultInfo info);

    void onDeleteFileEnd(List<FileInfo> deletedList);

    void onOpenFileBegin();

    void onOpenFileEnd();

    /**
     * DeleteAsyncTask passes the entries removed before the cancel took effect.
     */
    void onDeleteFileCanceled(List<FileInfo> deletedList);

}
