/*
 * Contract for compressors: pack the given paths into an archive named from entryName under
 * targetZipPath, optionally password-protected, and return a CompressResult.
 */
package com.obtatec.filemanager.compressfunction.compress;

import android.os.AsyncTask;

import com.obtatec.filemanager.compressfunction.utils.Constants;

import java.util.List;

public abstract class BaseCompress {
	public abstract Constants.CompressResult compress(List<String> filepaths, String entryName, String targetZipPath, AsyncTask task);
	public abstract Constants.CompressResult compress(List<String> filepaths, String entryName, String targetZipPath, String password, AsyncTask task);
}
