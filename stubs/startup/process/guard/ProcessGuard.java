package startup.process.guard;

import android.app.Application;
import android.util.Log;

import com.umeng.commonsdk.utils.UMUtils;

/**
 * Stand-in for the start-up guard library: the app's set-up runs only in its main process, and
 * install notes that it ran.
 */
public class ProcessGuard {
    private static boolean installed;

    public static boolean shouldSkipInit(Application application) {
        return !UMUtils.isMainProgress(application);
    }

    public static void install(Application application) {
        installed = true;
        Log.i("ProcessGuard", "installed " + installed);
    }
}
