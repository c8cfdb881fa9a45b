/*
 * Adapter with an empty body for every SecretCallback method, so a listener can extend it and
 * override only the notices it needs. Any notice that is not overridden is dropped.
 */
package com.obtatec.filemanager.privatespace.crypt;

import com.obtatec.filemanager.FileInfo;

import java.util.List;

public class SecretCallbackImpl implements SecretCallback {

    @Override
    public void onCryptBegin(boolean cryptState) {
    }

    @Override
    public void onCrypting(ResultInfo info) {
    }

    @Override
    public void onCryptCancelled(boolean cryptState, List<String> cryptedList, int reason) {
    }

    @Override
    public void onCryptEnd(boolean cryptState, List<String> success, List<String> failure,
            int successCount, int failureCount) {
    }
    
    @Override
    public void onCryptException(boolean cryptState, Exception e, int reason) {
    }
    
    @Override
    public void onDeleteFileBegin() {
    }

    @Override
    public void onDeletingFile(ResultInfo info) {
    }

    /**
     * Override onDeleteFileCanceled as well if deletions must be tracked, because a cancelled
     * DeleteAsyncTask reports there instead of here.
     */
    @Override
    public void onDeleteFileEnd(List<FileInfo> result) {
    }

    @Override
    public void onDataLoadBegin() {
    }

    @Override
    public void onDataLoading() {
    }

    @Override
    public void onDataLoadEnd(List<FileInfo> fileItemList) {
    }

    @Override
    public void onDataLoadCancelled() {
    }

    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo newInfo) {
    }

    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> list) {
    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> deletedList) {
    }

    @Override
    public void onOpenFileBegin() {
    }

    @Override
    public void onOpenFileEnd() {
    }

}
