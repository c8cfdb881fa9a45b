/*
 * Lists the notifications a file-operation service sends back to its client. These cover category
 * and media-scan changes, paste progress tagged by PasteAsyncTask type, completed cursor queries,
 * loaded picture and video category lists, and the end of rename, favourite and category edits. It
 * extends SecretCallback, so implementers also receive those callbacks.
 */
package com.vivo.wingman.lwsv.model;

import android.database.Cursor;

import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.huawei.wingman.lwsv.domain.VideoCategoryItem;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.FileOperationServiceImpl;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;
import com.xiaomi.wingman.lwsv.privatespace.crypt.SecretCallback;

import java.util.List;

public interface IFileOperationServiceCallback extends SecretCallback {
	public void onFileCategoryInfoChanged(FileCategoryHelper.FileCategory category);
	public void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType type);
	public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type);
	public void onPasting(ResultInfo resultInfo, PasteAsyncTask.PasteAsyncTaskType type);
	public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type);
	public void onPictureCategoryDataloadEnd(List<CategoryItem> mList);
	/**
	 * MediaProviderAsyncQueryHandler passes the raw cursor, a SortCursor wrapping it, or null;
	 * VideoDataService's implementation closes it after reading.
	 */
	public void onCategoryDataQueryComplete(Cursor cursor);
	public void onMediaScanning();
	public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> mList);
	public void onCategoryDetailDataQueryComplete(Cursor cursor);
	public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type);
	public void confirmEncryptPassword(int type, List<FileInfo> fileInfos);
	public void renameEnd();
	public void favoriteEnd();
    public void addCategoryEnd(List<FileInfo> list);
    public void deleteCategoryEnd();
    public void addCategoryException(FileOperationServiceImpl.AddCategoryResult result);
}
