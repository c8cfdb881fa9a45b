/*
 * Plain mutable holder that pairs a file category with a count and a size. It is filled either
 * through the three-argument constructor or through the empty one plus setters,
 * SecretCallback.onCategoryInfoQueryComplete delivers it, and toString gives a one-line form for
 * logging.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper.FileCategory;

public class CategoryInfo {
    private FileCategory category;
    private long count;
    private long size;

    public CategoryInfo() {
    }

    public CategoryInfo(FileCategory category, long count, long size) {
        this.category = category;
        this.count = count;
        this.size = size;
    }

    public FileCategory getCategory() {
        return category;
    }

    public long getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public void setCategory(FileCategory category) {
        this.category = category;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // The category is joined by string conversion, so a null category prints as "null" rather
        // than throwing.
        return "category: " + category + ", count: " + count + ", size: " + size;
    }
}
