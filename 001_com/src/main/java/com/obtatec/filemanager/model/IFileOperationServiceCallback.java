/*
 * Declares the events a file operation service reports back: cursors for category lists and
 * category details, finished picture and video category lists, media scanning, rename end, and
 * category add and delete results. A paste runs through waiting, begin, progress via ResultInfo,
 * then cancel or end with a Result, each tagged with a PasteAsyncTask type so copy, cut and delete
 * can be told apart. It extends SecretCallback.
 */
package com.obtatec.filemanager.model;

import android.database.Cursor;

import com.obtatec.filemanager.FileCategoryHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.FileOperationServiceImpl;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.domain.VideoCategoryItem;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.privatespace.crypt.SecretCallback;

import java.util.List;

public interface IFileOperationServiceCallback extends SecretCallback{

    public void onCategoryDataQueryComplete(Cursor c);

    public void onPictureCategoryDataloadEnd(List<CategoryItem> result);

    public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> result);

    public void onCategoryDetailDataQueryComplete(Cursor c);

    public void onFileCategoryInfoChanged(FileCategoryHelper.FileCategory fc);

    public void onMediaScanning();

    public void renameEnd();

    public void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType type);

    public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type);

    public void onPasting(ResultInfo progressInfo, PasteAsyncTask.PasteAsyncTaskType type);

    public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type);

    public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type);

    public void confirmEncryptPassword(int type, List<FileInfo> sourceItems);

    public void deleteCategoryEnd();

    public void favoriteEnd();

    public void addCategoryEnd(List<FileInfo> addList);

    public void addCategoryException(FileOperationServiceImpl.AddCategoryResult addResult);
}
