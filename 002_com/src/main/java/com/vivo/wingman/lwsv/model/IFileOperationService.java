/*
 * Declares the file-manager operations a caller can request. These cover loading and sorting
 * category data, deleting, sharing, favouriting, encrypting and renaming files, copying or cutting
 * into a target directory, setting ringtones or pictures, and managing user categories. It extends
 * ISecretService, so implementations also carry its members. Apart from renameFile, every method
 * returns void, so their outcomes are not delivered as return values.
 */
package com.vivo.wingman.lwsv.model;

import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.oppo.wingman.lwsv.ad.utils.GalleryParams;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.FileSortHelper;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ISecretService;

import java.io.File;
import java.util.List;

public interface IFileOperationService extends ISecretService {
	public void sortByCategory(FileCategoryHelper.FileCategory category);
	public void getDataByCategory(FileCategoryHelper.FileCategory category, FileSortHelper.SortMethod order);
	public void deleteFiles(List<FileInfo> fileInfos);
	public void cancelDeleteFiles();
	public void shareFiles(List<FileInfo> fileInfos);
	public void favoriteFiles(List<FileInfo> fileInfos);
	public void encryptFiles(List<FileInfo> fileInfos);
	public boolean renameFile(FileInfo fileInfo, String newName);
	public void showFileDetail(List<FileInfo> fileInfos);
	public void setIncomingCallRingTone(List<FileInfo> fileInfos);
	public void setMessageRingTone(List<FileInfo> fileInfos);
	public void setPictureAs(List<FileInfo> fileInfos);
	public void search();
	/**
	 * cutFiles and copyFiles take plain File objects and a target directory path, unlike the
	 * FileInfo-based methods around them.
	 */
	public void cutFiles(List<File> files, String targetDir);
	public void copyFiles(List<File> files, String targetDir);
	public void cancelPasteFiles();
	public void viewFile(String query);
	public void getDataOfPictureCategory();
	public void sortInCategoryDetail(String mPath, FileCategoryHelper.FileCategory fCategory);
	public void getDataByCategoryItem(String mPath, FileCategoryHelper.FileCategory fCategory,
			FileSortHelper.SortMethod sort);
	public void addCategory(List<FileInfo> fileInfos);
	public void deleteCategory(List<CategoryItem> list);
	public void getDataOfVideoCategory(FileSortHelper.SortMethod sort);
	public void sortVideoCategory();
	@Override
	public void viewFile(FileInfo fileInfo, GalleryParams params);
}
