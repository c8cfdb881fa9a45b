package com.pritevik.navi.keyguard.appdownload.manager;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One group of the download center's list: a title and its downloads. The tag group only shows the
 * data-usage tag row and holds no downloads.
 */
public class DownloadGroup {
    private final String title;
    private final boolean tag;
    private final List<DownloadInfoObject> items = new ArrayList<DownloadInfoObject>();

    public DownloadGroup(String title, boolean tag) {
        this.title = title;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTag() {
        return tag;
    }

    public List<DownloadInfoObject> getItems() {
        return items;
    }

    /** Puts the most recently added download first. */
    public void prepareItems() {
        Collections.sort(items, new Comparator<DownloadInfoObject>() {
            @Override
            public int compare(DownloadInfoObject a, DownloadInfoObject b) {
                return Long.compare(b.getTimeMillis(), a.getTimeMillis());
            }
        });
    }
}
