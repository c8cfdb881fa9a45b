/*
 * Installs an APK by running the pm command as a child process and judging success from its text
 * output, and checks through PackageManager whether a package is present. install chooses the
 * argument list for the platform level. runCommand starts the process, copies its standard output
 * into a string, and in a finally block closes the streams and destroys the process. Any exception
 * from the command is caught in install and counts as failure.
 */
package com.pritevik.navi.keyguard.instantapp.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.instantapp.utils.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;

public class InstallHelper {
    private static final String TAG = "keyguard_instantapp_InstallHelper";

    public boolean install(final String path, final Context context) {
        DebugLogUtil.d(TAG, "path: " + path);
        String result = null;
        try {
            // Start and end times only feed the log line below.
            final long startTime = Calendar.getInstance().getTimeInMillis();
            String[] cmds;
            // From Android N on, the command also names this app as installer through -i and
            // targets user 0; both variants pass -r so an existing install is replaced.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cmds = new String[]{
                        "pm",
                        "install",
                        "-i",
                        context.getPackageName(),
                        "--user",
                        "0",
                        "-r",
                        path
                };
            } else {
                cmds = new String[]{
                        "pm",
                        "install",
                        "-r",
                        path
                };
            }
            result = runCommand(cmds);
            final long endTime = Calendar.getInstance().getTimeInMillis();
            final long timeUse = endTime - startTime;
            DebugLogUtil.d(TAG, "install apk time: " + timeUse + ", path = " + path);
        } catch (final Exception e) {
            DebugLogUtil.e(TAG, "install exception.", e);
        }
        DebugLogUtil.d(TAG, "result: " + result);
        // Success needs non-null output containing "success" in any letter case: output "Success"
        // lowercases to "success" and returns true, output starting "Failure" returns false, and
        // an exception before result is set also returns false.
        return result != null && result.toLowerCase(Locale.getDefault()).contains("success");
    }

    /**
     * Runs the command without a shell and reads standard output only, until end of stream,
     * decoding it with the default charset. An IOException from starting or reading propagates to
     * install after cleanup has run.
     */
    private String runCommand(final String... cmd) throws IOException {
        final StringBuilder desc = new StringBuilder();
        for (final String c : cmd) {
            desc.append(c).append(" ");
        }
        DebugLogUtil.d(TAG, "command: " + desc.toString());
        final ProcessBuilder build = new ProcessBuilder(cmd);
        Process process = null;
        InputStream in = null;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            process = build.start();
            out.write('/');
            in = process.getInputStream();
            int c;
            while ((c = in.read()) != -1) {
                out.write(c);
            }
            return new String(out.toByteArray(), Charset.defaultCharset());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                out.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Returns true only when getPackageInfo yields info; a missing package or any other exception
     * returns false.
     */
    public boolean isPackageInstalled(final String packagename) {
        final PackageManager pm = ContextHolder.getInstance().getAppContext().getPackageManager();
        try {
            final PackageInfo pInfo = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            if (pInfo != null) {
                return true;
            }
        } catch (final Exception e) {
            return false;
        }
        return false;
    }
}
