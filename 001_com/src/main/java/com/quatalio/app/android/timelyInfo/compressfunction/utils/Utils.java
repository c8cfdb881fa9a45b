/*
 * Static file helpers that remove a file or directory tree after a failed operation, build a file
 * from a backslash-separated name while creating the folders along it, and split comma-separated
 * text. The String overload of deleteFailedFile checks existence, then hands off to the recursive
 * File overload.
 */
package com.quatalio.app.android.timelyInfo.compressfunction.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Utils {

    private final static String TAG = "FileManager_Utils";
    
		/**
		 * Returns true when nothing exists at destPath, so an already absent target counts as
		 * deleted.
		 */
		public static boolean deleteFailedFile(String destPath) {
			Log.d(TAG, "deleteFailedFile--> destPath=" + destPath);
			File currentFile = new File(destPath);

			if (!currentFile.exists()) {
				Log.d(TAG, "deleteFailedFile--> not exists");
				return true;
			}

			return deleteFailedFile(currentFile);
		}
    
    public static File makeFile(String parent,String fileName){
        File file = null;
        // The regex matches one literal backslash, so a name holding two backslashes splits into
        // three parts.
        String [] temp = fileName.split("\\\\");
        int tempSize = temp.length;
        // A name with no backslash yields only a File object; nothing is created on disk in this
        // branch.
        if(tempSize == 1) {
            file= new File(parent,fileName);
        }
        
        else if (tempSize > 1) {
            boolean isMkdirSuccess = false;
            StringBuffer sBuffer = new StringBuffer();
            // Each pass extends the path by one folder and creates it, so parts [a, b, c.txt] make
            // parent/a, then parent/a/b; isMkdirSuccess keeps only the last mkdir result, which is
            // false when that folder already existed.
            for(int index = 0; index < temp.length-1; index++){
                sBuffer.append(File.separator + temp[index]);
                file = new File(parent,sBuffer.toString());
                isMkdirSuccess = file.mkdir();
            }
            Log.d(TAG, "isMkdirSuccess: " + isMkdirSuccess);
            file = new File(parent,sBuffer.append(File.separator + temp[temp.length-1]).toString());
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

   public static String[] splitStringBycomma(String source) {
       Log.d(TAG, "splitStringBycomma-source:"
               + source);
       return source.split(",");
   }
   
   public static ArrayList<String> splitStringBycommaReturnList(String source) {
       ArrayList<String> list = new ArrayList<String>();
       String[] strings = splitStringBycomma(source);
       for (String string : strings) {
           Log.d(TAG, "splitStringBycommaReturnList: " + string);
           list.add(string);
       }
       return list;
   }
   
   /**
    * Deletes depth-first because File.delete fails on a non-empty directory; the first child that
    * cannot be deleted stops the walk and returns false, leaving the remaining entries in place.
    */
   public static boolean deleteFailedFile(File dir) {
       if (dir.isDirectory()) {
           String[] children = dir.list();
           if (children != null){
               for (String child : children) {
                   boolean success = deleteFailedFile(new File(dir, child));
                   if (!success) {
                       Log.e(TAG, "deleteFailedFile-->删除失败！");
                       return false;
                   }
               }
           }
       }
       return dir.delete();
   }
}
