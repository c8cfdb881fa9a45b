package com.huawei.wingman.lwsv.compressfunction.decompress;

import android.os.AsyncTask;

import com.huawei.wingman.lwsv.compressfunction.utils.Constants;

import java.io.File;

/**
 * 解压基类.
 */
public abstract class BaseDecompress {
    /**
     * 解压文件. sourceFile 要解压的文件 password 解压文件的密码 destPath 解压的目标目录 task 异步任务
     */
    public abstract Constants.DeCompressResult decompress(File sourceFile, String password, String destPath, AsyncTask task);
}
