/*
 * Fragment screen that starts and stops FTPServerService and shows the current Wi-Fi and server
 * state, plus an optional feed ad. Every refresh goes through updateUi, which reads Wi-Fi and
 * service state and rewrites the labels, button and instructions. It runs on view creation, on
 * start and resume, on a what-0 message to handler, and on each Wi-Fi or connectivity broadcast
 * caught by wifiReceiver. wifiReceiver is registered in onResume and unregistered in onPause, so
 * those two calls must stay paired. The ad is loaded shortly after onStart, then paused, resumed
 * and released with the fragment's lifecycle, keyed by the position id that last loaded.
 */
package com.obtatec.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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

import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.utils.LogUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.torvirex.Defaults;
import org.torvirex.Globals;
import org.torvirex.MyLog;
import org.torvirex.UiUpdater;

public class ServerControlActivity extends Fragment implements FileExplorerActivity.IBackPressedListener {
    private static final String TAG = "FileManager_ServerControlActivity";
    
    protected MyLog myLog = new MyLog(getClass().getName());
    private View mRootView;
    /**
     * Host activity captured in onCreateView; every later call that needs a Context or system
     * service goes through it, so nothing here may run before the view is created.
     */
    private Activity mActivity;
    private Button startStopButton;
    private TextView ipText;
    private TextView instructionText;
    private TextView instructionTextPre;
    private TextView instructionTextBigPre;
    private Space mSpace;

    /**
     * Container the ad view is added to; it is also used to post the delayed ad load in onStart.
     */
    private FrameLayout mAdContainer;
    /**
     * Wall-clock time of the last successful ad load, 0 until one succeeds; pauseAd, resumeAd and
     * unLoadAd do nothing while it is 0, and loadAdIfNeed uses it to throttle refreshes.
     */
    private long mLastAdRefreshTime;
    /**
     * Position id of the ad that last loaded, passed back to JJAdManager when pausing, resuming or
     * releasing it.
     */
    private String mLastAdPid;
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	LogUtil.d(TAG, "onCreateView.");
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.server_control_activity_light, container, false);
        // Seeds the shared Globals context with the application context when nothing has set it
        // yet, failing fast if the activity has none.
        if (Globals.getContext() == null) {
            Context applicationContext = mActivity.getApplicationContext();
            Objects.requireNonNull(applicationContext, "Null context!?!?!?");
            Globals.setContext(applicationContext);
        }
        ipText = (TextView) mRootView.findViewById(R.id.ip_address);
        instructionText = (TextView) mRootView.findViewById(R.id.instruction);
        instructionTextPre = (TextView) mRootView.findViewById(R.id.instruction_pre);
        instructionTextBigPre = (TextView) mRootView.findViewById(R.id.instruction_big_pre);
        startStopButton = (Button) mRootView.findViewById(R.id.start_stop_button);
        startStopButton.setOnClickListener(startStopListener);
        
        mSpace = (Space)mRootView.findViewById(R.id.ad_place_holder);
        mAdContainer = (FrameLayout)mRootView.findViewById(R.id.ad_container);
        
        // Fills in the views once before registering for UiUpdater messages, so the screen is
        // correct even if no message ever arrives.
        updateUi();
        UiUpdater.registerClient(handler);
        
        // Tapping the Wi-Fi icon opens the system Wi-Fi settings screen.
        mRootView.findViewById(R.id.wifi_state_image).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
            }
        });
        
        return mRootView;
    }
    
    /**
     * Receives UiUpdater messages. What 0 drops any queued copies of itself and refreshes once, so
     * a burst of update requests collapses into a single redraw; what 1 only clears pending what-1
     * messages; other values are ignored.
     */
    public Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    removeMessages(0);
                    updateUi();
                    break;
                case 1:
                    removeMessages(1);
                    break;
            }
        }
    };
    
    @Override
    public void onDestroy() {
    	LogUtil.d(TAG, "onDestroy.");
    	super.onDestroy();
        // Stops UiUpdater from delivering to this handler and releases any loaded ad.
        UiUpdater.unregisterClient(handler);
        unLoadAd();
	}

    @Override
    public void onPause() {
    	LogUtil.d(TAG, "onPause.");
        super.onPause();
        UiUpdater.unregisterClient(handler);
        myLog.l(Log.DEBUG, "Unregistered for wifi updates");
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws, so the two must stay balanced.
        mActivity.unregisterReceiver(wifiReceiver);
        pauseAd();
    }

    @Override
    public void onResume() {
    	LogUtil.d(TAG, "onResume.");
        super.onResume();
        // Re-registers because onPause unregistered the handler, then refreshes to catch changes
        // missed while paused.
        UiUpdater.registerClient(handler);
        updateUi();

        myLog.l(Log.DEBUG, "Registered for wifi updates");
        // Listens for both Wi-Fi on/off changes and connectivity changes, so joining or leaving a
        // network also refreshes the screen.
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(wifiReceiver, wifiFilter);
        
        resumeAd();
    }
    
    @Override
    public void onStart() {
    	LogUtil.d(TAG, "onStart.");
		super.onStart();
		UiUpdater.registerClient(handler);
        updateUi();
        
        //amigo延时加载广告
        mAdContainer.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // The delayed task can run after the host is gone, so it checks the activity
                // before touching preferences or the ad manager.
                if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    loadAdIfNeed();
                }
            }
        }, 300);
	}

	@Override
	public void onStop() {
		LogUtil.d(TAG, "onStop.");
		super.onStop();
		// Only the handler is dropped here; the Wi-Fi receiver was already unregistered in
		// onPause.
		UiUpdater.unregisterClient(handler);
	}

	/**
     * Updates the UI when the service starts or terminates, or when a wifi
     * change occurs.
     */
    public void updateUi() {
    	LogUtil.d(TAG, "updateUi.");
        myLog.l(Log.DEBUG, "Updating UI", true);

        // The SSID is read from the current connection, but it is shown only when FTPServerService
        // reports Wi-Fi enabled; otherwise the label shows the no-Wi-Fi hint.
        WifiInfo wifiInfo = ((WifiManager) (mActivity.getSystemService(Context.WIFI_SERVICE))).getConnectionInfo();
        String wifiId = null;
        if (wifiInfo != null) {
            wifiId = wifiInfo.getSSID();
        }
        boolean isWifiReady = FTPServerService.isWifiEnabled();
        //show wifi state
        Log.d(TAG, "wifiId: " + wifiId + ", isWifiReady: " + isWifiReady);
        setText(R.id.wifi_state, isWifiReady ? wifiId : getString(R.string.no_wifi_hint));
        
        // This overload only changes the text color: full opacity when Wi-Fi is ready, dimmed
        // otherwise.
        setText(R.id.wifi_state, isWifiReady);
        setText(R.id.wifi_state_light, isWifiReady);
        ImageView wifiStateImage = (ImageView) mRootView.findViewById(R.id.wifi_state_image);
        wifiStateImage.setImageResource(isWifiReady ? R.drawable.wifi_state4_light : R.drawable.wifi_state0_light);
        // Tints the icon with the theme accent only when connected and the color manager asks for
        // recoloring.
        changeColorImage(wifiStateImage, isWifiReady);
        // Read once here and reused for the button label and instruction visibility below.
        final boolean running = FTPServerService.isRunning();
        if(running) {
            myLog.l(Log.DEBUG, "updateUi: server is running", true);

            InetAddress wifiIp = FTPServerService.getWifiIp();
            if (wifiIp != null) {
                // The port is only shown when it differs from the standard FTP port
                String portNumberSuffix = FTPServerService.getPort() != 21 ? (":" + FTPServerService.getPort()) : "";
                ipText.setText("ftp" + "://"
                        + wifiIp.getHostAddress() + portNumberSuffix);
            }else {
                // A running server with no Wi-Fi address has nothing to show, so the service is
                // stopped and the address cleared.
                Context appCtx = mActivity.getApplicationContext();
                appCtx.stopService(new Intent(appCtx, FTPServerService.class));
                ipText.setText("");
            }
        }
        
        // The button is enabled only with Wi-Fi ready; losing Wi-Fi also stops a running server
        // and relabels the button.
        startStopButton.setEnabled(isWifiReady);
        if (isWifiReady) {
            startStopButton.setText(running ? R.string.stop_server :
                    R.string.start_server);
        } else {
            if (FTPServerService.isRunning()) {
                Context appCtx = mActivity.getApplicationContext();
                appCtx.stopService(new Intent(appCtx, FTPServerService.class));
            }
            startStopButton.setText(R.string.no_wifi);
        }

        // Update the instructions
        ipText.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
        // While stopped, the post-start instruction is removed and both pre-start instructions are
        // shown; while running it is the reverse.
        instructionText.setVisibility(running ? View.VISIBLE : View.GONE);
        instructionTextPre.setVisibility(running ? View.GONE : View.VISIBLE);
        instructionTextBigPre.setVisibility(running ? View.GONE : View.VISIBLE);
    }

    /**
     * Show a toast warning the user that they should enable external storage
     * to be able to use the FTP server.
     */
    private void warnIfNoExternalStorage() {
        // Any state other than mounted, such as removed or read-only, triggers the centered long
        // toast; startStopListener checks the same state again before starting.
        String storageState = Environment.getExternalStorageState();
        if(!storageState.equals(Environment.MEDIA_MOUNTED)){
            myLog.i("Warning due to storage state "+storageState);
            Toast toast = Toast.makeText(mActivity, R.string.enable_sd_card, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Start/stop toggle. It clears the last recorded error and does nothing at all unless
     * Defaults.chrootDir names an existing directory; that directory becomes the server root in
     * Globals before the service is started or stopped.
     */
    View.OnClickListener startStopListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Log.d(TAG, "startStopListener, onClick.");
            Globals.setLastError(null);
            String rootPath = Defaults.chrootDir;
            File chrootDir = new File(rootPath);
            if(!chrootDir.isDirectory()){
            	return;
            }
            Context appCtx = mActivity.getApplicationContext();
            Intent intent = new Intent(appCtx, FTPServerService.class);
            Globals.setChrootDir(chrootDir);
            // Starting requires mounted external storage: the user is warned otherwise and the
            // service is not started. When the server is already running, the click stops it.
            if (!FTPServerService.isRunning()) {
                warnIfNoExternalStorage();
                String storageState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(storageState)){
                	appCtx.startService(intent);
                }
            } else {
                appCtx.stopService(intent);
            }
        }
    };

    /**
     * This receiver is registered only while the fragment is resumed. It logs
     * the wifi state change and updates the UI.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Log.d(TAG, "wifiReceiver, onReceive, action: " + intent.getAction());
        	myLog.l(Log.DEBUG, "Wifi status broadcast received");
            updateUi();
        }
    };
    
    private void setText(int id, String text) {
        TextView textView = (TextView) mRootView.findViewById(id);
        textView.setText(text);
    }
    
    /**
     * Shares the name of the text setter but only sets the color: opaque gray 68,68,68 when Wi-Fi
     * is ready, the same gray at alpha 178 of 255 otherwise.
     */
    private void setText(int textId, boolean isWifiReady) {
        TextView textView = (TextView) mRootView.findViewById(textId);
        if (isWifiReady) {
            textView.setTextColor(Color.argb(255, 68, 68, 68));
        } else {
            textView.setTextColor(Color.argb(178, 68, 68, 68));
        }
    }
    
    /**
     * Tints the current drawable with the accent color only when connected and recoloring is on;
     * otherwise the drawable is left as set.
     */
    private void changeColorImage(ImageView img, boolean isConnected) {
        if (isConnected && ChameleonColorManager.isNeedChangeColor()) {
            img.getDrawable().setTint(ChameleonColorManager.getAccentColor_G1());
        }
    }

    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        return false;
    }
    
    /**
     * Loads one feed ad into mAdContainer when the Wi-Fi ad switch is on and a position id is
     * configured. After a successful load, a new one is requested only once the configured minimum
     * interval has passed; a negative interval means never reload. Example: with an interval of
     * 60000 ms and a load 30 s ago the call returns, but after 90 s it releases the old ad and
     * requests a new one. Math.abs makes a backwards clock change count as elapsed time.
     */
    private void loadAdIfNeed() {
        if (!SharedPreferencesUtil.getWlanAdSwitch(mActivity)) {
            return;
        }
        final String adPid = SharedPreferencesUtil.getWlanAdPositionId(mActivity);
        if (TextUtils.isEmpty(adPid)) {
            return;
        }
        long adRefreshMinInterval = SharedPreferencesUtil.getAdRefreshMinInterval(mActivity);
        if (mLastAdRefreshTime != 0
                && (adRefreshMinInterval < 0 || Math.abs(System.currentTimeMillis() - mLastAdRefreshTime) < adRefreshMinInterval)) {
            return;
        }
        // Releases the previous ad before asking for a new one.
        unLoadAd();
        
    	int adType = 1;
    	String adSourceId = "1";
        JJAdManager.getInstance().getFeedAdView(mActivity, adSourceId, adPid, adType, new JJAdManager.ADUnifiedListener() {
            @Override
            public void loadAdSuccess(List<AdBaseView> views) {
                // The callback may arrive after the host has closed, so the result is dropped
                // then.
                if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                if (views != null && views.size() > 0) {
                    // Only a non-empty result counts as a load: the time and id recorded here
                    // enable pause, resume and release. Only the first returned view is shown.
                    mLastAdPid = adPid;
                    mLastAdRefreshTime = System.currentTimeMillis();
                    mAdContainer.removeAllViews();
                    AdBaseView adView = views.get(0);
                    adView.setClipViewCornerRadius(mActivity.getResources().getDimensionPixelSize(R.dimen.ad_base_view_corner));
                    mAdContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    mAdContainer.requestDisallowInterceptTouchEvent(false);
                }
            }

            @Override
            public void removeView(AdBaseView views) {
                // Lets the ad manager take its own view out of the container.
                if (views != null) {
                    mAdContainer.removeView(views);
                }
            }
        });
    }
    
    /**
     * Forwards the pause to JJAdManager for the last loaded position id; skipped when no ad has
     * loaded yet.
     */
    private void pauseAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> pidList = new ArrayList<String>();
        pidList.add(mLastAdPid);
        JJAdManager.getInstance().onPause(pidList);
    }
    
    /**
     * Forwards the resume for the last loaded position id; skipped when no ad has loaded yet.
     */
    private void resumeAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> pidList = new ArrayList<String>();
        pidList.add(mLastAdPid);
        JJAdManager.getInstance().onResume(pidList);
    }
    
    /**
     * Releases the last loaded ad and clears the container. mLastAdRefreshTime is left unchanged,
     * so a later loadAdIfNeed still honours the refresh interval.
     */
    private void unLoadAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> pidList = new ArrayList<String>();
        pidList.add(mLastAdPid);
        JJAdManager.getInstance().onDestroy(pidList);
        mAdContainer.removeAllViews();
    }
}
