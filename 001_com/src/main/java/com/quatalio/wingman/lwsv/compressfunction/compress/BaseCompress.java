/*
 * Contract for compressors: a list of paths goes into one named archive in a directory, optionally
 * with a password, under an AsyncTask, each call returning a CompressResult.
 */
package com.quatalio.wingman.lwsv.compressfunction.compress;

import android.os.AsyncTask;

import com.quatalio.wingman.lwsv.compressfunction.utils.Constants;

import java.util.List;

public abstract class BaseCompress {
	public abstract Constants.CompressResult compress(List<String> filePaths,
			String zipFileName, String destDirPath,AsyncTask task);
	public abstract Constants.CompressResult compress(List<String> filePaths,
			String zipFileName, String destDirPath,String password,AsyncTask task);
}
