/*
 * No-op implementation of IFileOperationServiceCallback: every method body is empty, so an
 * instance accepts each load, paste, delete, crypt, category, rename and favorite notification and
 * ignores it. A subclass can override only the events it needs instead of implementing the whole
 * interface. It keeps no state, and nothing here depends on the order in which the callbacks
 * arrive.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.database.Cursor;

import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.domain.VideoCategoryItem;
import com.quatalio.app.android.timelyInfo.model.IFileOperationServiceCallback;
import com.quatalio.app.android.timelyInfo.model.PasteAsyncTask;
import com.quatalio.app.android.timelyInfo.model.Result;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CategoryInfo;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;

import java.util.List;

public class FileOperationServiceCallbackImpl implements
		IFileOperationServiceCallback {

	@Override
	public void onDataLoadBegin() {
		
	}

	@Override
	public void onDataLoading() {
		
	}

	/**
	 * The loaded FileInfo list is handed over here and dropped; an override that needs the result
	 * must read it in this method.
	 */
	@Override
	public void onDataLoadEnd(List<FileInfo> dataList) {
		
	}

	@Override
	public void onDataLoadCancelled() {
		
	}

	@Override
	public void onMediaScanning() {
		
	}

	@Override
	public void onOpenFileBegin() {
		
	}

	@Override
	public void onOpenFileEnd() {
		
	}

	/**
	 * Paste callbacks each receive the PasteAsyncTask type, so an override can tell the paste
	 * tasks apart; onPasting also gets a ResultInfo and onPasteEnd a Result.
	 */
	@Override
	public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType pasteType) {
		
	}

	@Override
	public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType pasteType) {
		
	}

	@Override
	public void onPasting(ResultInfo resultInfo, PasteAsyncTask.PasteAsyncTaskType pasteType) {
		
	}

	@Override
	public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType pasteType) {
		
	}

	@Override
	public void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType pasteType) {
		
	}

	@Override
	public void onDeleteFileBegin() {
		
	}

	@Override
	public void onDeletingFile(ResultInfo resultInfo) {
		
	}

	/**
	 * The canceled and end delete callbacks both hand over the list of FileInfo entries that
	 * failed.
	 */
	@Override
	public void onDeleteFileCanceled(List<FileInfo> failList) {
		
	}

	@Override
	public void onDeleteFileEnd(List<FileInfo> failList) {
		
	}

	/**
	 * Two overloads share this name, one taking a Cursor and one taking a list of FileInfo;
	 * overriding one does not cover the other.
	 */
	@Override
	public void onCategoryDataQueryComplete(Cursor cursor) {
		
	}

	@Override
	public void deleteCategoryEnd() {
		
	}

	@Override
	public void renameEnd() {
		
	}

	@Override
	public void favoriteEnd() {
		
	}

	/**
	 * Crypt callbacks all carry the same boolean encrypt argument; onCryptEnd adds the successful
	 * and failed file names with the encrypted and total counts, and onCryptCancelled adds the
	 * eligible names with the encrypted count.
	 */
	@Override
	public void onCryptBegin(boolean encrypt) {
		
	}

	@Override
	public void onCrypting(ResultInfo resultInfo) {
		
	}

	@Override
	public void onCryptEnd(boolean encrypt, List<String> successFiles,
			List<String> failFiles, int encryptedCount, int totalCount) {
		
	}

	@Override
	public void onCryptException(boolean encrypt, Exception e, int result) {
		
	}

	@Override
	public void onCryptCancelled(boolean encrypt,
			List<String> eligibleFileNames, int encryptedCount) {
		
	}

	@Override
	public void onCategoryDataQueryComplete(List<FileInfo> dataList) {
		
	}

	@Override
	public void onFileCategoryInfoChanged(FileCategoryHelper.FileCategory category) {
		
	}

	@Override
	public void onCategoryInfoQueryComplete(CategoryInfo categoryInfo) {
		
	}

	@Override
	public void addCategoryEnd(List<FileInfo> eligibleFiles) {
		
	}

	/**
	 * The failure arrives as a FileOperationServiceImpl.AddCategoryResult rather than an exception
	 * object.
	 */
	@Override
	public void addCategoryException(FileOperationServiceImpl.AddCategoryResult result) {
		
	}

	@Override
	public void confirmEncryptPassword(int handleType, List<FileInfo> fInfos) {
		
	}

	@Override
	public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> data) {
		
	}

	@Override
	public void onCategoryDetailDataQueryComplete(Cursor cursor) {
		
	}

	@Override
	public void onPictureCategoryDataloadEnd(List<CategoryItem> dataList) {
		
	}

}
