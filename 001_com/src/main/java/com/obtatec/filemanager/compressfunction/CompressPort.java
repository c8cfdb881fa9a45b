/*
 * Static entry points that zip a list of paths or extract a .rar or .zip archive, choosing the
 * worker by file extension. Extraction writes into a folder named after the archive without its
 * extension, placed inside dest. It refuses to run if that folder already exists, and on any
 * result other than Success it removes partial output through Utils.deleteFailedFile. Each call
 * creates a new worker and passes the caller's ProgressCallback and AsyncTask through to it.
 */
package com.obtatec.filemanager.compressfunction;

import android.os.AsyncTask;
import android.util.Log;

import com.obtatec.filemanager.compressfunction.compress.ZipCompress;
import com.obtatec.filemanager.compressfunction.decompress.RarDecompress;
import com.obtatec.filemanager.compressfunction.decompress.ZipDecompress;
import com.obtatec.filemanager.compressfunction.utils.Constants;
import com.obtatec.filemanager.compressfunction.utils.Utils;

import java.io.File;
import java.util.List;

public class CompressPort {
	private static final String TAG = "FileManager_CompressPort";

	/**
	 * The archive becomes targetZipPath/entryName.zip. ZipCompress produces the result, which is
	 * only logged here before being returned.
	 */
	public static Constants.CompressResult compressFile(List<String> filepaths,
			String entryName, String targetZipPath, 
			ProgressCallback progressCallback, AsyncTask task) {
		ZipCompress zipCompress = new ZipCompress();
		zipCompress.setProgressCallback(progressCallback);
		Constants.CompressResult compressResult = zipCompress.compress(filepaths,
				entryName, targetZipPath, task);
		Log.d(TAG, "zip压缩结果：" + compressResult);
		return compressResult;
	}
	public static Constants.DeCompressResult deCompressFile(String path,
			String dest, String password, ProgressCallback progressCallback, AsyncTask task) {
		File file = new File(path);
		// A missing source returns before the extension is examined.
		if (file.exists() == false) {
			Log.d(TAG, "要解压的文件不存在！");
			return Constants.DeCompressResult.FailedReasonIsSourceFileNotExist;
		}
		// Lowercasing the path lets ".RAR" and ".Zip" match. Any other extension returns
		// FailedReasonIsNotSupport.
		if (path.toLowerCase().endsWith(".rar")) {
			return excrateRarFile(file, dest, password, progressCallback, task);
		} else if (path.toLowerCase().endsWith(".zip")) {
			return excrateZipFile(file, dest, password, progressCallback, task);
		}
		Log.d(TAG, "文件格式不支持！");
		return Constants.DeCompressResult.FailedReasonIsNotSupport;
	}

	private static Constants.DeCompressResult excrateRarFile(File file, String dest,
			String password, ProgressCallback progressCallback, AsyncTask task) {
		String finalDestPath = getFinalDestPath(file, dest);
		Constants.DeCompressResult deCompressResult;
		File destFile = new File(finalDestPath);
		// Checking before decompressing means an existing folder is never passed to the failure
		// cleanup below.
		if (destFile.exists())
		{
			Log.d(TAG, "解压后的文件名存在");
			return Constants.DeCompressResult.FailedReasonIsTargetFileExist;
		}
		RarDecompress rarDecompress = new RarDecompress();
		rarDecompress.setProgressCallback(progressCallback);
		deCompressResult = rarDecompress.decompress(file, password, finalDestPath, task);
		Log.d(TAG, "解压rar文件结果：" + deCompressResult);
		// Cleanup runs only on failure, so a successful extraction is left in place.
		if (deCompressResult != Constants.DeCompressResult.Success) {
			Utils.deleteFailedFile(finalDestPath);
		}
		return deCompressResult;
	}

	private static Constants.DeCompressResult excrateZipFile(File file, String dest,
			String password, ProgressCallback progressCallback, AsyncTask task) {
		String finalDestPath = getFinalDestPath(file, dest);
		Constants.DeCompressResult deCompressResult;
		Log.d(TAG, "excrateZipFile-->finalDestPath: "+finalDestPath);
		File destFile = new File(finalDestPath);
		// Same rule as the rar branch, written as if/else so this method has a single return.
		if (destFile.exists())
		{
			deCompressResult = Constants.DeCompressResult.FailedReasonIsTargetFileExist;
		}
		else
		{
			ZipDecompress zipDecompress = new ZipDecompress();
			zipDecompress.setProgressCallback(progressCallback);
			deCompressResult = zipDecompress.decompress(file, password, finalDestPath, task);
			Log.d(TAG, "解压zip文件结果：" + deCompressResult);
			if (deCompressResult != Constants.DeCompressResult.Success) {
				Utils.deleteFailedFile(finalDestPath);
			}
		}
		return deCompressResult;
	}
	
	/**
	 * Strips only the last extension, and only when the dot is not the first character.
	 * "/a/photos.tar.zip" with dest "/sdcard" gives "/sdcard/photos.tar", and ".zip" stays ".zip".
	 */
	private static String getFinalDestPath(File file, String dest) {
		String fName = file.getName();
		if (fName.lastIndexOf(".") > 0) {
			fName = fName.substring(0, fName.lastIndexOf("."));
		}
		return dest + File.separator + fName;
	}
	
	/**
	 * Uses the same extension dispatch as deCompressFile but does not check that the file exists.
	 * Unsupported extensions return NotSupport.
	 */
	public static Constants.EncryptedResult isEncrypted(String filepath) {
		if (filepath.toLowerCase().endsWith(".rar")) {
			return RarDecompress.isEncrypted(new File(filepath));
		}
		else if (filepath.toLowerCase().endsWith(".zip")) {
			return ZipDecompress.isEncrypted(new File(filepath));
		}
		return Constants.EncryptedResult.NotSupport;
	}
	
}
