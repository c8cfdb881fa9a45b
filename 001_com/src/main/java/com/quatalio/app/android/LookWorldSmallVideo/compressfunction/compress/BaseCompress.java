/*
 * Contract for compressors: pack the given paths into an archive named newName under savePath,
 * optionally with a password, checking the AsyncTask for cancellation and returning a
 * CompressResult.
 */
package com.quatalio.app.android.LookWorldSmallVideo.compressfunction.compress;

import android.os.AsyncTask;

import com.quatalio.app.android.LookWorldSmallVideo.compressfunction.utils.Constants;

import java.util.List;

public abstract class BaseCompress {
	public abstract Constants.CompressResult compress(List<String> filePaths, String newName, String savePath, AsyncTask task);

	public abstract Constants.CompressResult compress(List<String> filePaths, String newName, String savePath, String password, AsyncTask task);
}
