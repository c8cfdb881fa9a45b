/*
 * Implements the file operation callback interface with an empty body for every method. A listener
 * can extend it and override only the paste, delete, crypt, category or data-load events it cares
 * about. Because the class is concrete, every abstract method of the interface has to appear here.
 * Adding a method to the interface therefore means adding a no-op here as well.
 */
package com.quatalio.app.android.LookWorldSmallVideo.filemanager;

import android.database.Cursor;

import com.quatalio.app.android.LookWorldSmallVideo.domain.CategoryItem;
import com.quatalio.app.android.LookWorldSmallVideo.domain.VideoCategoryItem;
import com.quatalio.app.android.LookWorldSmallVideo.model.IFileOperationServiceCallback;
import com.quatalio.app.android.LookWorldSmallVideo.model.PasteAsyncTask;
import com.quatalio.app.android.LookWorldSmallVideo.model.Result;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.CategoryInfo;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.ResultInfo;

import java.util.List;

public class FileOperationServiceCallbackImpl implements IFileOperationServiceCallback {

	/**
	 * Each paste event carries a PasteAsyncTaskType, so one listener can tell which kind of paste
	 * task is reporting. This base class ignores the value.
	 */
	@Override
	public void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType type) {
	}

	@Override
	public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type) {
	}

	@Override
	public void onPasting(ResultInfo info, PasteAsyncTask.PasteAsyncTaskType type) {
	}

	@Override
	public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type) {
	}

	@Override
	public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type) {
	}

	/**
	 * Completion hooks for delete, add, rename and favorite category operations. addCategoryEnd
	 * receives the affected FileInfo list, which is dropped here.
	 */
	@Override
	public void deleteCategoryEnd() {
	}

	@Override
	public void addCategoryEnd(List<FileInfo> fileInfos) {
	}

	@Override
	public void renameEnd() {
	}

	@Override
	public void favoriteEnd() {
	}

	@Override
	public void onPictureCategoryDataloadEnd(List<CategoryItem> data) {
	}

	/**
	 * This Cursor overload and the List<FileInfo> overload of onCategoryDataQueryComplete further
	 * down are picked by argument type. A subclass must override the one its caller actually uses.
	 */
	@Override
	public void onCategoryDetailDataQueryComplete(Cursor cursor) {
	}

	@Override
	public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> data) {
	}

	@Override
	public void onCategoryDataQueryComplete(Cursor cursor) {
	}

	@Override
	public void onCategoryInfoQueryComplete(CategoryInfo ci) {
	}

	@Override
	public void onFileCategoryInfoChanged(FileCategoryHelper.FileCategory fc) {
	}

	/**
	 * The crypt callbacks pass the encryt flag and a taskType through unchanged. onCryptEnd also
	 * reports the success and error path lists plus a total count, and all of these are ignored
	 * here.
	 */
	@Override
	public void onCryptException(boolean encryt, Exception e, int taskType) {
	}

	@Override
	public void onMediaScanning() {
	}

	@Override
	public void onCryptBegin(boolean encryt) {
	}

	@Override
	public void onCrypting(ResultInfo info) {
	}

	@Override
	public void onCryptEnd(boolean encryt, List<String> successPathList, List<String> errorPathList, int totalCount, int taskType) {
	}

	@Override
	public void onCryptCancelled(boolean encryt, List<String> successPathList, int taskType) {
	}

	/**
	 * Receives a state code and the FileInfo list awaiting a password decision. Nothing is done
	 * with either in this base class.
	 */
	@Override
	public void confirmEncryptPassword(int state, List<FileInfo> fileInfos) {
	}

	/**
	 * The data-load, open-file and delete-file events arrive as begin, progress, end and cancel
	 * calls. The end and cancel calls carry the affected FileInfo list.
	 */
	@Override
	public void onDataLoadBegin() {
	}

	@Override
	public void onDataLoading() {
	}

	@Override
	public void onDataLoadCancelled() {
	}

	@Override
	public void onDataLoadEnd(List<FileInfo> fileInfos) {
	}

	@Override
	public void onOpenFileEnd() {
	}

	@Override
	public void onOpenFileBegin() {
	}

	@Override
	public void onDeleteFileBegin() {
	}

	@Override
	public void onDeleteFileEnd(List<FileInfo> fileInfo) {
	}

	@Override
	public void onDeletingFile(ResultInfo info) {
	}

	@Override
	public void onDeleteFileCanceled(List<FileInfo> fileInfo) {
	}

	@Override
	public void addCategoryException(FileOperationServiceImpl.AddCategoryResult result) {
	}

	@Override
	public void onCategoryDataQueryComplete(List<FileInfo> fileInfos) {
	}

}
