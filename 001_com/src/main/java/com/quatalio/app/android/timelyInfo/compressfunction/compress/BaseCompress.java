/*
 * Abstract archive writer taking a list of paths, an archive name, a target folder, an optional
 * password and an AsyncTask for cancellation.
 */
package com.quatalio.app.android.timelyInfo.compressfunction.compress;

import android.os.AsyncTask;

import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;

import java.util.List;

public abstract class BaseCompress {
	public abstract Constants.CompressResult compress(List<String> filePaths,
			String zipFileName, String zipFilePath, AsyncTask task);

	public abstract Constants.CompressResult compress(List<String> filePaths,
			String zipFileName, String zipFilePath, String password, AsyncTask task);
}
