/*
 * Supplies the Comparator for the current sort order of FileInfo lists: name, size, date or type.
 * Each comparator first places folders and files apart according to mFileFirst, and it compares by
 * the chosen key only between two items of the same kind. getComparator returns the entry for the
 * method last set with setSortMethog. The comparators read mFileFirst on every compare, so a later
 * setFileFirst also affects comparators obtained earlier.
 */
package com.obtatec.filemanager;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class FileSortHelper {
    public enum SortMethod {
        name,
        size,
        date,
        type
    }
    
    private SortMethod mSort;
    private boolean mFileFirst;
    private HashMap<SortMethod, Comparator> mComparatorList;
    
    private Comparator cmpName = new FileComparator() {
        @Override public int doCompare(FileInfo object1, FileInfo object2) {
            // Names are compared with Chinese-locale collation rather than by raw character codes.
            return Collator.getInstance(Locale.CHINA).compare(object1.fileName, object2.fileName);
        }
    };
    
    private Comparator cmpSize = new FileComparator() {
        @Override public int doCompare(FileInfo object1, FileInfo object2) {
            // The long difference is reduced to -1, 0 or 1 rather than cast, so sizes far apart
            // cannot overflow int. The smaller file comes first.
            return longToCompareInt(object1.fileSize - object2.fileSize);
        }
    };
    
    private Comparator cmpDate = new FileComparator() {
        @Override public int doCompare(FileInfo object1, FileInfo object2) {
            // The operands are reversed, so newer items come first: dates 200 and 100 give -1 for
            // the item dated 200.
            return longToCompareInt(object2.modifiedDate - object1.modifiedDate);
        }
    };
    
    private Comparator cmpType = new FileComparator() {
        @Override public int doCompare(FileInfo object1, FileInfo object2) {
            // Sorts by extension ignoring case, and breaks ties by base name; for example, a.txt
            // and B.jpg put B.jpg first because jpg sorts before txt.
            int result = Util.getExtFromFilename(object1.fileName)
                    .compareToIgnoreCase(Util.getExtFromFilename(object2.fileName));
            if (result != 0) return result;
            return Util.getNameFromFilename(object1.fileName).
                    compareToIgnoreCase(Util.getNameFromFilename(object2.fileName));
        }
    };
    
    
    public FileSortHelper() {
        mComparatorList = new HashMap<SortMethod, Comparator>();
        mSort = SortMethod.name;
        // Sorting starts by name, and every SortMethod value has a comparator in the map.
        mComparatorList.put(mSort, cmpName);
        mComparatorList.put(SortMethod.size, cmpSize);
        mComparatorList.put(SortMethod.date, cmpDate);
        mComparatorList.put(SortMethod.type, cmpType);
    }
    
    public Comparator getComparator() {
        return mComparatorList.get(mSort);
    }
    
    public SortMethod getSortMethod() {
        return mSort;
    }
    
    public void setFileFirst(boolean enable) {
        mFileFirst = enable;
    }
    
    public void setSortMethog(SortMethod sort) {
        mSort = sort;
    }
    
    /**
     * Returns the sign of a long as an int.
     */
    private int longToCompareInt(long result) {
        return result > 0 ? 1 : result < 0 ? -1 : 0;
    }
    
    private abstract class FileComparator implements Comparator<FileInfo> {
        public int compare(FileInfo object1, FileInfo object2) {
            // For a directory against a file, mFileFirst true returns 1 for the directory, placing
            // it after the file; when mFileFirst is false, directories come first.
            if (object1.isDir == object2.isDir) {
                return doCompare(object1, object2);
            } else if (mFileFirst) {
                return object1.isDir ? 1 : -1;
            } else {
                return object1.isDir ? -1 : 1;
            }
        }
        protected abstract int doCompare(FileInfo object1, FileInfo object2);
    }
}
