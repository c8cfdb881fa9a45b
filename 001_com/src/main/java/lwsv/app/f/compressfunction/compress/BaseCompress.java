/*
 * Shared contract for archive writers: both overloads take source paths, archive base name, target
 * folder and an AsyncTask for cancellation, one adding a password.
 */
package lwsv.app.f.compressfunction.compress;

import android.os.AsyncTask;

import java.util.List;

import lwsv.app.f.compressfunction.utils.Constants;

public abstract class BaseCompress {

    abstract public Constants.CompressResult compress(List<String> listFilePath, String fileName, String targetDir, String password, AsyncTask task);

    abstract public Constants.CompressResult compress(List<String> listFilePath, String fileName, String targetDir, AsyncTask task);
}
