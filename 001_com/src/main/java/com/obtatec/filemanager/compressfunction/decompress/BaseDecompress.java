/*
 * Declares the one extraction step that subclasses implement: unpack a source file into a
 * destination folder, with an optional password, returning a DeCompressResult.
 */
package com.obtatec.filemanager.compressfunction.decompress;

import android.os.AsyncTask;

import com.obtatec.filemanager.compressfunction.utils.Constants;

import java.io.File;

public abstract class BaseDecompress {

    public abstract Constants.DeCompressResult decompress(File sourceFile,
            String password, String destFolder, AsyncTask task);
}
