/*
 * On any broadcast, reads every row of the favorites database on a new thread and stores the file
 * paths it finds in CategoryCache under "favorite_db_data". The cursor and the database helper are
 * closed in a finally block. The list is cached even when the cursor is null or the query throws,
 * so readers may then get an empty or partial list.
 */
package com.xiaomi.wingman.lwsv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.CategoryCache;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.filemanager.FavoriteDatabaseHelper;

import java.util.ArrayList;

public class FavoriteReceiver extends BroadcastReceiver {
    
    private static final String TAG = "FileManager_FavoriteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d(TAG, "onReceive:"+intent.getAction());
    	
    	 // onReceive runs on the main thread, so the database query is moved to a separate thread.
    	 new Thread(new Runnable() {
    		 
			@Override
			public void run() {
				 // The lock is this receiver instance, so it serializes only the threads started
				 // by the same receiver object.
				 synchronized (FavoriteReceiver.this) { 
			         
			         FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(AmigoFileManagerApp.getInstance(),null);
	                 ArrayList<String> favoriteList = new ArrayList<String>();
	                 Cursor cursor = null;
	         	 	 try 
	         	     { 
	         		     cursor = dbHelper.query();
	         		     if(cursor !=null)
		                 {                                             
	           	       
		                        while(cursor.moveToNext())
		                        {
		                        	// Column index 2 of each row is taken as the favorite's file
		                        	// path.
		                        	String filePath =  cursor.getString(2);
		                        	favoriteList.add(filePath);			 
		        
		                        }
		                        
		                 }else
		                 {
			                        Log.e(TAG, "cursor == null.");
		                 }
			         	      
			         	}catch (Exception e) 
			         	{	 	
			         		Log.e(TAG, "exception.",e);
			            } finally 
			            {
			            	
			            	if (null != cursor) {
			            		cursor.close();
			            	}
			            	dbHelper.close();
	                    }
	         	     
	         	 
	         	 	Log.d(TAG, "favoriteList.size():"+favoriteList.size());
                  
                    // The list is stored here whatever happened in the try block above, possibly
                    // empty.
                    CategoryCache.getInstance().putInfo("favorite_db_data", favoriteList);
			 }				 
				 
			}
		}).start();
		 	
    	
		
	 				
    }
    
  

}
