/*
 * Contract for archive readers: extract compressFile into destDir, using password when given and
 * task for cancellation.
 */
package lwsv.app.f.compressfunction.decompress;

import android.os.AsyncTask;

import java.io.File;

import lwsv.app.f.compressfunction.utils.Constants;

public abstract class BaseDecompress {
    abstract public Constants.DeCompressResult decompress(File compressFile, String password, String destDir, AsyncTask task);
}
