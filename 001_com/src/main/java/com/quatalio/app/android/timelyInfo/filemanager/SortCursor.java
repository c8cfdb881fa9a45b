/*
 * Wraps a cursor and presents its rows in sorted order without copying row data. Each constructor
 * reads the key column once, recording each row's key and original index as a SortEntry, then
 * sorts the entries with a Collator for Locale.CHINA, with null keys placed last. All move methods
 * go through moveToPosition, which maps a sorted position to the original row index and moves the
 * wrapped cursor there, while mPos holds the sorted position.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A sort cursor is used to set the displaying order of the files/folders by
 * extension or file name.
 */
public class SortCursor extends CursorWrapper {
	private static final String TAG = "FileManager_SortCursor";
    Cursor   mLocalCursor;
    /**
     * Sorted position returned by getPosition; it starts at 0, not -1.
     */
    int      mPos = 0;
    ArrayList<SortEntry> sortList = new ArrayList<SortEntry>();
    private Comparator cmp =Collator.getInstance(java.util.Locale.CHINA);
    
    public Comparator<SortEntry> comparator = new Comparator<SortEntry>(){

        @Override
        public int compare(SortEntry arg0, SortEntry arg1) {

			// Logs both keys on every comparison made during the sort.
			LogUtil.d(TAG, "compare, entry1: "+arg0.key+", entry2: "+arg1.key);
            // Null keys sort after all other keys and compare equal to each other.
            // Collections.sort is stable, so equal keys keep their cursor order.
            if (null != arg0.key && null != arg1.key) {
	            return cmp.compare(arg0.key, arg1.key);
            } else if (null != arg0.key) {
	            return -1;
            } else if (null != arg1.key) {
	            return 1;
            } else{
	            return 0;
            }
        }
    };

    /**
     * key is the sort value and order is the row's index in the wrapped cursor.
     */
    public static class SortEntry {
        public String key;

        public int order;
    }

    public SortCursor(Cursor localCursor, String columnName) {
        super(localCursor);
        mLocalCursor = localCursor;
        if (mLocalCursor != null) {
            try {
                // Row i gets order i; for example names b, a, c give (b,0), (a,1), (c,2), which
                // sort to (a,1), (b,0), (c,2), so sorted position 0 maps to row 1.
                if (localCursor.getCount() > 0) {
                    int keyIndex = localCursor.getColumnIndexOrThrow(columnName);
                    mLocalCursor.moveToFirst();
                    int i = 0;
                    while (mLocalCursor.isAfterLast() == false) {
                        SortEntry sortElement = new SortEntry();
                        sortElement.key = localCursor.getString(keyIndex);
                        sortElement.order = i++;
                        sortList.add(sortElement);
                        mLocalCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // A failure is only logged; a missing column throws before any entry is added,
                // leaving sortList empty, and then every move falls through to the wrapped
                // cursor's own positions.
                Log.e(TAG, "SortCursor: exception = " + e);
            }
        }
        // Runs even for a null or empty cursor, on an empty list.
        Collections.sort(sortList, comparator);
    }

    public SortCursor(Cursor localCursor, String columnName, boolean ext) {
        super(localCursor);
        mLocalCursor = localCursor;
        if (mLocalCursor != null) {
            try {
                if (localCursor.getCount() > 0) {
                    // With ext false no entries are built, so moves fall through to the wrapped
                    // cursor's own order.
                    if (ext) {
                        int keyIndex = localCursor.getColumnIndexOrThrow(columnName);
                        mLocalCursor.moveToFirst();
                        int i = 0;
                        while (mLocalCursor.isAfterLast() == false) {
                            SortEntry sortElement = new SortEntry();
                            // Try to get file extension to sort file
                            String value = localCursor.getString(keyIndex);
                            String ext1 = null;
                            if (value != null) {
                                // The key is the text after the last dot; for example
                                // report.final.pdf gives pdf, and a name with no dot gives the
                                // whole name.
                                String s[] = value.split("\\.");
                                ext1 = s[s.length - 1];
                            }

                            sortElement.key = ext1;

                            sortElement.order = i++;
                            sortList.add(sortElement);
                            mLocalCursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "SortCursor2: exception = " + e);
            }
        }
        Collections.sort(sortList, comparator);
    }
    
    /**
     * Walks the wrapped cursor directly in its original order, reading column 1 as a path and
     * collecting each distinct parent directory in first-seen order; /a/b/x.txt gives /a/b. A
     * value without a separator throws, which ends the walk with the directories gathered so far.
     */
    public ArrayList<String> getAllFilePath(){
    	ArrayList<String> pathList = new ArrayList<String>();    
    	try {							
			if (mLocalCursor.moveToFirst()) {
	            do {
	                String filePath = mLocalCursor.getString(1);									                   
	                String path = filePath.substring(0, filePath.lastIndexOf(File.separator));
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
		// Offsets are applied to the sorted position, not to the wrapped cursor's row.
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
		// In range, mPos becomes the given position and the wrapped cursor moves to that entry's
		// original row.
		if (position >= 0 && position < sortList.size()) {
			mPos = position;
			int pos = sortList.get(position).order;
			return mLocalCursor.moveToPosition(pos);
		} else {
			// Out of range, mPos is clamped to -1 or the list size, and the raw position is passed
			// to the wrapped cursor, whose result is returned.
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
}
