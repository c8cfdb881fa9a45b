/*
 * No-op implementation of SecretCallback. Each override has an empty body, so every crypt,
 * data-load, delete and open-file event it receives is ignored. A caller can subclass it and
 * override only the events it needs. Events left unoverridden do nothing, including
 * onCryptException, so an exception reported there is dropped unless a subclass handles it.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;

import java.util.List;

public class SecretCallbackImpl implements SecretCallback{

	@Override
	public void onCategoryDataQueryComplete(List<FileInfo> fileList) {
	}

	@Override
	public void onCategoryInfoQueryComplete(CategoryInfo info) {
	}

	@Override
	public void onCryptBegin(boolean showDialog) {
	}

	@Override
	public void onCryptCancelled(boolean doNext, List<String> paths, int oprateType) {
	}

	@Override
	public void onCryptEnd(boolean showDialog, List<String> successList, List<String> failList, int size, int oprateType) {
	}

	@Override
	public void onCryptException(boolean doNext, Exception exception, int oprateType) {
	}

	@Override
	public void onCrypting(ResultInfo result) {
	}

	@Override
	public void onDataLoadBegin() {
	}

	@Override
	public void onDataLoadCancelled() {
	}

	@Override
	public void onDataLoadEnd(List<FileInfo> fileInfos) {
	}

	@Override
	public void onDataLoading() {
	}

	@Override
	public void onDeleteFileBegin() {
	}

	@Override
	public void onDeleteFileCanceled(List<FileInfo> fileInfos) {
	}

	@Override
	public void onDeleteFileEnd(List<FileInfo> fileInfos) {
	}

	@Override
	public void onDeletingFile(ResultInfo result) {
	}

	@Override
	public void onOpenFileBegin() {
	}

	@Override
	public void onOpenFileEnd() {
	}
}
