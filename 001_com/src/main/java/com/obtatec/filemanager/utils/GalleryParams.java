/*
 * Carries the options of a gallery request: media type, directory list, whether media outside
 * those directories are included, and sort order. Named int codes and string keys are provided for
 * each option.
 */
package com.obtatec.filemanager.utils;

import java.util.ArrayList;

public class GalleryParams {
    /**
     * Key strings named after the four options.
     */
    public static final String GALLERY_TYPE = "gallery_type";
    public static final String GALLERY_DIRECTORIES = "gallery_directories";
    public static final String GALLERY_SORT = "gallery_sort";
    public static final String GALLERY_ALL_MEDIAS = "gallery_all_medias";

    public static final int GALLERY_TYPE_IMAGE = 1;
    public static final int GALLERY_TYPE_ALL = 0;

    /**
     * Values for the all-media option passed as the constructor's all argument.
     */
    public static final int GALLERY_ALL_MEDIAS_ALL = 1;
    public static final int GALLERY_ALL_MEDIAS_CURRENT_DIRECTORY = 0;
    public static final int GALLERY_ALL_MEDIAS_SINGLE = -1;  //仅单独展示一张图


    /**
     * Codes for the sort argument, from 0 to 3.
     */
    public static final int GALLERY_SORT_TYPE = 0;
    public static final int GALLERY_SORT_NAME = 1;
    public static final int GALLERY_SORT_BIG = 2;
    public static final int GALLERY_SORT_DATE = 3;


    private int mGalleryType;
    private ArrayList<String> mGalleryDirectories;
    private int mGalleryAllMedias;
    private int mGallerySort;


    public GalleryParams(int type/*图片类型*/, ArrayList<String> directories,
                         int all/***是否查询其他directory*/, int sort) {
        this.mGalleryType = type;
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // through getmGalleryDirectories().
        this.mGalleryDirectories = directories;
        this.mGalleryAllMedias = all;
        this.mGallerySort = sort;
    }

    public int getmGalleryType() {
        return mGalleryType;
    }

    public void setmGalleryType(int mGalleryType) {
        this.mGalleryType = mGalleryType;
    }

    public int getmGallerySort() {
        return mGallerySort;
    }

    public void setmGallerySort(int mGallerySort) {
        this.mGallerySort = mGallerySort;
    }

    public ArrayList<String> getmGalleryDirectories() {
        return mGalleryDirectories;
    }

    public void setmGalleryDirectories(ArrayList<String> mGalleryDirectories) {
        this.mGalleryDirectories = mGalleryDirectories;
    }

    public int getmGalleryAllMedias() {
        return mGalleryAllMedias;
    }

    public void setmGalleryAllMedias(int mGalleryAllMedias) {
        this.mGalleryAllMedias = mGalleryAllMedias;
    }
}
