/*
 * Mutable record of one file category with how many files it holds and their combined size. It is
 * the value handed to SecretCallback.onCategoryInfoQueryComplete.
 */
package com.obtatec.filemanager.privatespace.crypt;

import com.obtatec.filemanager.FileCategoryHelper;

public class CategoryInfo { 
    private FileCategoryHelper.FileCategory category;
    private long count;
    private long size;

    public CategoryInfo() {
    }

    public FileCategoryHelper.FileCategory getCategory() {
        return category;
    }

    public long getCount() {  
        return count;
    }

    public long getSize() {
        return size;
    }

    public void setCategory(FileCategoryHelper.FileCategory category) {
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
        return "category: " + category + ", count: " + count + ", size: " + size;
    }

    /**
     * Full constructor. The no-argument one leaves category null and both totals at zero until the
     * setters fill them.
     */
    public CategoryInfo(FileCategoryHelper.FileCategory category, long count, long size) {
        super();
        this.category = category;
        this.count = count;
        this.size = size;
    }
}
