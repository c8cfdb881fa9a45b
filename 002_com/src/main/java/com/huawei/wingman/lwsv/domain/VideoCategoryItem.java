package com.huawei.wingman.lwsv.domain;

import com.vivo.wingman.lwsv.filemanager.FileInfo;

public class VideoCategoryItem {
    private int type;

    private CategoryItem cItem;

    private FileInfo fInfo;

    public VideoCategoryItem() {

    }

    public VideoCategoryItem(int type, CategoryItem cItem, FileInfo fInfo) {
        this.type = type;
        this.cItem = cItem;
        this.fInfo = fInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CategoryItem getcItem() {
        return cItem;
    }

    public void setcItem(CategoryItem cItem) {
        this.cItem = cItem;
    }

    public FileInfo getfInfo() {
        return fInfo;
    }

    public void setfInfo(FileInfo fInfo) {
        this.fInfo = fInfo;
    }
}
