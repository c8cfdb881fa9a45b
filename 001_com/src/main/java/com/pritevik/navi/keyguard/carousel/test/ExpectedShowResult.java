/*
 * Lists per-wallpaper show counts. The same type holds the counts a test expects and also the
 * counts a simulation tallies from zero, and the two lists are matched by index.
 */
package com.pritevik.navi.keyguard.carousel.test;

import java.util.LinkedList;
import java.util.List;

public class ExpectedShowResult {
    private List<ShowRecord> showRecords = new LinkedList<ShowRecord>();

    /**
     * Copies into its own list, so later changes to the argument list do not reach it.
     */
    public void setShowRecords(List<ShowRecord> results) {
        showRecords.clear();
        showRecords.addAll(results);
    }

    public List<ShowRecord> getShowRecords() {
        return showRecords;
    }

    public static class ShowRecord {
        public long wallpaperId;
        public int showCount;
    }

    public void setExpectShow(int expectShow) {
        // The expected show count is not kept.
    }
}
