/*
 * Declares the file-manager operations offered on top of ISecretService: category queries that
 * take a FileCategoryHelper.FileCategory and a FileSortHelper.SortMethod, and actions on selected
 * files such as copy, cut, delete, favorite, share, encrypt, and setting a picture or a ringtone.
 * Apart from renameFile, every method returns void, so an implementation has to deliver its
 * outcomes some other way than a return value.
 */
package com.quatalio.app.android.timelyInfo.model;

import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.FileSortHelper;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ISecretService;
import com.quatalio.app.android.timelyInfo.utils.GalleryParams;

import java.io.File;
import java.util.List;

public interface IFileOperationService extends ISecretService {
	/**
	 * 查询相应类型文件。
	 * @param category 详见{@link com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper.FileCategory}
	 * @param sortMethod 详见{@link com.quatalio.app.android.timelyInfo.filemanager.FileSortHelper.SortMethod}
	 */
	void getDataByCategory(FileCategoryHelper.FileCategory category, FileSortHelper.SortMethod sortMethod);

	/**
	 *
	 * @param category 详见{@link com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper.FileCategory}
	 * @param sortMethod 详见{@link com.quatalio.app.android.timelyInfo.filemanager.FileSortHelper.SortMethod}
	 */
	void getDataByCategoryItem(
			String selectPath,
			FileCategoryHelper.FileCategory category,
			FileSortHelper.SortMethod sortMethod
	);

	/**
	 * 查询图片分类文件。
	 */
	void getDataOfPictureCategory();

	/**
	 * 查询视频分类文件。
	 * @param sortMethod 详见{@link com.quatalio.app.android.timelyInfo.filemanager.FileSortHelper.SortMethod}
	 */
	void getDataOfVideoCategory(final FileSortHelper.SortMethod sortMethod);

	void search();

	void addCategory(List<FileInfo> fileInfos);

	void deleteCategory(List<CategoryItem> categoryItems);

	void cancelPasteFiles();

	void cancelDeleteFiles();

	void favoriteFiles(List<FileInfo> fileInfos);

	void deleteFiles(List<FileInfo> fileInfos);

	/**
	 * Copy and cut take plain File sources plus a destination directory path, unlike the other
	 * actions, which take FileInfo lists.
	 */
	void copyFiles(List<File> sourceFiles, String destDir);

	void cutFiles(List<File> sourceFiles, String destinationDirectory);

	/**
	 * The only operation here that reports its outcome directly, as a boolean.
	 */
	boolean renameFile(FileInfo fileInfo, String newName);

	void shareFiles(List<FileInfo> fileInfos);

	void encryptFiles(List<FileInfo> fileInfos);

	void setPictureAs(List<FileInfo> fileInfos);

	void setIncomingCallRingTone(List<FileInfo> fileInfos);

	void setMessageRingTone(List<FileInfo> fileInfos);

	void showFileDetail(List<FileInfo> fileInfos);

	@Override
	void viewFile(FileInfo fileInfo, GalleryParams params);

	void viewFile(String filename);

	void sortInCategoryDetail(String filename, FileCategoryHelper.FileCategory category);

	void sortVideoCategory();

	void sortByCategory(FileCategoryHelper.FileCategory category);

}
