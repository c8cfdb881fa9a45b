/*
 * Wraps a cursor and presents its rows ordered by one string column, using Chinese collation. A
 * constructor reads the column once from every row into SortEntry objects that keep the row's
 * original index, then sorts them; the second constructor sorts by the text after the last dot
 * instead. The move methods all go through moveToPosition, which maps a sorted position to the
 * original row and moves the wrapped cursor there, while mPos keeps the sorted position. Reading
 * values still goes through the wrapper to the wrapped cursor's current row.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SortCursor extends CursorWrapper {
    private static final String TAG = "FileManager_SortCursor";
    Cursor mLocalCursor;

    ArrayList<SortEntry> sortList = new ArrayList<SortEntry>();

    int mPos = 0;
    /**
     * One row's sort key plus its original row index in the wrapped cursor.
     */
    public static class SortEntry {
        public String key;
        public int order;
    }

    /**
     * A Collator for Locale.CHINA orders strings by Chinese collation rules rather than by raw
     * character codes.
     */
    private Comparator cmp = Collator.getInstance(Locale.CHINA);
    public Comparator<SortEntry> comparator = new Comparator<SortEntry>() {
        @Override
        public int compare(SortEntry object1, SortEntry object2) {
            LogUtil.d(TAG, "compare, entry1: " + object1.key + ", entry2: " + object2.key);
            // A null key on either side compares as equal to anything.
            if (object1.key != null && object2.key != null) {
                return cmp.compare(object1.key, object2.key);
            }
            return 0;
        }
    };

    public SortCursor(Cursor cursor, String mediaDataColumnName) {
        super(cursor);
        this.mLocalCursor = cursor;

        // If the column does not exist, getColumnIndexOrThrow throws and the catch leaves the list
        // empty; entries read before any other failure stay in the list.
        try {
            if (mLocalCursor != null && mLocalCursor.getCount() > 0) {
                int order = 0;
                int columnIndex = -1;
                SortEntry sortKey;
                columnIndex = cursor.getColumnIndexOrThrow(mediaDataColumnName);

                mLocalCursor.moveToFirst();
                // The walk leaves the wrapped cursor after its last row; mPos stays 0 until a
                // move.
                while (!mLocalCursor.isAfterLast()) {
                    sortKey = new SortEntry();
                    sortKey.key = cursor.getString(columnIndex);
                    sortKey.order = order++;
                    sortList.add(sortKey);
                    mLocalCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "SortCursor: exception = " + e);
        }

        // Collections.sort is stable, so equal keys keep their original row order.
        Collections.sort(sortList, comparator);
    }


    @Override
    public boolean moveToPosition(int position) {
        // A position inside the list moves the wrapped cursor to that entry's original row: if row
        // 3 has the smallest key, position 0 goes to row 3. Outside the list, mPos is set to -1 or
        // the list size and the raw position goes to the wrapped cursor unchanged.
        if (position >= 0 && position < sortList.size()) {
            mPos = position;
            int index = sortList.get(position).order;
            return mLocalCursor.moveToPosition(index);
        } else if (position < 0) {
            mPos = -1;
        }
        if (position >= sortList.size()) {
            mPos = sortList.size();
        }
        return mLocalCursor.moveToPosition(position);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        // getCount comes from the wrapped cursor, not from sortList.
        return moveToPosition(getCount()-1);
    }

    @Override
    public boolean moveToNext() {
        // Next, previous and move are relative to mPos, the sorted position, not to the wrapped
        // cursor's own row.
        return moveToPosition(mPos+1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPos-1);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPos+offset);
    }

    @Override
    public int getPosition() {
        return mPos;
    }

    /**
     * With continueCreate false nothing is read and the list stays empty, so every move passes its
     * position straight to the wrapped cursor.
     */
    public SortCursor(Cursor cursor, String columnName, boolean continueCreate) {
        super(cursor);
        this.mLocalCursor = cursor;
        try {
            if (mLocalCursor != null && mLocalCursor.getCount() > 0 && continueCreate) {
                int order = 0;
                int columnIndex = -1;
                String value = null;
                String result[] = null;
                int resultlen = 0;
                SortEntry sortKey;
                columnIndex = cursor.getColumnIndexOrThrow(columnName);

                mLocalCursor.moveToFirst();
                while (!mLocalCursor.isAfterLast()) {
                    sortKey = new SortEntry();
                    value = cursor.getString(columnIndex);
                    // Sort by the part after the last dot
                    if (value != null) {
                        result = value.split("\\.");
                        resultlen = result.length;
                        value = result[resultlen - 1];
                    }
                    sortKey.key = value;
                    sortKey.order = order++;
                    sortList.add(sortKey);
                    mLocalCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "SortCursor2: exception = " + e);
        }

        Collections.sort(sortList, comparator);
    }

    /**
     * Collects each distinct parent directory from column 1, walking the wrapped cursor in its own
     * row order, not the sorted one: "/a/b/c.txt" adds "/a/b". A failure stops the walk and
     * returns the folders found so far.
     */
    public ArrayList<String> getAllFilePath() {
        ArrayList<String> devFolder = new ArrayList<String>();
        try {
            if (mLocalCursor.moveToFirst()) {
              do {
                    String filePath = mLocalCursor.getString(1);
                    filePath = filePath.substring(0, filePath.lastIndexOf(File.separator));
                    if (!devFolder.contains(filePath)) {
                        devFolder.add(filePath);
                    }
                } while (mLocalCursor.moveToNext());
            }
    }
    catch (Exception e) {

        Log.e(TAG, "getAllFilePath: exception = " + e);

    }
        return devFolder;
}
}
