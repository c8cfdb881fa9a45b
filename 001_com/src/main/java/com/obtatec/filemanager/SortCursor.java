/*
 * Presents a cursor's rows in sorted order without copying them. Each constructor reads one column
 * from every row into a SortEntry holding the key and the original row index. It then sorts those
 * entries with a collator for the Chinese locale; null keys go last, and equal keys keep their
 * original order because Collections.sort is stable. The move methods track a logical position in
 * mPos and move the wrapped cursor to the matching original row, so column reads see rows in
 * sorted order.
 */
package com.obtatec.filemanager;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import com.obtatec.filemanager.utils.LogUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 *  This class is used to sort the input Cursor by a column
 *  named by the key,the sortList record the original order
 *  and new order.
 */
public class SortCursor extends CursorWrapper {
    private static final String TAG = "FileManager_SortCursor";
    Cursor mLocalCursor;
    /**
     * One entry per row read from the wrapped cursor, in sorted order after construction; entry
     * i's order is the real row for logical position i.
     */
    ArrayList<SortEntry> sortList = new ArrayList<SortEntry>();
    /**
     * Logical position: -1 before the first row and sortList.size() after the last.
     */
    int mPos = -1;

    /**
     * The collator orders text by the Chinese locale's rules rather than by raw UTF-16 code units.
     */
    private Comparator cmp = Collator.getInstance(Locale.CHINA);

    public SortCursor(Cursor cursor, String key) {
        super(cursor);
        int order;
        mLocalCursor = cursor;
        if (mLocalCursor != null) {
            try {
                if (mLocalCursor.getCount() > 0) {
                    int columnIndex = mLocalCursor.getColumnIndexOrThrow(key);
                    mLocalCursor.moveToFirst();
                    for (order = 0; !mLocalCursor.isAfterLast(); order++) {
                        SortEntry mSortEntry = new SortEntry();
                        mSortEntry.key = cursor.getString(columnIndex);
                        mSortEntry.order = order;
                        sortList.add(mSortEntry);
                        mLocalCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // If reading fails partway, the entries read so far are still sorted and used.
                Log.e(TAG, "SortCursor: exception = " + e);
            }
        }
        Collections.sort(sortList, comparator);
    }
    
    /**
     * @param cursor the input need to sort
     * @param key    the column name
     * @param isSingle
     *   when true, the entries are sorted by the text after the last dot
     *   of the column value; otherwise nothing is sorted.
     */
    public SortCursor(Cursor cursor, String key,boolean isSingle) {
        super(cursor);
        int order;
        mLocalCursor = cursor;
        if (mLocalCursor != null) {
            try {
                // When isSingle is false, sortList stays empty. Every move then falls through to
                // the raw position, so the rows keep their original order.
                if (mLocalCursor.getCount() > 0 && isSingle) {
                    int columnIndex = mLocalCursor.getColumnIndexOrThrow(key);
                    mLocalCursor.moveToFirst();
                    for (order = 0; !mLocalCursor.isAfterLast(); order++) {
                        SortEntry mSortEntry = new SortEntry();
                        String type = cursor.getString(columnIndex);
                        if (type != null) {
                            // Keeps the text after the last dot: "a.tar.gz" gives "gz", and a name
                            // without a dot such as "README" is kept whole.
                            String [] splitType = type.split("\\.");
                            type = splitType[splitType.length - 1];
                        }
                        mSortEntry.key = type;
                        mSortEntry.order = order;
                        sortList.add(mSortEntry);
                        mLocalCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "SortCursor2: exception = " + e);
            }
        }
        Collections.sort(sortList, comparator);
    }

    /**
     * Collects the distinct parent directories of the paths in column 1, in first-seen order;
     * "/sdcard/Music/a.mp3" gives "/sdcard/Music". It walks the wrapped cursor directly, so it
     * ignores the sorted order and leaves mPos unchanged. A null path, or one without a separator,
     * throws and ends the walk early with the directories found so far.
     */
    public ArrayList<String> getAllFilePath() {
        ArrayList<String> pathList = new ArrayList<String>();
        try {
            if (mLocalCursor.moveToFirst()) {
                do {
                    String path = mLocalCursor.getString(1);
                    path = path.substring(0, path.lastIndexOf(File.separator));
                    if (!pathList.contains(path)) {
                        pathList.add(path);
                    }
                } while (mLocalCursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllFilePath: exception = " + e);
        }
        return pathList;
    }

    @Override
    public int getPosition() {
        return mPos;
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPos + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPos + 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        // In range: after sorting keys "b","a","c" from rows 0,1,2, position 0 holds order 1, so
        // the wrapped cursor moves to row 1.
        if (position >= 0 && position < sortList.size()) {
            mPos = position;
            int realPos = sortList.get(position).order;
            return mLocalCursor.moveToPosition(realPos);
        } else {
            // Out of range: mPos is clamped to before-first or after-last, so move, moveToNext and
            // moveToPrevious continue from that edge; the raw position is passed through
            // unchanged.
            if (position < 0) {
                mPos = -1;
            }
            if (position >= sortList.size()) {
                mPos = sortList.size();
            }
            return mLocalCursor.moveToPosition(position);
        }
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPos - 1);
    }

    /** SortEntry is used to record the order*/
    public static class SortEntry {
        public String key;
        public int  order;
    }

    public Comparator<SortEntry> comparator = new Comparator<SortEntry>() {
        @Override
        public int compare(SortEntry entry1, SortEntry entry2) {
            LogUtil.d(TAG,"compare, entry1: " + entry1.key + ", entry2: " + entry2.key);
            // A null key sorts after every other key, and two null keys are equal.
            if (entry1.key == null || entry2.key == null) {
                // Example: comparing null with "x" gives 1, and "x" with null gives -1.
                return entry1.key == null ? (entry2.key == null ? 0 : 1) : -1;
            }

            return cmp.compare(entry1.key, entry2.key);
        }
    };
}
