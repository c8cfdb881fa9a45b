/*
 * Provides a SecretCallback in which every override shown has an empty body. It therefore receives
 * the load, category query, encrypt/decrypt, delete and open notifications and ignores them. A
 * caller can pass it wherever a callback is required, or subclass it and override only the events
 * it needs.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import com.vivo.wingman.lwsv.filemanager.FileInfo;

import java.util.List;

/**
 * Holds no state, so one instance can be shared by several callers. Each method returns at once
 * without touching its arguments, so null arguments cause no error.
 */
public class SecretCallbackImpl implements SecretCallback {
    @Override
    public void onDataLoadBegin() {

    }

    @Override
    public void onDataLoading() {

    }

    @Override
    public void onDataLoadEnd(List<FileInfo> fileInfoList) {

    }

    @Override
    public void onDataLoadCancelled() {

    }

    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo categoryInfo) {

    }

    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> fileList) {

    }

    @Override
    public void onCryptBegin(boolean encrypt) {

    }

    @Override
    public void onCrypting(ResultInfo resultInfo) {

    }

    @Override
    public void onCryptEnd(boolean encrypt, List<String> failList, List<String> noSupportResult, int maxNoSupportResultCount, int maxDirNum) {

    }

    @Override
    public void onCryptCancelled(boolean encrypt, List<String> encryptedList, int size) {

    }

    @Override
    public void onCryptException(boolean encrypt, Exception e, int numOfExistedFiles) {

    }

    @Override
    public void onDeleteFileBegin() {

    }

    @Override
    public void onDeletingFile(ResultInfo resultInfo) {

    }

    @Override
    public void onDeleteFileEnd(List<FileInfo> fileInfos) {

    }

    @Override
    public void onOpenFileBegin() {

    }

    @Override
    public void onOpenFileEnd() {

    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> mDeletedList) {

    }
}
