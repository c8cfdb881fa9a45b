/*
 * Static entry points that pick a zip or rar handler by file extension, attach the progress
 * callback, run it and log the result. Decompression first checks that the source exists and
 * derives the output folder from the archive name. It refuses an existing target and deletes the
 * partly written target when the handler reports anything but success. Each call runs on the
 * calling thread and passes the AsyncTask through so the handlers can check for cancellation.
 */
package com.quatalio.app.android.timelyInfo.compressfunction;

import android.os.AsyncTask;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.compressfunction.compress.ZipCompress;
import com.quatalio.app.android.timelyInfo.compressfunction.decompress.RarDecompress;
import com.quatalio.app.android.timelyInfo.compressfunction.decompress.ZipDecompress;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Utils;

import java.io.File;
import java.util.List;

public class CompressPort {
	private static final String TAG = "FileManager_CompressPort";

	/**
	 * 压缩文件
	 * 
	 * @param filePaths
	 *            要压缩的文件或文件夹路径列表
	 * @param zipFileName
	 *            生成的zip文件的名称
	 * @param zipFilePath
	 *            生成的zip文件所在的目录
	 * @param callback
	 *            压缩过程中所需要回调的接口
	 * @return
	 */
	public static Constants.CompressResult compressFile(List<String> filePaths,
			String zipFileName, String zipFilePath, ProgressCallback callback,
			AsyncTask task) {

		ZipCompress compress = new ZipCompress();
		compress.setProgressCallback(callback);
		Constants.CompressResult result = compress.compress(filePaths,
				zipFileName, zipFilePath, task);
		Log.d(TAG, "zip压缩结果：" + result);
		return result;
	}

	/**
	 * 减压文件
	 * @param tobeExcratePath  要解压的文件路径
	 * @param extractPath  解压到的文件路径
	 * @param psw 减压密码
	 * @param callback  解压文件时的回调
	 * @return
	 */
	public static Constants.DeCompressResult deCompressFile(
			String tobeExcratePath, String extractPath, String psw,
			ProgressCallback callback, AsyncTask task) {
		File sourceFile = new File(tobeExcratePath);
		if (!sourceFile.exists()) {
			Log.d(TAG, "要解压的文件不存在！");
			return Constants.DeCompressResult.FailedReasonIsSourceFileNotExist;
		}
		// Extension matching ignores case, so "A.ZIP" takes the zip branch; any other extension
		// returns FailedReasonIsNotSupport.
		if (tobeExcratePath.toLowerCase().endsWith(".rar")) {
			return excrateRarFile(sourceFile, extractPath, psw, callback, task);
		} else if (tobeExcratePath.toLowerCase().endsWith(".zip")) {
			return excrateZipFile(sourceFile, extractPath, psw, callback, task);
		} else {
			Log.d(TAG, "文件格式不支持！");
			return Constants.DeCompressResult.FailedReasonIsNotSupport;
		}
	}

	private static Constants.DeCompressResult excrateRarFile(File sourceFile,
			String destFolderPath, String psw, ProgressCallback callback, AsyncTask task) {
		String finalDestPath = getFinalDestPath(sourceFile, destFolderPath);
		File dest = new File(finalDestPath);
		// The existence check runs before decompression, so the failure cleanup below cannot
		// delete a file or folder of the same name that was already there.
		if (dest.exists()) {
			Log.d(TAG, "解压后的文件名存在");
			return Constants.DeCompressResult.FailedReasonIsTargetFileExist;
		}
		RarDecompress decompress = new RarDecompress();
		decompress.setProgressCallback(callback);
		Constants.DeCompressResult result = decompress.decompress(sourceFile,
				psw, finalDestPath, task);
		Log.d(TAG, "解压rar文件结果：" + result);
		// Any result other than Success removes the target path, so no partial extraction is left
		// behind.
		if (result != Constants.DeCompressResult.Success) {
			Utils.deleteFailedFile(finalDestPath);
		}
		return result;
	}

	private static Constants.DeCompressResult excrateZipFile(File sourceFile,
			String destFolderPath, String psw, ProgressCallback callback, AsyncTask task) {
		String finalDestPath = getFinalDestPath(sourceFile, destFolderPath);
		Log.d(TAG, "excrateZipFile-->finalDestPath: " + finalDestPath);
		File dest = new File(finalDestPath);
		if (dest.exists()) {
			return Constants.DeCompressResult.FailedReasonIsTargetFileExist;
		}
		ZipDecompress decompress = new ZipDecompress();
		decompress.setProgressCallback(callback);
		Constants.DeCompressResult result = decompress.decompress(sourceFile,
				psw, finalDestPath, task);
		Log.d(TAG, "解压zip文件结果：" + result);
		if (result != Constants.DeCompressResult.Success) {
			Utils.deleteFailedFile(finalDestPath);
		}
		return result;
	}

	/**
	 * Strips the last extension and appends the name to the destination folder: "/a/b.tar.zip"
	 * into "/out" gives "/out/b.tar". A name starting with a dot, such as ".zip", has lastIndexOf
	 * 0 and is kept whole.
	 */
	private static String getFinalDestPath(File sourceFile, String destFolderPath) {
		String fileNme = sourceFile.getName();
		int extendNamePosition = fileNme.lastIndexOf(".");
		String finalFileName = extendNamePosition > 0 ? fileNme.substring(0,
				extendNamePosition) : fileNme;
		String finalDestPath = destFolderPath + File.separator + finalFileName;
		return finalDestPath;
	}
	
	/**
	 * Only the extension is checked here, ignoring case; whether the file exists is left to the
	 * handler.
	 */
	public static Constants.EncryptedResult isEncrypted(String filePath){
		if (filePath.toLowerCase().endsWith(".rar")) {
			File rarFile = new File(filePath);
			return RarDecompress.isEncrypted(rarFile);
		}else if(filePath.toLowerCase().endsWith(".zip")){
			File zipFile = new File(filePath);
			return ZipDecompress.isEncrypted(zipFile);
		}else{
			return Constants.EncryptedResult.NotSupport;
		}
	}
}
