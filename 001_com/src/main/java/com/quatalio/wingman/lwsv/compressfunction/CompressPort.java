/*
 * Static entry point for archive work. compressFile builds a ZipCompress for a list of paths, and
 * deCompressFile and isEncrypted pick RAR or ZIP handling from the path's lowercase ending.
 * Extraction goes into a folder named after the archive inside the destination directory and
 * refuses to run if that folder already exists. On any non-success result that folder is handed to
 * Utils.deleteFailedFile. The callback and AsyncTask are passed straight through to the worker
 * classes.
 */
package com.quatalio.wingman.lwsv.compressfunction;

import android.os.AsyncTask;
import android.util.Log;

import com.quatalio.wingman.lwsv.compressfunction.compress.ZipCompress;
import com.quatalio.wingman.lwsv.compressfunction.decompress.RarDecompress;
import com.quatalio.wingman.lwsv.compressfunction.decompress.ZipDecompress;
import com.quatalio.wingman.lwsv.compressfunction.utils.Constants;
import com.quatalio.wingman.lwsv.compressfunction.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * 
 * 解压缩主要调用类
 * 
 * 
 */
public class CompressPort {
	private static final String TAG = "FileManager_" + CompressPort.class.getSimpleName();

	/**
	 * 压缩文件
	 * 
	 * @param sourceFilePaths 待压缩的文件路径
	 * @param zipFileName zip文件名
	 * @param destDirPath 压缩后文件存放的目录
	 * @param callback 进度回调
	 * @param task 所在的任务，取消时停止压缩
	 */
	
	public static Constants.CompressResult compressFile(List<String> sourceFilePaths,
                                              String zipFileName, String destDirPath,
                                              ProgressCallback callback,AsyncTask task) {
		// A fresh compressor per call, so progress counters are never shared between calls. The
		// four-argument compress passes a null password, so this archive is never encrypted.
		ZipCompress mCompress = new ZipCompress();
		mCompress.setProgressCallback(callback);
		Constants.CompressResult result = mCompress.compress(sourceFilePaths, zipFileName, destDirPath,task);
		Log.d(TAG, "zip压缩结果：" + result);
		return result;
	}
	
	/**
	 * 解压缩文件
	 * 
	 * @param sourceFilePath
	 *            待解压缩的文件路径
	 * @param destDirPath
	 *            解压后的文件存放路径
	 * @param password
	 *            解压的密码
	 * @param callback
	 *            进度显示接口类
	 * @param task
	 *            所在的任务
	 */
	public static Constants.DeCompressResult deCompressFile(String sourceFilePath,
			String destDirPath, String password, ProgressCallback callback,AsyncTask task) {
		File sourceFile = new File(sourceFilePath);
		// Checked first, so a missing file reports FailedReasonIsSourceFileNotExist even when its
		// extension is unsupported.
		if (!sourceFile.exists()) {
			Log.d(TAG, "要解压的文件不存在！");

			return Constants.DeCompressResult.FailedReasonIsSourceFileNotExist;
		}
		String fileName = sourceFilePath;
		// The ending is tested on the whole path in lowercase, so "/a/B.RAR" goes to the RAR
		// branch. Any other ending yields FailedReasonIsNotSupport.
		if (fileName.toLowerCase().endsWith(".rar")) {
			return excrateRarFile(sourceFile, destDirPath, password, callback,task);
		} else if (fileName.toLowerCase().endsWith(".zip")) {
			return excrateZipFile(sourceFile, destDirPath, password, callback,task);
		}
		Log.d(TAG, "文件格式不支持！");
		return Constants.DeCompressResult.FailedReasonIsNotSupport;
	}

	/**
	 * 解压缩rar格式文件
	 * 
	 * @param sourceFile
	 *            待解压缩的文件
	 * @param destDirPath
	 *            解压后的文件存放路径
	 * @param password
	 *            解压缩文件的密钥
	 * @param callback
	 *            解压缩状态回调
	 * @return 解压结果，失败时删除已解出的文件
	 */
	private static Constants.DeCompressResult excrateRarFile(File sourceFile,
			String destDirPath, String password, ProgressCallback callback,AsyncTask task) {
		String finalDestPath = getFinalDestPath(sourceFile, destDirPath);

		File destFile = new File(finalDestPath);
		// Because an existing target is refused here, the cleanup below only removes a folder that
		// was absent when the call began.
		if (destFile.exists()) {
			Log.d(TAG, "解压后的文件名存在");
			return Constants.DeCompressResult.FailedReasonIsTargetFileExist;
		}

		RarDecompress mRarDecompress = new RarDecompress();
		mRarDecompress.setProgressCallback(callback);
		Constants.DeCompressResult result = mRarDecompress.decompress(sourceFile,
				password, finalDestPath,task);
		Log.d(TAG, "解压rar文件结果：" + result);
		// Any result other than Success removes the partly extracted folder.
		if (result != Constants.DeCompressResult.Success) {
			Utils.deleteFailedFile(finalDestPath);
		}
		return result;
	}

	/**
	 * 解压缩zip格式的文件
	 * 
	 * @param sourceFile
	 *            待解压缩的文件
	 * @param destDirPath
	 *            解压后的文件存放路径
	 * @param password
	 *            解压缩文件的密钥
	 * @param callback
	 *            解压缩状态回调
	 * @return 解压结果，失败时删除已解出的文件
	 */
	private static Constants.DeCompressResult excrateZipFile(File sourceFile,
			String destDirPath, String password, ProgressCallback callback,AsyncTask task) {
		String finalDestPath = getFinalDestPath(sourceFile, destDirPath);
		
		Log.d(TAG,"excrateZipFile-->finalDestPath: " + finalDestPath);

		File destFile = new File(finalDestPath);
		// Same refusal as the RAR path, without a log line, so extraction is never merged into an
		// existing folder.
		if (destFile.exists()) {
			return Constants.DeCompressResult.FailedReasonIsTargetFileExist;
		}

		ZipDecompress mZipDecompress = new ZipDecompress();
		mZipDecompress.setProgressCallback(callback);
		Constants.DeCompressResult result = mZipDecompress.decompress(sourceFile,
				password, finalDestPath,task);
		Log.d(TAG, "解压zip文件结果：" + result);
		if (result != Constants.DeCompressResult.Success) {
			Utils.deleteFailedFile(finalDestPath);
		}
		return result;
	}

	/**
	 * 解压目标路径：目标目录下以源文件名（去掉扩展名）命名
	 */
	private static String getFinalDestPath(File sourceFile, String destDirPath) {
		// Example: "photos.backup.zip" with "/sdcard/out" gives "/sdcard/out/photos.backup". The >
		// 0 test keeps a name that only starts with a dot, such as ".zip", whole, just like a name
		// with no dot.
		String fileName = sourceFile.getName();
		String nameExceptSuffix = null;
		if (fileName.lastIndexOf(".") > 0)
			nameExceptSuffix = fileName.substring(0, fileName.lastIndexOf("."));
		else
			nameExceptSuffix = fileName;
		String finalDestPath = destDirPath + File.separator + nameExceptSuffix;
		return finalDestPath;
	}

	/**
	 * 判断压缩文件是否已加密
	 * 
	 * @param sourceFilePath 压缩文件路径
	 */
	public static Constants.EncryptedResult isEncrypted(String sourceFilePath) {
		String fileName = sourceFilePath;
		// Uses the same ending test as deCompressFile but skips the existence check. Other endings
		// report NotSupport.
		if (fileName.toLowerCase().endsWith(".rar")) {
			return RarDecompress.isEncrypted(new File(sourceFilePath));
		} else if (fileName.toLowerCase().endsWith(".zip")) {

			return ZipDecompress.isEncrypted(new File(sourceFilePath));
		}

		return Constants.EncryptedResult.NotSupport;
	}

}
