/*
 * Shows a control screen for the FTP server service: it reflects Wi-Fi and server state, starts or
 * stops the service from one button, and shows a feed ad below. updateUi reads Wi-Fi info and
 * FTPServerService's static status, then sets texts, icons and visibilities, and it stops the
 * service when Wi-Fi is not ready or no Wi-Fi address is known. updateUi runs at view creation, on
 * start and resume, from the Wi-Fi broadcast receiver and from handler message 0. The handler is
 * registered with UiUpdater in onCreateView, onStart and onResume, and unregistered in onPause,
 * onStop and onDestroy. The ad methods share mLastAdRefreshTime and mLastAdPid, where a zero time
 * means no ad has loaded yet.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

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

import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.torvirex.Defaults;
import com.quatalio.app.android.timelyInfo.torvirex.Globals;
import com.quatalio.app.android.timelyInfo.torvirex.MyLog;
import com.quatalio.app.android.timelyInfo.torvirex.UiUpdater;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runs as a fragment whose host activity is captured in onCreateView, so the listeners and
 * lifecycle methods that use mActivity must not run before that call.
 */
public class ServerControlActivity extends Fragment implements FileExplorerActivity.IBackPressedListener
{
    private static final String                     TAG = "FileManager_ServerControlActivity";
    private              Activity                   mActivity;
    private              View                       mRootView;
    /**
     * Wall-clock millis of the last successful ad load, set only in loadAdSuccess; pauseAd,
     * resumeAd and unLoadAd all do nothing while it is 0.
     */
    private              long                       mLastAdRefreshTime;//广告上次刷新时间
    /**
     * Position id of the last loaded ad, passed as a one-element list to the JJAdManager pause,
     * resume and destroy calls.
     */
    private              String                     mLastAdPid;
    // Represents us (the server) to the outside world.
    private              TextView                   ipText;
    private              TextView                   instructionText;
    private              TextView                   instructionTextPre;
    private              TextView                   instructionTextBigPre;
    private              Button                     startStopButton;
    private              Space                      mSpace;
    private              FrameLayout                mAdContainer;
    protected            MyLog                      myLog         = new MyLog(getClass().getName());
    // Handles the UI update messages posted through UiUpdater.
    public               Handler                    handler       = new Handler() {
        public void handleMessage(Message msg) {
            // Message 0 first drops any queued messages with the same code, so a burst of posts
            // collapses into one updateUi call; message 1 only drops queued copies of itself.
            switch (msg.what) {
                case 0: // UiUpdater
                    removeMessages(0);
                    updateUi();
                    break;

                case 1:
                    removeMessages(1);
                    break;
            }
        }
    };
    // When the start/stop button is pressed...
    View.OnClickListener startStopListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "startStopListener, onClick.");

            Globals.setLastError(null);
            // Nothing happens if the configured chroot path is not an existing directory, and no
            // message is shown in that case.
            String chrootDir = Defaults.chrootDir;
            File chrootDirAsFile = new File(chrootDir);
            if (!chrootDirAsFile.isDirectory())
                return;

            Context context = mActivity.getApplicationContext();
            Intent                              intent      = new Intent(context, FTPServerService.class);

            // The chroot is recorded in Globals on both the start path and the stop path.
            Globals.setChrootDir(chrootDirAsFile);

            // The button toggles: a stopped service is started only when external storage is
            // mounted, otherwise the toast from warnIfNoExternalStorage is the only feedback; a
            // running service is stopped. The screen is not refreshed here but later through
            // updateUi.
            if (!FTPServerService.isRunning()) {
                warnIfNoExternalStorage();
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    context.startService(intent);
                }
            }
            else {
                context.stopService(intent);
            }
        }
    };

    /**
     * Tints the Wi-Fi icon with the accent color only when Wi-Fi is ready and color changing is
     * active; in every other case the drawable is left as it is.
     */
    private void changeColorImage(ImageView image, boolean isWifiEnable){
        if(!isWifiEnable){
            return;
        }else{
            if(ChameleonColorManager.isNeedChangeColor()){//以华丽变色的时候
                Drawable drawable = image.getDrawable();
                drawable.setTint(ChameleonColorManager.getAccentColor_G1());//点亮的wifi图标设置为 华丽变色
            }
        }
    }

    /**
     * 加载广告
     */
    private void loadAdIfNeed() {
        // A load needs the switch on, a non-empty position id and enough elapsed time.
        if (!SharedPreferencesUtil.getWlanAdSwitch(mActivity)) {//广告开关
            return;
        }
        final String adPid = SharedPreferencesUtil.getWlanAdPositionId(mActivity);
        if (TextUtils.isEmpty(adPid)) {
            return;
        }
        long adRefreshMinInterval = SharedPreferencesUtil.getAdRefreshMinInterval(mActivity);
        // With a minimum interval of 60000 ms and a last load 20000 ms ago, this returns early; a
        // negative interval blocks every reload after the first success. Math.abs treats a clock
        // moved backwards like one moved forwards by the same amount.
        if (mLastAdRefreshTime != 0 && (adRefreshMinInterval < 0 || Math.abs(System.currentTimeMillis() - mLastAdRefreshTime) < adRefreshMinInterval)) {
            return;
        }
        // The previous ad is destroyed and its views removed before the new request, so only the
        // new ad is left in the container.
        unLoadAd();
        JJAdManager.getInstance().getFeedAdView(mActivity, "1", adPid, 1, new JJAdManager.ADUnifiedListener() {
            @Override
            public void loadAdSuccess(List<AdBaseView> list) {
                // The result may arrive while the host activity is closing, in which case it is
                // dropped; an empty or null list leaves the old state untouched.
                if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                if (list != null && list.size() > 0) {
                    mLastAdPid = adPid;
                    mLastAdRefreshTime = System.currentTimeMillis();
                    mAdContainer.removeAllViews();
                    // Only the first returned view is shown, with its corners clipped to the
                    // ad_base_view_corner dimension and full width in the container.
                    list.get(0).setClipViewCornerRadius(mActivity.getResources().getDimensionPixelSize(R.dimen.ad_base_view_corner));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mAdContainer.addView(list.get(0), layoutParams);
                    mAdContainer.requestDisallowInterceptTouchEvent(false);
                }
            }

            @Override
            public void removeView(AdBaseView adBaseView) {
                if (adBaseView != null) {
                    mAdContainer.removeView(adBaseView);
                }
            }
        });
    }

    /**
     * Forwards the pause to the ad manager for the last ad id, skipped when no ad has loaded.
     */
    private void pauseAd() {
        if (mLastAdRefreshTime == 0) {//广告未加载
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(mLastAdPid);
        JJAdManager.getInstance().onPause(list);
    }

    /**
     * Forwards the resume to the ad manager for the last ad id, skipped when no ad has loaded.
     */
    private void resumeAd() {
        if (mLastAdRefreshTime == 0) {//广告未加载
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(mLastAdPid);
        JJAdManager.getInstance().onResume(list);
    }

    /**
     * Uses the same dark gray in both states, fully opaque (alpha 0xff) when open and about 70
     * percent opaque (0xb2, 178 of 255) when not.
     */
    private void setText(int id, boolean open) {
        TextView textView = mRootView.findViewById(id);
        if (open) {
            textView.setTextColor(Color.argb(0xff, 0x44, 0x44, 0x44));
        }
        else {
            textView.setTextColor(Color.argb(0xb2, 0x44, 0x44, 0x44));
        }
    }

    /**
     * Sets the text rather than the color; updateUi calls both overloads on the same view.
     */
    private void setText(int id, String text) {
        TextView textView = (TextView) mRootView.findViewById(id);
        textView.setText(text);
    }

    /**
     * mLastAdRefreshTime is not reset here, so the refresh interval in loadAdIfNeed still counts
     * from the last successful load.
     */
    private void unLoadAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(mLastAdPid);
        JJAdManager.getInstance().onDestroy(list);
        mAdContainer.removeAllViews();
    }

    /* BroadcastReceiver that detects wifi state changes */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Log.d(TAG, "wifiReceiver, onReceive, action: " + intent.getAction());
            myLog.l(Log.DEBUG, "Wifi status broadcast received");
            updateUi();
        }
    };

    /* Checks for non-present or non-writeable SD card. If either is the case,
     * then display a popup message. */
    private void warnIfNoExternalStorage() {
        // Only a toast is shown here; the caller separately checks the storage state before
        // starting the service.
        String storageState = Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            myLog.i("Warning due to storage state " + storageState);
            Toast toast = Toast.makeText(mActivity, R.string.enable_sd_card,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /* This is where we initialize the state of the user interface */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.d(TAG, "onCreateView.");
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.server_control_activity_light, container, false);
        // We must initialize the globals in order to know how to react when
        // a button is pressed

        if (Globals.getContext() == null) {
            Context context = mActivity.getApplicationContext();
            Objects.requireNonNull(context, "Null context!?!?!?");
            Globals.setContext(context);
        }

        // Initialize handles to UI elements
        ipText = (TextView) mRootView.findViewById(R.id.ip_address);
        instructionText = (TextView) mRootView.findViewById(R.id.instruction);
        instructionTextPre = (TextView) mRootView.findViewById(R.id.instruction_pre);
        instructionTextBigPre = (TextView) mRootView.findViewById(R.id.instruction_big_pre);
        startStopButton = (Button) mRootView.findViewById(R.id.start_stop_button);

        // Register handlers for UI elements
        startStopButton.setOnClickListener(startStopListener);
        mSpace = (Space) mRootView.findViewById(R.id.ad_place_holder);
        mAdContainer = (FrameLayout) mRootView.findViewById(R.id.ad_container);

        // The screen is filled once before the handler is registered, so the first frame already
        // shows the current state.
        updateUi();
        UiUpdater.registerClient(handler);

        // Tapping the Wi-Fi icon opens the system Wi-Fi settings screen.
        mRootView.findViewById(R.id.wifi_state_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent popWifiSettings = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(popWifiSettings);
            }
        });

        return mRootView;
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy.");
        super.onDestroy();
        UiUpdater.unregisterClient(handler);
        // Destroys the current ad, if any, after the handler is unregistered.
        unLoadAd();
    }

    @Override
    public void onPause()
    {
        LogUtil.d(TAG, "onPause.");
        super.onPause();
        UiUpdater.unregisterClient(handler);
        myLog.l(Log.DEBUG, "Unregistered for wifi updates");
        // Pairs with registerReceiver in onResume; the two must stay balanced across each pause
        // and resume.
        mActivity.unregisterReceiver(wifiReceiver);
        pauseAd();
    }

    @Override
    public void onResume()
    {
        LogUtil.d(TAG, "onResume.");
        super.onResume();
        UiUpdater.registerClient(handler);
        updateUi();
        myLog.l(Log.DEBUG, "Registered for wifi updates");
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Just in case something nasty is going on like the service being killed
        // by the OS in the background, we register for cxn status changed
        // broadcasts.
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(wifiReceiver, wifiFilter);
        // Resumes the ad paused in onPause, if one has loaded.
        resumeAd();
    }

    @Override
    public void onStart()
    {
        LogUtil.d(TAG, "onStart.");
        super.onStart();
        UiUpdater.registerClient(handler);
        updateUi();
        // Ad loading is delayed 300 ms and skipped if the activity is finishing or destroyed by
        // then; loadAdIfNeed then applies its own interval check, so a restart within the interval
        // keeps the current ad.
        mAdContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!(mActivity.isDestroyed() || mActivity.isFinishing())) {
                    loadAdIfNeed();//加载广告
                }
            }
        }, 300);
    }

    @Override
    public void onStop()
    {
        LogUtil.d(TAG, "onStop.");
        super.onStop();
        UiUpdater.unregisterClient(handler);
    }

    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        // Returns false in every case.
        return false;
    }

    // Make our changes on the UI to reflect configuration and service state
    public void updateUi() {
        LogUtil.d(TAG, "updateUi.");
        myLog.l(Log.DEBUG, "Updating UI", true);
        // The SSID comes from WifiManager, while readiness comes from
        // FTPServerService.isWifiEnabled, so the label shows the SSID only when the service
        // reports Wi-Fi ready and a hint text otherwise.
        WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiId = wifiInfo != null ? wifiInfo.getSSID() : null;
        boolean isWifiReady = FTPServerService.isWifiEnabled();

        Log.d(TAG, "wifiId: " + wifiId + ", isWifiReady: " + isWifiReady);

        // Update the UI
        setText(R.id.wifi_state, isWifiReady ? wifiId : getString(R.string.no_wifi_hint));

        // Both Wi-Fi labels are dimmed together when Wi-Fi is not ready.
        setText(R.id.wifi_state, isWifiReady);

        setText(R.id.wifi_state_light, isWifiReady);
        ImageView wifiImg = (ImageView) mRootView.findViewById(R.id.wifi_state_image);
        wifiImg.setImageResource(isWifiReady ? R.drawable.wifi_state4_light : R.drawable.wifi_state0_light);
        changeColorImage(wifiImg, isWifiReady);

        boolean running = FTPServerService.isRunning();
        if (running) {
            myLog.l(Log.DEBUG, "updateUi: server is running", true);
            InetAddress address = FTPServerService.getWifiIp();
            if (address != null) {
                String port = ":"+FTPServerService.getPort();
                ipText.setText("ftp://" + address.getHostAddress() + ((FTPServerService.getPort() == 21) ? "" : port));
            }
            else {
                Context context = mActivity.getApplicationContext();
                Intent          intent  = new Intent(context, FTPServerService.class);
                context.stopService(intent);
                ipText.setText("");
            }
        }

        // Without Wi-Fi the button is disabled and labelled no_wifi; with Wi-Fi its label follows
        // the running flag read above.
        startStopButton.setEnabled(isWifiReady);
        if (isWifiReady) {
            startStopButton.setText(running ? R.string.stop_server : R.string.start_server);
        }
        else {
            // The running state is read again here, and a running service is stopped once Wi-Fi is
            // gone.
            if (FTPServerService.isRunning()) {
                // server is running, wifi not enabled
                Context context = mActivity.getApplicationContext();
                Intent          intent  = new Intent(context, FTPServerService.class);
                context.stopService(intent);
            }
            startStopButton.setText(R.string.no_wifi);
        }

        // The address text becomes INVISIBLE and keeps its space, while the instruction views swap
        // with GONE depending on the running flag read earlier in this method.
        ipText.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
        instructionText.setVisibility(running ? View.VISIBLE : View.GONE);
        instructionTextPre.setVisibility(running ? View.GONE : View.VISIBLE);
        instructionTextBigPre.setVisibility(running ? View.GONE : View.VISIBLE);
    }
}
