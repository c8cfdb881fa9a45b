/*
 * Receives ad SDK broadcasts and dispatches on the action string. The load, expose and start
 * actions only log the ad id and wallpaper position carried as extras. The stop action ends the
 * whole process. Unknown actions reach default and are ignored.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.shunwansdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.storylocker.debug.DebugLogUtil;

public class ShunwanSdkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning early on a null intent or empty action also keeps a null string out of the
        // switch; switching on a null String throws NullPointerException.
        if ((intent == null) || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        DebugLogUtil.d("ShunwanSDKInstance", "onReceive: " + intent.getAction());

        String id = intent.getStringExtra("com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.thirdparty.EXTRA_AD_ID");
        // The position defaults to 0 when the extra is missing.
        int wallPaperPos = intent.getIntExtra("com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.thirdparty.EXTRA_WALLPAPER_POS", 0);

        switch (intent.getAction()) {
            case "com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_LOADAD":
                Log.d("ShunwanSDKInstance","ACTION_LOADAD->"+id + " wallPaperPos:" +wallPaperPos);
                break;
            case "com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_EXPOSE":
                Log.d("ShunwanSDKInstance","ACTION_EXPOSE->"+id + " wallPaperPos:" +wallPaperPos);
                break;
            case "com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_STOP":
                // killProcess ends this process at once, so System.exit and the break run only if
                // the kill has not yet taken effect. Every other component running in this process
                // stops too.
                Process.killProcess(Process.myPid());
                System.exit(0);
                break;
            case "com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_START":
                Log.d("ShunwanSDKInstance","ACTION_START-> init success");
                break;
            default:
                break;
        }
    }
}
