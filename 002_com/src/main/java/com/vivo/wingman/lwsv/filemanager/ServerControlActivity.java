/*
 * Shows the wifi and FTP server status on one screen and lets the user start or stop
 * FTPServerService, with an optional feed ad below. updateUi is the single refresh path: it reads
 * the wifi state and the service's static status, restyles the labels and icon, and stops the
 * service itself when wifi is missing. It runs at view creation and at each onStart and onResume.
 * It also runs whenever handler gets message 0 or wifiReceiver sees a wifi or connectivity
 * broadcast. The ad is loaded from a delayed post in onStart, then paused, resumed and destroyed
 * through the lifecycle, keyed by the last position id and load time.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.oppo.wingman.lwsv.ad.torvirex.Defaults;
import com.oppo.wingman.lwsv.ad.torvirex.Globals;
import com.oppo.wingman.lwsv.ad.torvirex.MyLog;
import com.oppo.wingman.lwsv.ad.torvirex.UiUpdater;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 *  This module is responsible for communicating with the FTPServerService.
 *  It displays the current status and, if appropriate, the URL to connect to.
 */
public class ServerControlActivity extends Fragment implements FileExplorerActivity.IBackPressedListener {
    private static final String TAG = "FileManager_ServerControlActivity";

    protected MyLog myLog = new MyLog(getClass().getName());

    private TextView ipText;
    private TextView instructionText;
    private TextView instructionTextPre;
    private TextView instructionTextBigPre;
    private Button startStopButton;
    private Activity mActivity;
    private View mRootView;
    private Space mSpace;
    private FrameLayout mAdContainer;
    /**
     * Position id and load time in milliseconds of the last ad that loaded; a time of 0 means no
     * ad has loaded yet, which the pause, resume and unload helpers treat as nothing to do.
     */
    private String mLastAdPid;
    private long mLastAdRefreshTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView.");
        // The host activity is kept because updateUi, the receiver, the click listener and the ad
        // callbacks all read mActivity later.
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.server_control_activity_light,
                container, false);
        // Globals holds a shared context; if none was set yet, the application context is stored
        // there, and a null one ends in a NullPointerException rather than continuing.
        Context ctx = Globals.getContext();
        if (ctx == null) {
            ctx = mActivity.getApplicationContext();
            if (ctx == null) {
                throw new NullPointerException("Null context!?!?!?");
            }
            Globals.setContext(ctx);
        }
        ipText = (TextView) mRootView.findViewById(R.id.ip_address);

        instructionText = (TextView) mRootView.findViewById(R.id.instruction);

        instructionTextPre = (TextView) mRootView.findViewById(R.id.instruction_pre);

        instructionTextBigPre = (TextView) mRootView.findViewById(R.id.instruction_big_pre);

        startStopButton = (Button) mRootView.findViewById(R.id.start_stop_button);
        startStopButton.setOnClickListener(startStopListener);

        mSpace = (Space) mRootView.findViewById(R.id.ad_place_holder);
        mAdContainer = (FrameLayout) mRootView.findViewById(R.id.ad_container);

        // The UI is filled once before the handler is registered, so the first paint does not wait
        // for a message.
        updateUi();
        UiUpdater.registerClient(handler);

        // Tapping the wifi icon opens the system wifi settings screen.
        mRootView.findViewById(R.id.wifi_state_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
            }
        });
        return mRootView;
    }

    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        return false;
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "onStart.");
        super.onStart();
        // Registration repeats here and in onResume because onStop and onPause unregister; each
        // start or resume re-subscribes the handler and repaints from the current state.
        UiUpdater.registerClient(handler);
        updateUi();

        // Add Ad
        mAdContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isDestroyed() || mActivity.isFinishing()) return;
                loadAdIfNeed();
            }
        }, 300);
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume.");
        super.onResume();
        UiUpdater.registerClient(handler);
        updateUi();

        // Register content-changing broadcasts from WifiManager so we can
        // update the UI
        myLog.l(Log.DEBUG, "Registered for wifi updates");

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered here and unregistered in onPause, so the two must stay
        // paired: Android throws IllegalArgumentException when unregistering a receiver that is
        // not registered.
        mActivity.registerReceiver(wifiReceiver, filter);

        // resumeAd does nothing until an ad has loaded once.
        resumeAd();
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause.");
        super.onPause();
        UiUpdater.unregisterClient(handler);
        myLog.l(Log.DEBUG, "Unregistered for wifi updates");
        mActivity.unregisterReceiver(wifiReceiver);

        pauseAd();
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, "onStop.");
        super.onStop();
        UiUpdater.unregisterClient(handler);
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy.");
        super.onDestroy();
        UiUpdater.unregisterClient(handler);

        // Destroy also releases the ad held for mLastAdPid and clears the container, if one ever
        // loaded.
        unLoadAd();
    }

    /**
     * Updates text in the UI to match the current status
     */
    public void updateUi() {
        LogUtil.d(TAG, "updateUi.");
        myLog.l(Log.DEBUG, "Updating UI", true);

        // Get wifi status
        WifiManager wifiMgr = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // A null connection info gives a null SSID; whether wifi counts as ready is taken from
        // FTPServerService, not from this info.
        String wifiId = (wifiInfo != null) ? wifiInfo.getSSID() : null;
        boolean isWifiReady = FTPServerService.isWifiEnabled();
        Log.d(TAG, "wifiId: " + wifiId + ", isWifiReady: " + isWifiReady);

        // Update the UI
        setText(R.id.wifi_state, isWifiReady ? wifiId : getString(R.string.no_wifi_hint));
        setText(R.id.wifi_state, isWifiReady);
        setText(R.id.wifi_state_light, isWifiReady);

        ImageView wifiImg = ((ImageView) mRootView.findViewById(R.id.wifi_state_image));
        wifiImg.setImageResource(isWifiReady ? R.drawable.wifi_state4_light : R.drawable.wifi_state0_light);
        changeColorImage(wifiImg, isWifiReady);

        boolean running = FTPServerService.isRunning();
        if (running) {
            myLog.l(Log.DEBUG, "updateUi: server is running", true);
            // Without a wifi address the running server is stopped
            InetAddress addr = FTPServerService.getWifiIp();
            if (addr != null) {
                String port = ":" + FTPServerService.getPort();
                ipText.setText("ftp://" + addr.getHostAddress()
                        + ((FTPServerService.getPort() == 21) ? "" : port));
            } else {
                Context ctx = mActivity.getApplicationContext();
                Intent serverService = new Intent(ctx, FTPServerService.class);
                ctx.stopService(serverService);
                ipText.setText("");
            }
        }

        // The button is usable only with wifi; its stop or start label follows the running flag
        // read above.
        startStopButton.setEnabled(isWifiReady);
        if (isWifiReady) {
            startStopButton.setText(running ? R.string.stop_server
                    : R.string.start_server);
        } else {
            // Losing wifi also stops a running server from this screen, and the button then shows
            // the no-wifi label.
            if (FTPServerService.isRunning()) {
                Context ctx = mActivity.getApplicationContext();
                Intent serverService = new Intent(ctx, FTPServerService.class);
                ctx.stopService(serverService);
            }
            startStopButton.setText(R.string.no_wifi);
        }

        // Visibility follows running as read before any stopService call in this pass, so a stop
        // made here is reflected only when updateUi runs again.
        ipText.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
        instructionText.setVisibility(running ? View.VISIBLE : View.GONE);
        instructionTextPre.setVisibility(running ? View.GONE : View.VISIBLE);
        instructionTextBigPre.setVisibility(running ? View.GONE : View.VISIBLE);
    }

    /**
     * Fully opaque dark gray when wifi is ready, the same gray at alpha 0xB2 (about 70 percent)
     * otherwise.
     */
    private void setText(int resId, boolean isWifiReady) {
        TextView tv = (TextView) mRootView.findViewById(resId);
        if (isWifiReady) tv.setTextColor(Color.argb(0xFF, 0x44, 0x44, 0x44));
        else tv.setTextColor(Color.argb(0xB2, 0x44, 0x44, 0x44));
    }

    private void setText(int resId, String text) {
        TextView tv = (TextView) mRootView.findViewById(resId);
        tv.setText(text);
    }

    /**
     * Listener (and helper) for clicks on the Start/Stop button
     */
    View.OnClickListener startStopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "startStopListener, onClick.");
            Globals.setLastError(null);
            // A click does nothing unless the configured root path exists and is a directory; no
            // message is shown in that case.
            String chrootDirStr = Defaults.chrootDir;
            File chrootDir = new File(chrootDirStr);
            if (!chrootDir.isDirectory()) {
                return;
            }
            Context ctx = mActivity.getApplicationContext();
            Intent serverService = new Intent(ctx, FTPServerService.class);
            Globals.setChrootDir(chrootDir);
            // When stopped, the service starts only if external storage is mounted, otherwise the
            // user gets the centered toast; when running, the click stops it.
            if (!FTPServerService.isRunning()) {
                ServerControlActivity.this.warnIfNoExternalStorage();
                // The literal equals Environment.MEDIA_MOUNTED, the same check
                // warnIfNoExternalStorage makes.
                if ("mounted".equals(Environment
                        .getExternalStorageState())) {
                    ctx.startService(serverService);
                }
            } else {
                ctx.stopService(serverService);
            }
        }
    };

    private void warnIfNoExternalStorage() {
        String storageState = Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            myLog.i("Warning due to storage state " + storageState);
            Toast toast = Toast.makeText(mActivity, R.string.enable_sd_card,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Handles messages posted from the server: an update message refreshes
     * the UI, an exit message is only dropped from the queue.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // removeMessages drops copies of the same message still queued, so a burst of
                    // them leads to one repaint instead of many.
                    removeMessages(0);
                    updateUi();
                    break;
                case 1:
                    removeMessages(1);
                    break;
            }
        }
    };

    /**
     * This receiver gets called when the wifi status changes. In that case we
     * need to re-get our IP address from the service and update the UI to
     * display it.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            Log.d(TAG, "wifiReceiver, onReceive, action: " + intent.getAction());
            myLog.l(Log.DEBUG, "Wifi status broadcast received");
            // Every wifi or connectivity broadcast triggers a full refresh; the SSID, readiness
            // and server address are all read again.
            updateUi();
        }
    };

    private void changeColorImage(ImageView wifiImg, boolean isWifiReady) {
        // The icon gets the theme accent tint only when wifi is ready and the theme asks for color
        // changes; the not-ready icon keeps its own colors.
        if (isWifiReady && ChameleonColorManager.isNeedChangeColor()) {
            Drawable drawable = wifiImg.getDrawable();
            drawable.setTint(ChameleonColorManager.getAccentColor_G1());
        }
    }

    private void loadAdIfNeed() {
        // Three gates come before any request: the ad switch must be on, a position id must be
        // set, and the refresh interval must allow it.
        boolean adSwitch = SharedPreferencesUtil.getWlanAdSwitch(mActivity);
        if (!adSwitch) return;

        final String adPid = SharedPreferencesUtil.getWlanAdPositionId(mActivity);
        if (TextUtils.isEmpty(adPid)) return;

        long adRefreshMinInterval = SharedPreferencesUtil.getAdRefreshMinInterval(mActivity);
        // The first load always passes since the time is 0. After that a negative interval blocks
        // every reload, and otherwise the interval must have passed: with 60000 ms and a load 30 s
        // ago it returns. Math.abs turns a clock set backwards into a positive gap.
        if (mLastAdRefreshTime != 0 && (adRefreshMinInterval < 0 || Math.abs(System.currentTimeMillis() - mLastAdRefreshTime) < adRefreshMinInterval))
            return;

        // Any earlier ad is released before a new one is requested.
        unLoadAd();

        JJAdManager.getInstance().getFeedAdView(mActivity, "1", adPid, 1
                , new JJAdManager.ADUnifiedListener() {
                    @Override
                    public void loadAdSuccess(List<AdBaseView> list) {
                        // The callback can arrive after the user left, so it checks the host
                        // first.
                        if (mActivity.isFinishing() || mActivity.isDestroyed()) return;
                        if (list != null && list.size() > 0) {
                            // Pid and time are recorded only on success with a non-empty list, so
                            // a failed load keeps the old gate values; only the first view is
                            // shown, full width, with rounded corners.
                            mLastAdPid = adPid;
                            mLastAdRefreshTime = System.currentTimeMillis();
                            mAdContainer.removeAllViews();
                            list.get(0).setClipViewCornerRadius(mActivity.getResources().getDimensionPixelSize(R.dimen.ad_base_view_corner));
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            mAdContainer.addView(list.get(0), lp);
                            mAdContainer.requestDisallowInterceptTouchEvent(false);
                        }
                    }

                    @Override
                    public void removeView(AdBaseView adBaseView) {
                        // Lets the ad manager take one of its views out of the container.
                        if (adBaseView != null) {
                            mAdContainer.removeView(adBaseView);
                        }
                    }
                });

    }

    private void unLoadAd() {
        // A zero time means nothing was ever loaded, so there is no ad to release.
        if (mLastAdRefreshTime == 0) return;

        ArrayList<String> ad = new ArrayList<>();
        ad.add(mLastAdPid);
        JJAdManager.getInstance().onDestroy(ad);
        mAdContainer.removeAllViews();
    }

    private void pauseAd() {
        // Pause and resume forward the last position id, wrapped in a one-element list, and skip
        // when no ad has loaded.
        if (mLastAdRefreshTime == 0) return;

        ArrayList<String> ad = new ArrayList<>();
        ad.add(mLastAdPid);
        JJAdManager.getInstance().onPause(ad);
    }

    private void resumeAd() {
        if (mLastAdRefreshTime == 0) return;

        // Called from onResume, paired with pauseAd in onPause.
        ArrayList<String> ad = new ArrayList<>();
        ad.add(mLastAdPid);
        JJAdManager.getInstance().onResume(ad);
    }

}
