/*
 * Keeps one comparator per sort method in a map and hands back the one for the current choice,
 * which starts as name. Callers switch the choice with setSortType or setSortMethod and then call
 * getComparator again, since a comparator already returned does not follow later changes.
 */
package com.tt.wingman.lwsv.apk.util;

import com.tt.wingman.lwsv.apk.vo.AppInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class AppSortHelper {
    public enum SortMethod {
        name, size, date
    }

    private HashMap<SortMethod, Comparator> mComparatorList = new HashMap<SortMethod, Comparator>();
    private SortMethod mSort;

    public AppSortHelper() {
        mSort = SortMethod.name;
        mComparatorList.put(SortMethod.name, cmpName);
        mComparatorList.put(SortMethod.size, cmpSize);
        mComparatorList.put(SortMethod.date, cmpDate);
    }

    public Comparator getComparator() {
        return mComparatorList.get(mSort);
    }

    /**
     * 0 picks name, 1 picks size and 2 picks date; any other value leaves the current method
     * unchanged.
     */
    public void setSortType(int type) {
        switch (type) {
            case 0:
                mSort = SortMethod.name;
                break;
            case 1:
                mSort = SortMethod.size;
                break;
            case 2:
                mSort = SortMethod.date;
                break;
        }
    }

    public void setSortMethod(SortMethod s) {
        mSort = s;
    }

    public SortMethod getSortMethod() {
        return mSort;
    }

    private abstract class FileComparator implements Comparator<AppInfo> {

        @Override
        public int compare(AppInfo object1, AppInfo object2) {

            return doCompare(object1, object2);
        }

        protected abstract int doCompare(AppInfo object1, AppInfo object2);
    }

    /**
     * Orders labels with a Chinese-locale Collator, which is created anew on every comparison.
     */
    private Comparator cmpName = new FileComparator() {
        @Override
        protected int doCompare(AppInfo object1, AppInfo object2) {
            Collator comparator = Collator.getInstance(Locale.CHINA);
            return comparator.compare(object1.getLabel(),
                    object2.getLabel());
        }
    };

    /**
     * Reduces a long difference to -1, 0 or 1, since casting it to int could drop the sign: a
     * difference of 4294967296 would cast to 0.
     */
    private int longToCompareInt(long result) {
        return result > 0 ? 1 : (result < 0 ? -1 : 0);
    }

    private Comparator cmpSize = new FileComparator() {
        @Override
        protected int doCompare(AppInfo object1, AppInfo object2) {

            long info1 = 0;
            long info2 = 0;

            // Total footprint is cache plus code plus data size, sorted smallest first.
            info1 = object1.getCacheSize() + object1.getCodeSize() + object1.getDataSize();
            info2 = object2.getCacheSize() + object2.getCodeSize() + object2.getDataSize();
            long result = info1 - info2;

            return longToCompareInt(result);
        }
    };

    private Comparator cmpDate = new FileComparator() {
        @Override
        protected int doCompare(AppInfo object1, AppInfo object2) {
            long info1 = 0;
            long info2 = 0;
            // Newer first install times sort ahead: with object1 at 2000 and object2 at 1000,
            // info2 - info1 is -1000, so object1 comes first.
            info1 = object1.getFirstInstallTime();
            info2 = object2.getFirstInstallTime();
            // 按照时间降序排列
            long result = info2 - info1;

            return longToCompareInt(result);
        }
    };
}
