/*
 * Defines the decompression contract: a subclass extracts an archive to a destination path,
 * optionally with a password, and returns a result code.
 */
package com.quatalio.app.android.timelyInfo.compressfunction.decompress;

import android.os.AsyncTask;

import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;

import java.io.File;

public abstract class BaseDecompress {
    public abstract Constants.DeCompressResult decompress(File sourceFile, String password, String destFile, AsyncTask task);
}
