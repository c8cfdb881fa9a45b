/*
 * Declares the operations a screen can request on files and categories: viewing, sharing, copy or
 * cut with paste cancellation, deletion, renaming, favoriting, ringtone and wallpaper setting,
 * encryption, category queries and sorting. It extends ISecretService, so any implementation also
 * carries those secret-space operations. Almost every method returns void, so outcomes must reach
 * the caller by another route; the companion IFileOperationServiceCallback declares matching
 * completion methods such as onPasteEnd and onCategoryDataQueryComplete.
 */
package com.quatalio.app.android.LookWorldSmallVideo.model;

import com.quatalio.app.android.LookWorldSmallVideo.domain.CategoryItem;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileSortHelper;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.ISecretService;
import com.quatalio.app.android.LookWorldSmallVideo.utils.GalleryParams;

import java.io.File;
import java.util.List;

public interface IFileOperationService extends ISecretService {

    void viewFile(FileInfo fileInfo, GalleryParams params);

    void shareFiles(List<FileInfo> selectedFilesLis);

    /**
     * copyFiles and cutFiles take plain File objects plus an action string, unlike the other list
     * operations here, which take FileInfo.
     */
    void copyFiles(List<File> mFilesForCopy, String fileOperationActionStr);

    void cutFiles(List<File> mFilesForCopy, String fileOperationActionStr);

    void cancelPasteFiles();

    void getDataByCategory(FileCategoryHelper.FileCategory category,
                                  FileSortHelper.SortMethod sortMethod);

    /**
     * Takes the same category and sort method as getDataByCategory plus an extra data string;
     * sortInCategoryDetail takes the same data-plus-category pair.
     */
    void getDataByCategoryItem(String data,
                                  FileCategoryHelper.FileCategory category,
                                  FileSortHelper.SortMethod sortMethod);

    void cancelDeleteFiles();

    void showFileDetail(List<FileInfo> selectedFilesLis);

    void deleteFiles(List<FileInfo> selectedFilesLis);

    void deleteCategory(List<CategoryItem> deleteList);

    void addCategory(List<FileInfo> selectedFilesLis);

    /**
     * renameFile is the only operation here that reports its outcome directly, as a boolean.
     */
    boolean renameFile(FileInfo selectedFileInfo, String changedFileName);

    void favoriteFiles(List<FileInfo> selectedFilesLis);

    void setMessageRingTone(List<FileInfo> selectedFilesLis);

    void setIncomingCallRingTone(List<FileInfo> selectedFilesLis);

    void setPictureAs(List<FileInfo> selectedFilesLis);

    void encryptFiles(List<FileInfo> selectedFilesLis);

    /**
     * Overload of viewFile that takes a path instead of a FileInfo with gallery parameters.
     */
    void viewFile(String path);

    void search();

    void getDataOfPictureCategory();

    void getDataOfVideoCategory(FileSortHelper.SortMethod fileSortMethod);

    void sortByCategory(FileCategoryHelper.FileCategory fileCategory);

    void sortInCategoryDetail(String data, FileCategoryHelper.FileCategory categoryDetail);
    
    void sortVideoCategory();


}
