/*
 * Copies a file from a given path into the app's private file store under a given name, the store
 * that ConfigManager.getConfiguration opens with openFileInput.
 */
package com.quatalio.app.android.timelyInfo.config;

import android.content.Context;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	
	private static final String TAG = "FileManager_config_FileUtil";
	
	public static boolean writeToSystemFile(String filename, String apkPath){
		FileInputStream in = null;
		FileOutputStream out = null;
		Context context =AmigoFileManagerApp.getInstance();
		try {
			File file = new File(apkPath);
			in = new FileInputStream(file);
			// MODE_PRIVATE replaces any existing file of that name instead of appending.
			out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			int len=0;
			byte[] buffer=new byte[4*1024];
			// read returns -1 at end of stream, which ends the loop; each chunk of up to 4 KB is
			// written as it is read.
			while((len=in.read(buffer))>=0){
				out.write(buffer, 0, len);
			}
			// true comes only after the whole source was copied; any exception falls through to
			// false, and both streams are closed either way.
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(in !=null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return false;
	}

}
