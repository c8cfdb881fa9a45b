/*
 * Holds four separate lists for the whole process: File objects built from FileInfo paths,
 * category items, FileInfo entries, and FileInfo entries marked for deletion. Each setter copies
 * the given list into a new ArrayList, so later changes to the caller's list are not seen here,
 * but the elements themselves are shared. Getters return the stored list itself, so callers can
 * change it. Every field is null until its setter runs.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import com.quatalio.app.android.timelyInfo.domain.CategoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Clipboard {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final Clipboard INSTANCE = new Clipboard();
    
    private ArrayList<File> sStorage;
    private List<CategoryItem> mCategoryStorage;
    private List<FileInfo> sPrivateStorage;
    private ArrayList<FileInfo> sDelStorage;
    /**
     * Singleton, private constructor.
     */
    private Clipboard() {}

    public static Clipboard getInstance() {
        return INSTANCE;
    }
    
    public List<File> getContents() {
        return sStorage;
    }

    public List<CategoryItem> getContentsCategoryItem() {
        return mCategoryStorage;
    }

    public List<FileInfo> getContentsFileInfo() {
        return sPrivateStorage;
    }

    /**
     * Stores one File per FileInfo path, in order; two entries give two File objects. A null
     * argument sets the list to null.
     */
    public void setContents(List<FileInfo> result) {
        if (result != null) {
            sStorage = new ArrayList<File>(result.size());
            for (FileInfo fileInfo : result) {
                final File file = new File(fileInfo.filePath);
                sStorage.add(file);
            }
        } else {
            sStorage = null;
        }
    }
    
    /**
     * A null argument leaves the field null; otherwise the first assignment is replaced by a new
     * list holding the same items.
     */
    public void setContentsCategoryItem(List<CategoryItem> result) {
        mCategoryStorage = result;
        if (result != null) {
            mCategoryStorage = new ArrayList<CategoryItem>(result.size());
            for (CategoryItem itemInfo : result) {
                final CategoryItem file = itemInfo;
                mCategoryStorage.add(file);
            }
        }
    }

    public void setContentsFileInfo(List<FileInfo> result) {
        if (result != null) {
            sPrivateStorage = new ArrayList<FileInfo>(result.size());
            for (FileInfo fileInfo : result) {
                final FileInfo file = fileInfo;
                sPrivateStorage.add(file);
            }
        } else {
            sPrivateStorage = null;
        }
    }

    public List<FileInfo> getsDelStorage() {
        return sDelStorage;
    }

    /**
     * Requires a non-null list: unlike the other setters, it has no null branch.
     */
    public void setDelContents(List<FileInfo> result) {
        sDelStorage = new ArrayList<FileInfo>(result.size());
        for (FileInfo fileInfo : result) {
            final FileInfo file = fileInfo;
            sDelStorage.add(file);
        }
    }

}
