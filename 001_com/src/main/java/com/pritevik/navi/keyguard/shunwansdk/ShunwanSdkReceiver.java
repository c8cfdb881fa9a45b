/*
 * Receives the explicit start and stop broadcasts sent by ShunwanSdkManager, plus expose and
 * load-ad actions; every action except stop only logs, while stop ends this app's own process.
 * Intents without an action are dropped before any extras are read.
 */
package com.pritevik.navi.keyguard.shunwansdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.storylocker.debug.DebugLogUtil;

public class ShunwanSdkReceiver extends BroadcastReceiver{

    public static final String ACTION_START = "com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_START";
    public static final String ACTION_STOP = "com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_STOP";
    public static final String ACTION_EXPOSE = "com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_EXPOSE";
    public static final String ACTION_LOADAD = "com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_LOADAD";
    public static final String EXTRA_AD_ID = "com.pritevik.navi.keyguard.thirdparty.EXTRA_AD_ID";
    public static final String EXTRA_WALLPAPER_POS = "com.pritevik.navi.keyguard.thirdparty.EXTRA_WALLPAPER_POS";
    @Override
    public void onReceive(Context context, Intent intent) {

        // The emptiness check also keeps the switch from receiving null, which would throw
        // NullPointerException.
        if(intent == null || TextUtils.isEmpty(intent.getAction())){
            return;
        }

        DebugLogUtil.d("ShunwanSDKInstance", "onReceive: " + intent.getAction());
        String adId = intent.getStringExtra(EXTRA_AD_ID);
        // Extras are read for every action, though only expose and load-ad log them; a missing
        // position is 0.
        int wallPaperPos = intent.getIntExtra(EXTRA_WALLPAPER_POS,0);

        String action = intent.getAction();
        switch (action){
            case ACTION_START:
                Log.d("ShunwanSDKInstance", "ACTION_START-> init success");
                break;

            case ACTION_EXPOSE:
                Log.d("ShunwanSDKInstance", "ACTION_EXPOSE->" + adId + " wallPaperPos:" + wallPaperPos);
                break;

            case ACTION_STOP:
                // Kills the receiving process itself; the break is reached only if neither
                // killProcess nor System.exit ends it. Actions not listed fall through the switch
                // with no effect.
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                System.exit(0);
                break;
            case ACTION_LOADAD:
                Log.d("ShunwanSDKInstance", "ACTION_LOADAD->" + adId + " wallPaperPos:" + wallPaperPos);
                break;
        }
    }
}
