/*
 * Builds a zip with zip4j, adding each listed path in order as a file or a folder. zip4j runs each
 * add in its own thread, so the code polls the progress monitor and forwards percent and an
 * "n/total" label to the callback. Cancellation is checked between entries, and any failure yields
 * false, which compress turns into FailedReasonIsOther.
 */
package lwsv.app.f.compressfunction.compress;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.List;

import lwsv.app.f.compressfunction.ProgressCallback;
import lwsv.app.f.compressfunction.utils.Constants;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipCompress extends BaseCompress {
    private static final String TAG = "FileManager_ZipCompress";

    private static final String SUFFIX = ".zip";
    /**
     * Must be set before compressing; a null callback throws inside the try and the zip is
     * reported as failed.
     */
    private ProgressCallback mProgressCallback;
    /**
     * Reused label buffer, cleared for each entry.
     */
    private StringBuffer progressCount = new StringBuffer();

    private boolean zipFile(List<String> filePathList, File zipFile, String password, AsyncTask task) {
        ZipParameters para = new ZipParameters();
        para.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        para.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

        // Null or empty passwords, including the null sent by the four-argument overload, leave
        // the entries unencrypted.
        if (password != null && !password.equals("")) {
            para.setEncryptFiles(true);
            para.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            para.setPassword(password.toCharArray());
        }

        boolean zipSuccess = false;
        try {
            ZipFile zFile = new ZipFile(zipFile);
            zFile.setRunInThread(true);
            ProgressMonitor progessMonitor = zFile.getProgressMonitor();

            int index = 0;
            for (String path : filePathList) {
                // A null task throws here and is caught, returning false; on cancel the partly
                // written zip is deleted.
                if (task.isCancelled()) {
                    Log.e(TAG, "Task is canceled."+"delete: "+zipFile.delete());
                    return false;
                }
                progressCount.delete(0,progressCount.length());
                // Position comes from the last occurrence, so a list [a, b, a] shows 3/3, 2/3,
                // 3/3.
                index = filePathList.lastIndexOf(path) + 1;
                progressCount.append(index).append("/").append(filePathList.size());

                File file = new File(path);
                if (file.isDirectory()) {
                    zFile.addFolder(file, para);
                } else {
                    zFile.addFile(file, para);
                }

                // Report progress while the monitor is busy, then report completion
                int percentDone = progessMonitor.getPercentDone();
                while (percentDone <= 100) {
                    // Converts zip4j's percent to a fraction, so 45 becomes 0.45. Polls every 50
                    // ms until the monitor leaves the busy state.
                    mProgressCallback.setPercentDone(percentDone / 100.0f, progressCount.toString());
                    SystemClock.sleep(50);
                    if (progessMonitor.getState() != ProgressMonitor.STATE_BUSY) {
                        break;
                    }
                    percentDone = progessMonitor.getPercentDone();
                }
                // A failed entry ends the loop at once, so later paths are not added.
                if (progessMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
                    Log.e(TAG, "zipFile-->entry failed: " + path);
                    return false;
                }
                mProgressCallback.setPercentDone(1.0f, progressCount.toString());
            }
            // An empty list leaves index at 0, equal to the size, so it counts as success.
            if (index != filePathList.size()) {
                zipSuccess = false;
            } else {
                zipSuccess = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "zipFile-->e:"+e.toString());
        }
        return zipSuccess;
    }

    @Override
    public Constants.CompressResult compress(List<String> listFilePath, String fileName, String targetDir, AsyncTask task) {
        return compress(listFilePath,fileName,targetDir,null,task);
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        mProgressCallback = progressCallback;
    }

    @Override
    public Constants.CompressResult compress(List<String> listFilePath, String fileName, String targetDir, String password, AsyncTask task) {
        // targetDir "/sd/out" and fileName "docs" give "/sd/out/docs.zip"; an existing file is
        // refused rather than added to.
        String zipFilePath = targetDir + File.separator + fileName + SUFFIX;
        File zipFile = new File(zipFilePath);
        if (zipFile.exists()) {
            //压缩的文件名存在
            return Constants.CompressResult.FailedReasonIsZipFileExist;
        }

        boolean rslt = zipFile(listFilePath, zipFile, password,task);
        if (!rslt) {
            return Constants.CompressResult.FailedReasonIsOther;
        } else {
            return Constants.CompressResult.Success;
        }
    }

}
