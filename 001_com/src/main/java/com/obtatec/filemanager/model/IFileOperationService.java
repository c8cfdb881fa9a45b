/*
 * Declares the file operations the rest of the program calls on one service: loading category and
 * video data, sorting and searching, copying, cutting, deleting, sharing, renaming, favorites,
 * ringtones and encryption. It extends ISecretService and redeclares its viewFile(FileInfo,
 * GalleryParams). Every method but renameFile returns void, so callers learn of any other outcome
 * through some other channel.
 */
package com.obtatec.filemanager.model;

import com.obtatec.filemanager.FileCategoryHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.FileSortHelper;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.privatespace.crypt.ISecretService;
import com.obtatec.filemanager.utils.GalleryParams;

import java.io.File;
import java.util.List;

public interface IFileOperationService extends ISecretService {
    public void getDataByCategory(FileCategoryHelper.FileCategory fc, FileSortHelper.SortMethod currentSortMethod);

    public void getDataOfPictureCategory();

    public void getDataOfVideoCategory(FileSortHelper.SortMethod currentSortMethod);

    /**
     * Loads the entries of one category item, given by its path, within category fc, in the given
     * sort order.
     */
    public void getDataByCategoryItem(String path, FileCategoryHelper.FileCategory fc,
            FileSortHelper.SortMethod currentSortMethod);

    public void shareFiles(List<FileInfo> fileInfoList);

    public void deleteFiles(List<FileInfo> fileInfoList);

    @Override
    public void viewFile(FileInfo fileInfo, GalleryParams params);

    public void viewFile(String path);

    /**
     * Both cutFiles and copyFiles take the source files and a destination directory path;
     * cancelPasteFiles is declared for stopping such a paste.
     */
    public void cutFiles(List<File> files, String path);

    public void favoriteFiles(List<FileInfo> fileInfoList);

    public void copyFiles(List<File> selectedFileList, String path);

    public void addCategory(List<FileInfo> fileInfos);

    public void deleteCategory(List<CategoryItem> selectedFileList);

    /**
     * The only method that returns its outcome: true or false for the rename of file to newName.
     */
    public boolean renameFile(FileInfo file, String newName);

    public void showFileDetail(List<FileInfo> fileInfoList);

    public void setMessageRingTone(List<FileInfo> fileInfoList);

    public void setIncomingCallRingTone(List<FileInfo> fileInfoList);

    public void setPictureAs(List<FileInfo> fileInfoList);

    public void encryptFiles(List<FileInfo> fileInfoList);

    public void cancelPasteFiles();

    public void cancelDeleteFiles();

    public void search();

    public void sortByCategory(FileCategoryHelper.FileCategory fc);

    public void sortVideoCategory();

    public void sortInCategoryDetail(String title, FileCategoryHelper.FileCategory fc);

}
