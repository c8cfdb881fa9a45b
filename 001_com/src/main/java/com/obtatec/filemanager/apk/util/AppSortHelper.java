/*
 * Keeps one comparator for each SortMethod in a map and hands out the one for the current choice.
 * The choice starts at name and changes through setSortMethod or setSortType. A comparator fetched
 * before a change keeps its old order, so getComparator has to be called again after the method
 * changes.
 */
package com.obtatec.filemanager.apk.util;

import com.obtatec.filemanager.apk.vo.AppInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class AppSortHelper {

    private HashMap<SortMethod,Comparator> mComparatorList;
    private Comparator cmpName;
    private Comparator cmpSize;
    private Comparator cmpDate;
    
    private SortMethod mSort;



    public enum SortMethod {
        name,
        size,
        date,
    }
    
    public AppSortHelper() {
        mComparatorList = new HashMap<AppSortHelper.SortMethod, Comparator>();
        cmpName = new FileComparator() {
            @Override
            public int doCompare(AppInfo lhs, AppInfo rhs) {
                // Compares labels with a Collator for the Chinese locale, which is fetched anew on
                // every comparison.
                return Collator.getInstance(Locale.CHINA).compare(
                        lhs.getLabel(), rhs.getLabel());
            }
        };
        cmpSize = new FileComparator() {
            @Override
            public int doCompare(AppInfo lhs, AppInfo rhs) {
                // Uses the sum of cache, code and data sizes, so the smallest total comes first.
                long lSize = lhs.getCacheSize()+lhs.getCodeSize()+lhs.getDataSize();
                long rSize = rhs.getCacheSize()+rhs.getCodeSize()+rhs.getDataSize();
                return longToCompareInt(lSize - rSize);
            }
        };
        cmpDate = new FileComparator() {
            @Override
            public int doCompare(AppInfo lhs, AppInfo rhs) {
                // Subtracts left from right, so the latest first-install time sorts first.
                return longToCompareInt(rhs.getFirstInstallTime()
                        - lhs.getFirstInstallTime());
            }
        };
        
        
        // 设置默认排列顺序
        mSort = SortMethod.name;
        mComparatorList.put(mSort, cmpName);
        mComparatorList.put(SortMethod.size, cmpSize);
        mComparatorList.put(SortMethod.date, cmpDate);
    }
    
    public Comparator getComparator() {
        return mComparatorList.get(mSort);
    }
    
    public SortMethod getSortMethod() {
        return mSort;
    }

    public void setSortMethod(SortMethod sortMethod) {
        mSort = sortMethod;
    }
    
    /**
     * 0, 1 and 2 select name, size and date; any other number leaves the current method unchanged.
     */
    public void setSortType(int sortType) {

        switch (sortType) {
        case 0:
            mSort = SortMethod.name;
            break;
        case 1:
            mSort = SortMethod.size;
            break;
        case 2:
            mSort = SortMethod.date;
            break;
        default:
            break;
        }
    }

    private abstract class FileComparator implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return doCompare(lhs, rhs);
        }
        protected abstract int doCompare(AppInfo lhs, AppInfo rhs);
    };

  
    /**
     * Reduces a long difference to -1, 0 or 1 so it is never cut down to an int. Casting a gap of
     * 4294967296 to int would give 0 and wrongly report a tie.
     */
    private int longToCompareInt (long gap) {
        return gap > 0 ? 1 : gap < 0 ? -1 : 0;
    }

    
}
