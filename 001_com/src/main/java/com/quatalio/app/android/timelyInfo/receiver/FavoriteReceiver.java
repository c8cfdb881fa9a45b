/*
 * On any broadcast, reloads the favourites from the favourites database on a new thread and stores
 * them in the shared category cache under "favorite_db_data". Each row contributes the string in
 * its third column, index 2. The query runs off onReceive because onReceive runs on the main
 * thread.
 */
package com.quatalio.app.android.timelyInfo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.filemanager.FavoriteDatabaseHelper;
import com.quatalio.app.android.timelyInfo.utils.CategoryCache;

import java.util.ArrayList;

public class FavoriteReceiver extends BroadcastReceiver {
    private static final String TAG = "FileManager_FavoriteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive:" + intent.getAction());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locks on this receiver instance, so runs started from the same instance do not
                // overlap; each run builds a new list from scratch.
                synchronized (FavoriteReceiver.this) {
                    Cursor cursor = null;
                    FavoriteDatabaseHelper favoriteDatabaseHelper =
                            new FavoriteDatabaseHelper(AmigoFileManagerApp.getInstance(), null);
                    ArrayList<String> favoriteList = new ArrayList<String>();
                    try {
                        cursor = favoriteDatabaseHelper.query();
                        // On a null cursor or a query exception, the list stays empty or partly
                        // filled, and that list is still cached below.
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                favoriteList.add(cursor.getString(2));
                            }
                        } else {
                            Log.e(TAG, "cursor == null.");
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "exception.", e);
                    }finally {
                        if(cursor != null){
                            cursor.close();
                        }
                        favoriteDatabaseHelper.close();
                    }
                    Log.d(TAG, "favoriteList.size():" + favoriteList.size());
                    // Replaces the cache entry with the new list, storing an empty list too.
                    CategoryCache.getInstance().putInfo("favorite_db_data", favoriteList);

                }
            }
        }).start();

    }
}
