package com.huawei.wingman.lwsv.compressfunction.compress;

import android.os.AsyncTask;

import com.huawei.wingman.lwsv.compressfunction.utils.Constants;

import java.util.List;

/**
 * 压缩文件基类.
 */
public abstract class BaseCompress {
    /**
     * 无密码压缩.
     * @param srcPathList 原文件的路径
     * @param compressFilename 压缩后的名字
     * @param destPath 压缩后的存储目录
     * @param task 异步任务
     */
    public abstract Constants.CompressResult compress(List<String> srcPathList,
                                           String compressFilename, String destPath, AsyncTask task);

    /**
     * 加密压缩.
     * @param srcPathList 原文件的路径
     * @param compressFilename 压缩后的名字
     * @param destPath 压缩后的存储目录
     * @param passwd 密码
     * @param task 异步任务
     */
    public abstract Constants.CompressResult compress(List<String> srcPathList,
                                           String compressFilename, String destPath, String passwd, AsyncTask task);
}
