/*
 * Pairs an int type with a CategoryItem reference and a FileInfo reference, so that one list can
 * hold rows of either kind. Nothing here ties a type value to which reference is set.
 */
package com.quatalio.app.android.timelyInfo.domain;

import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;

public class VideoCategoryItem {
    private int type;
    private CategoryItem cItem;
    private FileInfo fInfo;

    public VideoCategoryItem() {
    }

    public int getType() {
        return type;
    }

    public CategoryItem getcItem() {
        return cItem;
    }

    public FileInfo getfInfo() {
        return fInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setcItem(CategoryItem cItem) {
        this.cItem = cItem;
    }

    public void setfInfo(FileInfo fInfo) {
        this.fInfo = fInfo;
    }

    /**
     * Full constructor. The no-argument constructor instead leaves type at 0 and both references
     * null until the setters run.
     */
    public VideoCategoryItem(int type, CategoryItem cItem, FileInfo fInfo) {

        this.type = type;
        this.cItem = cItem;
        this.fInfo = fInfo;
    }
}
