/*
 * Local documents page: lists the Doc category from the MediaStore files table of the external
 * volume.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.net.Uri;
import android.provider.MediaStore;

public class DocLocalFragment extends BaseLocalFragment{
	@Override
	protected FileCategoryHelper.FileCategory getFileCategory() {
		return FileCategoryHelper.FileCategory.Doc;
	}
	@Override
	protected Uri getUri() {
		return MediaStore.Files.getContentUri("external");
	}
}
