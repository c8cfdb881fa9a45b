/*
 * Receives notifications from the file-operation layer: paste stages tagged with a PasteAsyncTask
 * type, query cursors for category lists and details, and end or failure signals for category,
 * rename, favorite and encryption steps. It extends SecretCallback. MediaProviderAsyncQueryHandler
 * hands its cursors to the two query methods, and VideoDataService overrides
 * onCategoryDataQueryComplete and onPictureCategoryDataloadEnd to build its merged list.
 */
package com.quatalio.app.android.LookWorldSmallVideo.model;

import android.database.Cursor;

import com.quatalio.app.android.LookWorldSmallVideo.domain.CategoryItem;
import com.quatalio.app.android.LookWorldSmallVideo.domain.VideoCategoryItem;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileOperationServiceImpl;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.SecretCallback;

import java.util.List;

public interface IFileOperationServiceCallback extends SecretCallback {
    /**
     * Each paste notification carries the PasteAsyncTaskType, so one listener can tell which paste
     * task it belongs to.
     */
    void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType);

    void onPasting(ResultInfo resultInfo, PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType);

    void onCategoryDataQueryComplete(Cursor cursor);

    void onCategoryDetailDataQueryComplete(Cursor cursor);

    void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType);

    /**
     * onPasteEnd alone carries a Result, the outcome enum declared in this package.
     */
    void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType);

    void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType);

    void deleteCategoryEnd();

    void renameEnd();

    void addCategoryException(FileOperationServiceImpl.AddCategoryResult addCategoryResult);

    void addCategoryEnd(List<FileInfo> selectedFilesLis);

    /**
     * Passes an int named SDCard together with the selected files.
     */
    void confirmEncryptPassword(int SDCard, List<FileInfo> selectedFilesLis);

    public void onFileCategoryInfoChanged(FileCategoryHelper.FileCategory fileCategory);

    void onPictureCategoryDataloadEnd(List<CategoryItem> pictureList);

    void onVideoCategoryDataloadEnd(List<VideoCategoryItem> result);

    public void favoriteEnd();

    void onMediaScanning();
}
