/*
 * Acts as a pass-through screen that waits and then starts the Intent given in its "app_intent"
 * extra. Each onResume resets the retry count and posts a check every 500 ms while
 * IntentUtils.shouldDelayLaunch reports true. onPause removes the pending check, so leaving and
 * returning restarts the whole wait. Before launching, it strips URI grant flags and refuses
 * non-exported activities of this package.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.appdownload.assist;

import util.IntentUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import log.Logger;

public class AppLauncherActivity extends Activity {

    /**
     * Reset to 0 in onResume.
     */
    private int launchAttempts;

    /**
     * Kept so onPause can remove the exact Runnable that was posted.
     */
    private Runnable launchCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("AppLauncherActivity", "onCreate.");
        getWindow().setNavigationBarColor(0);
        getWindow().setStatusBarColor(0);
    }

    @Override
    protected void onResume() {
        try{
            super.onResume();

            Logger.d("AppLauncherActivity", "onResume.");
            launchAttempts = 0;
            scheduleLaunchCheck();
        }
        catch (Exception e) {
            Logger.e("AppLauncherActivity", "launcher error.");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().getDecorView().removeCallbacks(launchCheck);
    }

    // Re-checks every 500 ms (at most 11 retries) before starting the target intent
    private void scheduleLaunchCheck() {
        launchCheck = new Runnable() {
            @Override
            public void run() {
                boolean appLaunching = IntentUtils.shouldDelayLaunch(AppLauncherActivity.this);
                // Trace: checks run at 500 ms, 1000 ms and so on; after the eleventh delay the
                // count is 11, so the twelfth check, about 6 s in, launches anyway.
                if (appLaunching && launchAttempts <= 10) {
                    launchAttempts++;
                    scheduleLaunchCheck();
                } else {
                    launchTargetIntentAndFinish();
                }
            }
        };
        getWindow().getDecorView().postDelayed(launchCheck, 500);
    }

    private void launchTargetIntentAndFinish() {
        Intent startIntent = getIntent().getParcelableExtra("app_intent");
        if (startIntent != null) {
            try {
                // The forwarded Intent carries no URI permission grants from this app.
                startIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                if (!isExternallyReachable(startIntent)) {
                    Logger.e("AppLauncherActivity", "start refused, intent: " + startIntent);
                    finish();
                    return;
                }
                startActivity(startIntent);
            } catch (Exception e) {
                Logger.e("AppLauncherActivity", "start failed, intent: " + startIntent);
            }
        }
        // Reached after a start, a caught failure or a missing extra, so the activity always
        // closes here.
        finish();
    }

    /**
     * Returns false only for an activity in this package that is not exported; an Intent that does
     * not resolve passes here and is left to startActivity.
     */
    private boolean isExternallyReachable(Intent intent) {
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return true;
        }
        ActivityInfo activityInfo = info.activityInfo;
        return activityInfo.exported || !getPackageName().equals(activityInfo.packageName);
    }

}
