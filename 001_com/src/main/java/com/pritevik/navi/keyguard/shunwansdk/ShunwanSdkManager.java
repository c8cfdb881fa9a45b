/*
 * Starts or stops the Shunwan component by sending explicit broadcasts to ShunwanSdkReceiver,
 * based on four flags set by ThirdPartyComponent callbacks. The callbacks only record state and
 * applyState acts on it, so applyState must be called after the flags change. It also registers
 * for network changes when constructed and relays them while started.
 */
package com.pritevik.navi.keyguard.shunwansdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pritevik.navi.keyguard.KeyguardApplication;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.thirdparty.ThirdPartyComponent;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;

public class ShunwanSdkManager implements ThirdPartyComponent, NetworkChangeListener {

    private boolean initialized;
    private boolean shunwanSwitchOn;
    private boolean permissionGranted;
    /**
     * True until the first stop is sent, so the first applyState that cannot start still
     * broadcasts one stop even though nothing was started.
     */
    private boolean needsStop = true;
    private boolean userReady;
    private boolean adReady;

    public ShunwanSdkManager(){

        NetworkChangeManager changeManager = NetworkChangeManager.getInstance();
        changeManager.addNetworkChangeListener(this);
    }

    @Override
    public void onUserUnlocked() {
        adReady = true;
    }

    @Override
    public void onDisplayReady() {
        userReady = true;
    }

    @Override
    public void onPermissionChanged() {

        // Stores the negation of PermissionDialog.isPermissionGranted.
        permissionGranted = !PermissionDialog.isPermissionGranted(KeyguardApplication.getInstance());
    }

    @Override
    public void applyState() {
        Application app = KeyguardApplication.getInstance();

        Log.d("ShunwanSDKInstance", "onStatusChanged:" + shunwanSwitchOn);

        if(permissionGranted && adReady && shunwanSwitchOn && userReady){

            // initialized makes the start one-shot: repeated applyState calls with all four flags
            // true send ACTION_START only once.
            if(!initialized){
                Intent intent = new Intent(ShunwanSdkReceiver.ACTION_START);
                intent.setComponent(new ComponentName(app, ShunwanSdkReceiver.class));
                app.sendBroadcast(intent);

                initialized = true;
                Log.d("ShunwanSDKInstance", "mIsInitialized:" + initialized);
            }
        }else if(needsStop||initialized){
            Intent intent = new Intent(ShunwanSdkReceiver.ACTION_STOP);
            intent.setComponent(new ComponentName(app, ShunwanSdkReceiver.class));
            app.sendBroadcast(intent);
            initialized = false;
            needsStop = false;
            Log.d("ShunwanSDKInstance", "mIsInitialized:" + initialized);
        }
    }

    @Override
    public void onConfigChanged() {
        shunwanSwitchOn = ServerSettingsPreference.getShunwanSwitch(KeyguardApplication.getInstance());
    }

    @Override
    public void onNetworkStateChange(Context context, boolean network) {
        // Relays only while started; the broadcast has no component set, so any receiver
        // registered for that action gets it.
        if(initialized){
            //网络变化通知顺玩SDK
            Application app = KeyguardApplication.getInstance();
            Intent intent = new Intent();
            intent.setAction("android.net.conn.NET_CHANGE");
            app.sendBroadcast(intent);
            Log.d("ShunwanSDKInstance", "onNetworkStateChange");
        }
    }
}
