/*
 * Deletes file trees, creates files named by archive-style entry names that use backslash
 * separators, and splits comma-separated strings. deleteFailedFile(String) returns true at once
 * for a missing path, otherwise it hands the File to the overload, which empties directories
 * depth-first before deleting the entry itself. makeFile first rejects names that contain a ".."
 * segment, then builds the file under parentPath.
 */
package com.obtatec.filemanager.compressfunction.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Utils {

	private static final String TAG = "FileManager_Utils";

	/**
	 * 删除路径
	 * 
	 * @param destPath
	 * @return
	 */
	public static boolean deleteFailedFile(String destPath) {
		Log.d(TAG, "deleteFailedFile--> destPath=" + destPath);
		File destFile = new File(destPath);
		if (!destFile.exists()) {
			Log.d(TAG, "deleteFailedFile--> not exists");
			return true;
		}
		return deleteFailedFile(destFile);
	}

	/**
	 * 删除路径
	 * 
	 * @param file
	 * @return
	 */
	public static boolean deleteFailedFile(File file) {
		// Children are removed first because File.delete fails on a non-empty directory.
		if (file.isDirectory()) {
			String[] filePathlist = file.list();
			if (filePathlist != null) {
				for (String filePath : filePathlist) {
					boolean deleteSuccess = deleteFailedFile(new File(file, filePath));
					if (!deleteSuccess) {
						Log.e(TAG, "deleteFailedFile-->删除失败！");
						// The first failed child aborts the walk, so siblings not yet visited and
						// the parent itself stay on disk.
						return false;
					}
				}
			}
		}
		return file.delete();
	}
	
	/**
	 * 创建对应文件路径的文件
	 * @param parentPath
	 * @param name
	 * @return
	 */
	public static File makeFile(String parentPath,String name) {
		boolean isMkdirSuccess = false;
		File returnFile = null;
		File destFile = null;
		// Checked on both slash kinds, so "a/../b" and "a\..\b" both make the method return null.
		if (hasParentSegment(name)) {
			Log.e(TAG, "makeFile--> invalid entry name: " + name);
			return returnFile;
		}
		// Only backslashes split the name; for "a\b\c.txt" seqLen is 3, creating parentPath/a and
		// parentPath/a/b, then the empty file parentPath/a/b/c.txt. With no backslash only a File
		// object is returned and nothing is created on disk.
		String[] destFileSeqArr = name.split("\\\\");
		int seqLen = destFileSeqArr.length;
		
		if(seqLen == 1) {
			destFile = new File(parentPath, name);
			returnFile = destFile;
		}else if (seqLen > 1) {
			StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < destFileSeqArr.length - 1; i++) {
				sb.append(File.separator + destFileSeqArr[i]);
				destFile = new File(parentPath, sb.toString());
				// mkdir returns false for an existing directory, and only the deepest level's
				// result reaches the log.
				isMkdirSuccess = destFile.mkdir();
			}
			Log.d(TAG, "isMkdirSuccess: " + isMkdirSuccess);
			
			//创建文件
			sb.append(File.separator + destFileSeqArr[destFileSeqArr.length - 1]);
			destFile = new File(parentPath, sb.toString());
			
			try {
				// A failed create is only printed, so the returned File may not exist.
				destFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			returnFile = destFile;
		}
		return returnFile;
	}
	
	private static boolean hasParentSegment(String name) {
		for (String segment : name.split("[\\\\/]")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Function split string by ","
	 *
	 **/
	public static String[] splitStringBycomma(String source) {
		Log.d(TAG, "splitStringBycomma-source:" + source);
		// String.split drops trailing empty pieces: "a,,b," gives "a", "", "b".
		return source.split(",");
	}
	
	/**
	 * Function split string by "," then
	 * return as list.
	 *
	 **/
	public static ArrayList<String> splitStringBycommaReturnList(String source) {
		ArrayList<String> list = new ArrayList<String>();
		String[] destArr = splitStringBycomma(source);
		for (String s : destArr) {
			Log.d(TAG, "splitStringBycommaReturnList: " + s);
			list.add(s);
		}
		return list;
	}
	
}
