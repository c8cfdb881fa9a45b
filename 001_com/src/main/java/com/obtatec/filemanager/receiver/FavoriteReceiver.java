/*
 * On any broadcast, reloads the favorites table on a new thread and stores the list in
 * CategoryCache under "favorite_db_data". The action is only logged, so every action triggers the
 * same reload.
 */
package com.obtatec.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.FavoriteDatabaseHelper;
import com.obtatec.filemanager.utils.CategoryCache;

import java.util.ArrayList;

public class FavoriteReceiver extends BroadcastReceiver {
    private static final String TAG = "FileManager_FavoriteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive:" + intent.getAction());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locks on this receiver instance, so only reloads started from the same instance
                // run one at a time. A failed query still stores whatever rows were read, possibly
                // an empty list.
                synchronized (FavoriteReceiver.this) {
                    Cursor cursor = null;
                    FavoriteDatabaseHelper favoriteDatabaseHelper = new FavoriteDatabaseHelper(
                            AmigoFileManagerApp.getInstance(), null);
                    ArrayList<String> favoriteList = new ArrayList<String>();
                    try {
                        cursor = favoriteDatabaseHelper.query();
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                // Collects column index 2 of each row; the column order comes from
                                // FavoriteDatabaseHelper.query.
                                favoriteList.add(cursor.getString(2));
                            }
                        } else {
                            Log.e(TAG, "cursor == null.");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "exception.", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // The helper is closed in finally, so the database is released even after
                        // an exception.
                        favoriteDatabaseHelper.close();
                    }
                    Log.d(TAG, "favoriteList.size():" + favoriteList.size());
                    CategoryCache.getInstance().putInfo("favorite_db_data",
                            favoriteList);
                }
            }
        }).start();
    }

}
