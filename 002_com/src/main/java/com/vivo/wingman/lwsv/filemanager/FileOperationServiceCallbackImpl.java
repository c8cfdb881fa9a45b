/*
 * Implements IFileOperationServiceCallback with an empty body for every method, so an instance can
 * serve as a listener that ignores all events. The callbacks cover loading, category queries,
 * encryption, deleting, opening, pasting, favorites, category add and delete, and media scanning.
 * Because the class is not final, a subclass can override only the events it needs and inherit
 * no-ops for the rest.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.database.Cursor;

import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.huawei.wingman.lwsv.domain.VideoCategoryItem;
import com.vivo.wingman.lwsv.model.IFileOperationServiceCallback;
import com.vivo.wingman.lwsv.model.PasteAsyncTask;
import com.vivo.wingman.lwsv.model.Result;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CategoryInfo;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;

import java.util.List;

public class FileOperationServiceCallbackImpl implements  IFileOperationServiceCallback {
    @Override
    public void onDataLoadBegin() {

    }

    @Override
    public void onDataLoading() {

    }

    /**
     * The loaded list is dropped here, so this listener keeps no reference to the result.
     */
    @Override
    public void onDataLoadEnd(List<FileInfo> result) {

    }

    @Override
    public void onDataLoadCancelled() {
        
    }

    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo result) {
        
    }

    /**
     * List overload of onCategoryDataQueryComplete; a separate overload takes a Cursor, and both
     * do nothing here.
     */
    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> categoryResults) {

    }

    /**
     * With an empty body nothing here asks the user for a password or answers for encryptFileList.
     */
    @Override
    public void confirmEncryptPassword(int operationType, final List<FileInfo> encryptFileList) {
        
    }

    @Override
    public void onCryptBegin(boolean isEncrypt) {
        
    }

    @Override
    public void onCrypting(ResultInfo crpytingFileInfo) {
        
    }

    /**
     * Called at the end of an encrypt or decrypt run, told apart by isEncrypt; the result lists
     * and the two counts are ignored.
     */
    @Override
    public void onCryptEnd(boolean isEncrypt, List<String> encryptResult, List<String> resultCompposite, int internalAll, int outsideAll) {
        
    }

    @Override
    public void onCryptCancelled(boolean isEncrypt, List<String> encryptResult, int size) {
        
    }

    @Override
    public void onCryptException(boolean isEncrypt, Exception result, int size) {

    }

    @Override
    public void onDeleteFileBegin() {
        
    }

    @Override
    public void onDeletingFile(ResultInfo cryptingFile) {

    }

    @Override
    public void onDeleteFileEnd(List<FileInfo> fileList) {

    }

    @Override
    public void onOpenFileBegin() {
        
    }

    @Override
    public void onOpenFileEnd() {
        
    }

    /**
     * Cursor overload of onCategoryDataQueryComplete; it neither reads nor closes the cursor, so
     * closing it stays with whoever created it.
     */
    @Override
    public void onCategoryDataQueryComplete(Cursor result) {
        
    }

    @Override
    public void onFileCategoryInfoChanged(FileCategoryHelper.FileCategory fc) {
        
    }

    @Override
    public void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType result) {
        
    }

    @Override
    public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType result) {
        
    }

    @Override
    public void onPasting(ResultInfo result, PasteAsyncTask.PasteAsyncTaskType resultType) {
        
    }

    @Override
    public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType resultType) {
        
    }

    @Override
    public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType result) {
        
    }

    @Override
    public void onPictureCategoryDataloadEnd(List<CategoryItem> result) {
        
    }

    /**
     * The cursor is not read or closed here either, so it stays the caller's responsibility.
     */
    @Override
    public void onCategoryDetailDataQueryComplete(Cursor result) {
        
    }

    @Override
    public void renameEnd() {
        
    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> mDeletedList) {
        
    }

    @Override
    public void favoriteEnd() {
        
    }

    @Override
    public void addCategoryEnd(List<FileInfo> insertBatchSuccess) {
        
    }

    @Override
    public void addCategoryException(FileOperationServiceImpl.AddCategoryResult addCategoryResult) {
        
    }

    @Override
    public void deleteCategoryEnd() {
        
    }

    @Override
    public void onMediaScanning() {
        
    }

    @Override
    public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> result) {

    }
}
