/*
 * Lists the notifications a file-module client receives: category creation, category and video or
 * picture list loads, rename, paste progress, media scanning, category deletion and changes,
 * favorites and encryption confirmation. It inherits SecretCallback, so implementers also handle
 * those events. MediaProviderAsyncQueryHandler calls the two cursor methods, and VideoDataService
 * overrides the category-query and picture-list methods to build video lists.
 */
package lwsv.app.f.model;

import android.database.Cursor;

import java.util.List;

import lwsv.app.f.domain.CategoryItem;
import lwsv.app.f.domain.VideoCategoryItem;
import lwsv.app.f.filemanager.FileCategoryHelper;
import lwsv.app.f.filemanager.FileInfo;
import lwsv.app.f.filemanager.FileOperationServiceImpl;
import lwsv.app.f.privatespace.crypt.ResultInfo;
import lwsv.app.f.privatespace.crypt.SecretCallback;

/**
 * 文件模块的数据处理callback
 */
public interface IFileOperationServiceCallback extends SecretCallback {

    // create category
    public void addCategoryException(FileOperationServiceImpl.AddCategoryResult result);

    public void addCategoryEnd(List<FileInfo> infoList);

    /**
     * The handler may pass null, the raw cursor or a SortCursor wrapping it, and VideoDataService
     * closes whatever cursor it receives.
     */
    public void onCategoryDataQueryComplete(Cursor cursor);

    // video category
    public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> result);

    // categary list
    public void onPictureCategoryDataloadEnd(List<CategoryItem> result);

    public void renameEnd();

    // paste operation
    public void onPasting(ResultInfo result, PasteAsyncTask.PasteAsyncTaskType type);
    public void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType type);
    public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type);
    public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type);
    public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type);
    public void onMediaScanning();
    public void onCategoryDetailDataQueryComplete(Cursor cursor);
    public void deleteCategoryEnd();
    public void onFileCategoryInfoChanged(FileCategoryHelper.FileCategory fc);

    // favorite
    public void favoriteEnd();

    // encrypt confirm dialog
    public void confirmEncryptPassword(int success, List<FileInfo> infoList);

}
