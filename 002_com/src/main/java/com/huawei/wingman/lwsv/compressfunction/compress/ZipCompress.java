/*
 * Builds a .zip archive from a list of files and folders with zip4j and reports progress for each
 * source path. compress forms the target as destPath/name.zip, refuses a file that already exists,
 * and hands the work to zipFile. zipFile sets deflate parameters, adding standard zip encryption
 * when a non-empty password is given, and then adds each source in turn. zip4j runs each add on a
 * background thread, so the loop polls the ProgressMonitor every 50 ms and forwards the fraction
 * with an "n/total" label to the callback. Cancellation is checked between sources and deletes the
 * partial archive.
 */
package com.huawei.wingman.lwsv.compressfunction.compress;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.huawei.wingman.lwsv.compressfunction.ProgressCallback;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants;

import java.io.File;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * zip压缩文件.
 */
public class ZipCompress extends BaseCompress {
    private static final String TAG = "FileManager_ZipCompress";
    private static final String SUFFIX = ".zip";
    /**
     * Reused buffer holding the "n/total" label of the current source; it is cleared and rebuilt
     * for each path.
     */
    private StringBuffer progressCount = new StringBuffer();
    /**
     * Must be set before compress runs, because zipFile calls it on every poll and after each
     * source.
     */
    private ProgressCallback mProgressCallback;

    public void setProgressCallback(ProgressCallback callback) {
        mProgressCallback = callback;
    }

    @Override
    public Constants.CompressResult compress(List<String> srcPathList,
                                             String compressFilename, String destPath, AsyncTask task) {
        // A null password makes zipFile leave encryption off.
        return compress(srcPathList, compressFilename, destPath, null, task);
    }

    @Override
    public Constants.CompressResult compress(List<String> srcPathList,
                                             String compressFilename, String destPath, String passwd, AsyncTask task) {
        // The ".zip" suffix is always appended, so the name "backup" under "/sd" targets
        // "/sd/backup.zip".
        String destStr = destPath + File.separator + compressFilename + SUFFIX;
        File destFile = new File(destStr);
        if (destFile.exists()) {
            return Constants.CompressResult.FailedReasonIsZipFileExist;
        }
        if (!zipFile(srcPathList, destFile, passwd, task)) {
            return Constants.CompressResult.FailedReasonIsOther;
        }
        return Constants.CompressResult.Success;
    }

    /**
     * 执行压缩，此处实现说明：
     * zip支持压缩文件或者文件夹
     * 如果用户选择的压缩文件列表中有file，也有folder
     * 对于file，直接添加到压缩包，不用最上层的文件夹
     * 对于folder，一般情况下，压缩所生成的压缩包，
     * 把用户选择的文件夹也放入了压缩包，我们这里也这样做。
     */
    private boolean zipFile(List<String> srcList, File destFile, String passwd, AsyncTask task) {
        ZipFile zipFile;
        boolean isSuccess = false;
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);// 压缩方式
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);// 压缩级别
        // Both null and empty passwords leave encryption off.
        if (passwd != null && !passwd.equals("")) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);// 加密方式
            parameters.setPassword(passwd.toCharArray());// 设置密码
        }
        int count = 0;
        try {
            zipFile = new ZipFile(destFile);

            // With run-in-thread on, addFile and addFolder return at once and the work goes on in
            // a zip4j thread, which is why the progress is polled below.
            zipFile.setRunInThread(true);
            ProgressMonitor progressMonitor = zipFile.getProgressMonitor();

            for (String path : srcList) {
                if (task.isCancelled()) {
                    boolean b = destFile.delete();
                    Log.e(TAG, "Task is canceled.delete: " + b);
                    return false;
                }
                progressCount.delete(0, progressCount.length());
                // The 1-based position comes from lastIndexOf, so the second path in a three-item
                // list gives "2/3". A path listed twice reports its later position both times.
                count = srcList.lastIndexOf(path) + 1;
                progressCount.append(count).append("/").append(srcList.size());
                File srcFile = new File(path);
                if (srcFile.isDirectory()) {
                    zipFile.addFolder(srcFile, parameters);
                } else {
                    zipFile.addFile(srcFile, parameters);
                }
                // The first callback is sent even if the add has already finished. Polling stops
                // once the monitor leaves the busy state, and a reading of 45 is forwarded as
                // 0.45.
                int tempProgress = progressMonitor.getPercentDone();
                // 后台线程压缩期间轮询进度
                while (tempProgress <= 100) {
                    mProgressCallback.setPercentDone(tempProgress / 100.0f, progressCount.toString());
                    SystemClock.sleep(50);
                    if (progressMonitor.getState() != ProgressMonitor.STATE_BUSY) {
                        break;
                    }
                    tempProgress = progressMonitor.getPercentDone();
                }
                // Only an error result from the monitor ends zipFile with failure; any other state
                // moves on to the next source.
                if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
                    Log.e(TAG, "zipFile-->entry failed: " + progressMonitor.getException());
                    return false;
                }
                mProgressCallback.setPercentDone(100, progressCount.toString());
            }
            // count equals the list size once the last source is processed. An empty list leaves
            // count at 0, which matches a size of 0 and so also counts as success.
            if (count == srcList.size()) {
                isSuccess = true;
            }
            return isSuccess;
        } catch (Exception e) {
            Log.e(TAG, "zipFile-->e:" + e.toString());
            return isSuccess;
        }
    }
}
