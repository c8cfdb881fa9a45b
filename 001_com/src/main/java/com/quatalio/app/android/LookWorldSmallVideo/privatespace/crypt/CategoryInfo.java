/*
 * Plain mutable holder that pairs a file category with a count and a total size. It has no logic
 * beyond getters, setters and a debug string, and it is the type that
 * SecretCallback.onCategoryInfoQueryComplete receives.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileCategoryHelper.FileCategory;

public class CategoryInfo {

    private FileCategory category;
    private long size;
    private long count;
    
    public CategoryInfo() {
        
    }

    /**
     * The arguments go in the order category, count, size, which differs from the field order, so
     * a caller passing two longs must put the count first.
     */
    public CategoryInfo(FileCategory category, long count, long size) {
        super();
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
        return "category: " + category + ", count: " + count + ", size: " + size;
    }

}
