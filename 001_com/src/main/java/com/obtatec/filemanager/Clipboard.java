/*
 * Keeps one shared holder for four independent selections: plain paths as File objects, FileInfo
 * entries, category items and entries marked for deletion. Each setter replaces its list with a
 * new ArrayList copy of the input, so later changes to the caller's list do not reach it. The
 * getters return the stored list itself, so all callers share it and see each other's changes.
 */
package com.obtatec.filemanager;

import com.obtatec.filemanager.domain.CategoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The clipboard to save file lists temporarily 
 */
public final class Clipboard {
    /**
     * Created eagerly, and with the private constructor this is the only instance.
     */
    private static final Clipboard INSTANCE = new Clipboard();
    
    private ArrayList<File> sStorage;
    private List<FileInfo> sPrivateStorage;
    private List<CategoryItem> mCategoryStorage;
    private ArrayList<FileInfo> sDelStorage;

    public static Clipboard getInstance() {
        return INSTANCE;
    }
    
    private Clipboard() {
    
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
    
    public List<FileInfo> getsDelStorage() {
        return sDelStorage;
    }
    
    /**
     * Each FileInfo becomes a File built from its filePath, so two entries give a list of two
     * Files. A null input stores null, and getContents then returns null.
     */
    public void setContents(List<FileInfo> lstFilePath) {
        if(lstFilePath != null) {
            sStorage = new ArrayList<File>(lstFilePath.size());
            for(Iterator<FileInfo> it = lstFilePath.iterator(); it.hasNext();) {
                File file = new File(it.next().filePath);
                sStorage.add(file);
            }
        } else {
            sStorage = null;
        }
    }
    
    /**
     * The first assignment only matters for null input, which leaves null stored; non-null input
     * is replaced by a copy.
     */
    public void setContentsCategoryItem(List<CategoryItem> lstFilePath) {
        mCategoryStorage = lstFilePath;
        if(lstFilePath != null) {
            mCategoryStorage = new ArrayList<CategoryItem>(lstFilePath.size());
            for(Iterator<CategoryItem> it = lstFilePath.iterator(); it.hasNext();) {
                mCategoryStorage.add(it.next());
            }
        }
    }
    
    public void setContentsFileInfo(List<FileInfo> lstFilePath) {
        if(lstFilePath != null) {
            sPrivateStorage = new ArrayList<FileInfo>(lstFilePath.size());
            for(Iterator<FileInfo> it = lstFilePath.iterator(); it.hasNext();) {
                sPrivateStorage.add(it.next());
            }
        } else {
            sPrivateStorage = null;
        }
    }
    
    /**
     * Unlike the other setters, this one has no null branch and always copies the given list.
     */
    public void setDelContents(List<FileInfo> lstFileInfo) {
        sDelStorage = new ArrayList<FileInfo>(lstFileInfo.size());
        for(Iterator<FileInfo> it = lstFileInfo.iterator(); it.hasNext();) {
            sDelStorage.add(it.next());
        }
    }
}
