/*
 * A process-wide singleton holding four separate selections: files as File objects built from
 * FileInfo paths, FileInfo items marked for deletion, a general FileInfo list, and CategoryItem
 * entries. Each setter replaces its slot with a new list, so later changes to the caller's list do
 * not show here, though the elements themselves are shared. Getters return the stored list itself,
 * and a cleared slot returns null.
 */
package com.vivo.wingman.lwsv.filemanager;

import com.huawei.wingman.lwsv.domain.CategoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final public class Clipboard {

    /**
     * Created eagerly when the class loads; the fields are plain, with no synchronization.
     */
    private static final Clipboard INSTANCE = new Clipboard();

    private ArrayList<File> sStorage;

    private ArrayList<FileInfo> sDelStorage;

    private List<FileInfo> sPrivateStorage;

    private List<CategoryItem> mCategoryStorage;

    private Clipboard() {

    }

    public static Clipboard getInstance() {
        return INSTANCE;
    }

    /**
     * Two entries with paths "/a" and "/b" become two File objects; a null argument clears the
     * slot so getContents returns null.
     */
    public void setContents(List<FileInfo> files) {
        if (files != null) {
            sStorage = new ArrayList<File>(files.size());
            File file = null;
            for (FileInfo fileInfo : files) {
                file = new File(fileInfo.filePath);
                sStorage.add(file);
            }
        } else {
            sStorage = null;
        }
    }

    public List<File> getContents() {
        return sStorage;
    }

     /**
      * The list must not be null, because files.size() is called before any check.
      */
     public void setDelContents(List<FileInfo> files){
         sDelStorage=new ArrayList<FileInfo>(files.size());
         for(FileInfo fileInfo:files){
             sDelStorage.add(fileInfo);
         }
    }

    public List<FileInfo> getsDelStorage(){
        return sDelStorage;
    }

    public void setContentsFileInfo(List<FileInfo> files){
        if(files!=null){
            sPrivateStorage = new ArrayList<FileInfo>(files.size());
            for(FileInfo fileInfo:files){
                sPrivateStorage.add(fileInfo);
            }
        }else{
            sPrivateStorage = null;
        }
    }

    public List<FileInfo> getContentsFileInfo(){
        return sPrivateStorage;
    }

    public void setContentsCategoryItem(List<CategoryItem> files){
        // Assigning first means a null argument clears the slot; a non-null list is then replaced
        // by a copy.
        mCategoryStorage = files;
        if(files!=null){
            mCategoryStorage = new ArrayList<CategoryItem>(files.size());
            for(CategoryItem fileInfo:files){
                mCategoryStorage.add(fileInfo);
            }
        }
    }

    public List<CategoryItem> getContentsCategoryItem(){
        return mCategoryStorage;
    }


}
