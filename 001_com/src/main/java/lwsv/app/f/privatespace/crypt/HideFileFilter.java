/*
 * Rejects files whose names start with a dot and accepts all others, and it also accepts the file
 * if reading its name throws.
 */
package lwsv.app.f.privatespace.crypt;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public class HideFileFilter implements FileFilter {
    private static final String TAG = "FileManager_HideFileFilter";
    
    @Override
    public boolean accept(File file) {
        boolean isTarget = true;
        try {
            isTarget = !file.getName().startsWith(".");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return isTarget;
    }

}
