/*
 * Implements IFileOperationServiceCallback with an empty body for every method it declares, so any
 * event passed to it is ignored. The events cover opening files, loading and scanning data,
 * encrypting and decrypting, deleting, renaming, favourites, pasting, category queries and adds,
 * and picture and video category loads. An instance can stand wherever the interface is needed,
 * and a subclass overrides only the events it acts on.
 */
package com.obtatec.filemanager;

import android.database.Cursor;

import com.obtatec.filemanager.FileCategoryHelper.FileCategory;
import com.obtatec.filemanager.FileOperationServiceImpl.AddCategoryResult;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.domain.VideoCategoryItem;
import com.obtatec.filemanager.model.IFileOperationServiceCallback;
import com.obtatec.filemanager.model.PasteAsyncTask.PasteAsyncTaskType;
import com.obtatec.filemanager.model.Result;
import com.obtatec.filemanager.privatespace.crypt.CategoryInfo;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;

import java.util.List;

public class FileOperationServiceCallbackImpl implements IFileOperationServiceCallback {

    @Override
    public void onOpenFileBegin() {
        
    }

    @Override
    public void onOpenFileEnd() {
        
    }

    @Override
    public void onDataLoadBegin() {
        
    }

    @Override
    public void onDataLoading() {
        
    }

    @Override
    public void onMediaScanning() {
        
    }

    /**
     * Receives the loaded list when a data load finishes; ignored here.
     */
    @Override
    public void onDataLoadEnd(List<FileInfo> values) {
        
    }

    @Override
    public void onDataLoadCancelled() {
        
    }
   
    /**
     * The crypt callbacks carry isEncrypt, so encryption and decryption share one set of events.
     */
    @Override
    public void onCryptBegin(boolean isEncrypt) {
        
    }

    @Override
    public void onCrypting(ResultInfo info) {
        
    }

    /**
     * Both the lists of paths and their counts arrive here; this class uses neither.
     */
    @Override
    public void onCryptEnd(boolean isEncrypt, List<String> encrypted,
            List<String> failedList, int encryptedCount, int failedCount) {
        
    }

    @Override
    public void onCryptCancelled(boolean isEncrypt, List<String> encrypted,
            int encryptedCount) {
        
    }

    /**
     * Receives the exception together with errrorType as passed by the caller; nothing is done
     * with them.
     */
    @Override
    public void onCryptException(boolean isEncrypt, Exception e, int errrorType) {
        
    }

    @Override
    public void confirmEncryptPassword(int type, List<FileInfo> mEncryptList) {
        
    }

    @Override
    public void onDeleteFileEnd(List<FileInfo> deleteList) {
        
    }

    @Override
    public void onDeleteFileBegin() {
        
    }

    @Override
    public void onDeletingFile(ResultInfo info) {
        
    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> values) {
        
    }

    @Override
    public void renameEnd() {
        
    }

    @Override
    public void favoriteEnd() {
        
    }

    /**
     * Every paste event carries the PasteAsyncTaskType, so one listener can follow several kinds
     * of paste.
     */
    @Override
    public void onPasteCanceled(PasteAsyncTaskType type) {
        
    }

    @Override
    public void onFileCategoryInfoChanged(FileCategory fileCategory) {
        
    }

    @Override
    public void onPasteBegin(PasteAsyncTaskType type) {
        
    }

    @Override
    public void onPasting(ResultInfo info, PasteAsyncTaskType type) {
        
    }

    @Override
    public void onPasteEnd(Result result, PasteAsyncTaskType type) {
        
    }

    @Override
    public void onPasteWaiting(PasteAsyncTaskType type) {
        
    }


    /**
     * Category query results arrive either as a CategoryInfo or as a Cursor; any Cursor passed
     * here is left as it is.
     */
    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo result) {

    }

    @Override
    public void onCategoryDataQueryComplete(Cursor result) {

    }

    @Override
    public void onCategoryDetailDataQueryComplete(Cursor result) {

    }

    /**
     * An overload of the Cursor version above that receives the category data as a list of
     * FileInfo.
     */
    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> result) {

    }

    @Override
    public void deleteCategoryEnd() {

    }

    @Override
    public void addCategoryEnd(List<FileInfo> result) {

    }

    /**
     * Called with the AddCategoryResult when adding to a category fails; ignored here.
     */
    @Override
    public void addCategoryException(AddCategoryResult result) {
        
    }

    /**
     * Receives the finished picture category items; the video overload below does the same for
     * video items.
     */
    @Override
    public void onPictureCategoryDataloadEnd(List<CategoryItem> datas) {
        
    }
    
    @Override
    public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> datas) {
        
    }

}
