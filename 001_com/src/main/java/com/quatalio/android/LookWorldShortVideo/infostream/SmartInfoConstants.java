/*
 * Path fragments for the local cache, built from a base folder and the shared "/" separator.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

public class SmartInfoConstants {
    //APP本地缓存路径
    public static final String SMART_INFO_CACHE_PATH = "/smartInfo";
    //APP图片缓存文件夹
    public static final String IMAGE_CACHE_PATH = SMART_INFO_CACHE_PATH + InfoStreamConstants.PATH_SEPARATOR + "imageCache";

    public static final String DOWNLOAD_PATH = SMART_INFO_CACHE_PATH + InfoStreamConstants.PATH_SEPARATOR + "imageCache";
}
