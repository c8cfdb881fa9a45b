/*
 * Receives completion and progress notifications for file operations, on top of SecretCallback.
 * Query results arrive as Cursors, and video and picture category loads arrive as ready-made item
 * lists. A paste is reported through begin, waiting, pasting, end and canceled notifications, each
 * tagged with its PasteAsyncTaskType.
 */
package com.quatalio.app.android.timelyInfo.model;

import android.database.Cursor;

import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.domain.VideoCategoryItem;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.FileOperationServiceImpl;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.SecretCallback;

import java.util.List;

public interface IFileOperationServiceCallback extends SecretCallback {

	public void addCategoryEnd(List<FileInfo> list);

	public void deleteCategoryEnd();

	public void onFileCategoryInfoChanged(FileCategoryHelper.FileCategory fileCategory);

	/**
	 * MediaProviderAsyncQueryHandler may pass a null cursor here, or a SortCursor wrapping the
	 * original for the name-sorting tokens.
	 */
	public void onCategoryDataQueryComplete(final Cursor cursor);

	public void onCategoryDetailDataQueryComplete(final Cursor cursor);

	public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> categoryItems);

	public void onPictureCategoryDataloadEnd(List<CategoryItem> categoryItems);

	public void renameEnd();

	public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType taskType);

	/**
	 * Result holds the final code, such as COPY_SUCCESS or INSUFFICIENT_MEMORY.
	 */
	public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType taskType);

	public void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType taskType);

	public void onPasting(ResultInfo info, PasteAsyncTask.PasteAsyncTaskType taskType);

	public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType taskType);

	public void addCategoryException(FileOperationServiceImpl.AddCategoryResult count);

	public void onMediaScanning();

	public void favoriteEnd();

	public void confirmEncryptPassword(int encryptedFileCount, List<FileInfo> fileInfos);

}
