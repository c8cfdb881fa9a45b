/*
 * Hosts an online ringtone page in a WebView and turns the page's JavaScript requests into
 * background ring downloads. On view creation the layout is inflated, and a delayed INIT message
 * later inflates the WebView stub, configures it and loads the configured URL only when the
 * network is up. The page calls KuYinExt.setRing, which skips rings already downloaded, then
 * checks network and Wi-Fi, asking for confirmation on other connections before queuing the
 * download on ThreadPool. Results come back through mDownloadSettingHandler, which updates
 * RingDownloadManager and the shared KuYinDownloadMap and shows a toast.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.filemanager.apk.util.NetUtil;
import com.obtatec.filemanager.config.ConfigManager;
import com.obtatec.filemanager.musiclibrary.KuYinDownloadMap;
import com.obtatec.filemanager.musiclibrary.KuYinDownloadUtils;
import com.obtatec.filemanager.musiclibrary.RingDownloadManager;
import com.obtatec.filemanager.musiclibrary.RingInfo;
import com.obtatec.filemanager.musiclibrary.ThreadPool;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.NetworkUtil;
import com.obtatec.filemanager.utils.Statistics;

public class MusicLibraryFragment extends Fragment {

    public static final String KUYINH5_GN_CHANNEL = "http://m.diyring.cc/friend/YOUR_CHANNEL_ID";
    private static final String TAG = "FileManager_MusicLibraryFragment";
    /**
     * The only message value mHandler acts on; it triggers initViewStub.
     */
    private static final int INIT = 1;
    /**
     * Delay before the WebView stub is inflated, so onCreateView returns before any WebView work
     * starts.
     */
    private static final long DELAY_TIME = 100;// ms

    /**
     * Download states written into RingInfo.mDownloadState: idle after a failure, downloaded after
     * a success.
     */
    public static final int DOWNLOAD_STATE_IDLE = 0;
    public static final int DOWNLOAD_STATE_DOWNLOADED = 2;

    private AmigoActivity mActivity;
    private View mMusicLibraryLayout;
    private TextView mNoNetHint;
    private View mEmptyViewNoNet;
    private WebView mWebView;
    private ViewStub mViewstub;
    private String mMusicOnlineUrl;

    private KuYinDownloadMap mMap;  // recording downloading and downloaded ringes
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INIT) {
                initViewStub();
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Receives results through the handler passed to KuYinDownloadUtils.downloadRing. A non-empty
     * "fail" string marks a failure; otherwise "success" holds the ring id and "savePath" the file
     * path, and arg1 == 1 asks for a success toast.
     */
    private Handler mDownloadSettingHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle data = msg.getData();
            String error = data.getString("fail");
            String ringName = data.getString("name");
            // The value under "fail" is passed to downloadFail as the map key, and "name" is
            // formatted into the failure toast.
            if (isAdded() && error != null && !error.isEmpty()) {
                downloadFail(error);
                showDownloadToast(ringName, R.string.kuyin_download_fail);
                return;
            }
            String mId, mSavePath;
            mId = data.getString("success");
            mSavePath = data.getString("savePath");
            // Bookkeeping runs whether or not the fragment is attached; only the toast is gated on
            // isAdded.
            downloadComplete(mId, mSavePath);
            int type = msg.arg1;
            if (isAdded() && type == 1) {
                showDownloadToast(ringName, R.string.kuyin_download_success);
            }
        };
    };

    /**
     * Inflates the stub only once; later calls just toggle visibility and reload. After inflation,
     * the stub's setVisibility applies to the inflated WebView, so the page is hidden or shown
     * according to the current network state.
     */
    private void initViewStub() {
        if (mViewstub == null) {
            mViewstub = (ViewStub) mMusicLibraryLayout.findViewById(R.id.vs_webview);
            mWebView = (WebView) mViewstub.inflate();
            initWebview();
        }

        if (!NetUtil.isNetworkAvailable(mActivity)) {
            mViewstub.setVisibility(View.GONE);
        } else {
            mViewstub.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mMusicOnlineUrl);
        }
    }

    /**
     * Reads the page URL from ConfigManager first, which gives isSameHost its base. The page gets
     * the KuYinExt bridge under the name "KuYinExt", and links to other hosts go to an external
     * ACTION_VIEW activity.
     */
    private void initWebview() {
        Log.d(TAG, "mWebView == null: " + (mWebView == null));
        mMusicOnlineUrl = ConfigManager.getInstance().getUrl("music",
                "online_music");
        Log.d(TAG, "mMusicOnlineUrl: " + mMusicOnlineUrl);
        // JavaScript must be enabled for the page to reach KuYinExt.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("GBK");
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load same-host pages itself; the true below
                // means the WebView never loads other hosts, even when no activity can open them.
                if (isSameHost(url)) {
                    return false;
                }
                try {// 其他站点的页面交给外部浏览器打开
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "no activity for url: " + url);
                }
                return true;
            }
        });
        mWebView.requestFocus();
        mWebView.addJavascriptInterface(new KuYinExt(), "KuYinExt");
        // Back on key-up walks the WebView's history first; returning false when there is no
        // history leaves the key to the activity.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mWebView.canGoBack()) {
                        Log.d(TAG, "onKey KeyEvent.KEYCODE_BACK ");
                        mWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Compares hosts case-insensitively, so hosts that differ only in letter case match. A null
     * link, a null base URL (before initWebview has run) or a URL without a host gives false, and
     * the link is sent outside.
     */
    private boolean isSameHost(String url) {
        if (url == null || mMusicOnlineUrl == null) {
            return false;
        }
        String host = Uri.parse(mMusicOnlineUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    class KuYinExt {
        @JavascriptInterface
        public void setRing(String ringid, String url, String ringname) {
            Log.d(TAG, "JavascriptInterface, KuYinExt, wno: " + ringid + ", url: " + url
                    + ", wname: " + ringname);
            showDownloadModeDialog(ringid, url, ringname);
        }
    }

    /**
     * A ring that RingDownloadManager reports as downloaded only gets a toast; any other ring goes
     * on to the network checks.
     */
    private void showDownloadModeDialog(String ringid, String url, String ringname) {
        if (RingDownloadManager.getInstance()
                .isDownloaded(ringid)) {
            showDownloadToast(R.string.download_already);
        } else {
            networkProcess(ringid, ringname, url);
        }

    }

    /**
     * No network: toast and stop. Wi-Fi: download at once. Any other connection: ask first through
     * showDataReminderDialog.
     */
    private void networkProcess(String ringid, String ringname, String url) {
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable();
        LogUtil.d(TAG, "isNetworkAvailable: ", String.valueOf(isNetworkAvailable));
        if (!isNetworkAvailable) {
            showDownloadToast(R.string.network_error);
        } else {
            boolean isWifiAvailable = NetworkUtil.isWifiAvailable();
            LogUtil.d(TAG, "isWifiAvailable: ", String.valueOf(isWifiAvailable));
            if (isWifiAvailable) {
                doDownloadAndSetting(ringid, ringname, url);
            } else {
                showDataReminderDialog(ringid, ringname, url);
            }
        }
    }

    /**
     * Only the positive button starts the download; cancelling just dismisses the dialog and
     * changes no state.
     */
    private void showDataReminderDialog(final String ringid, final String ringname,
            final String url) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
                mActivity);
        String title = mActivity
                .getString(R.string.msg_data_used_toast);
        builder.setTitle(title);
        String message = mActivity
                .getString(R.string.msg_data_used_info);
        builder.setMessage(message);
        String positiveButtonText = mActivity
                .getString(R.string.msg_data_used_ok);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d(TAG, "PositiveButton onClick, dialog: ", dialog.toString(),
                        ", id: ", String.valueOf(which));
                dialog.dismiss();
                doDownloadAndSetting(ringid, ringname, url);
            }
        });
        String negativeButtonText = mActivity
                .getString(R.string.msg_data_used_cancel);
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d(TAG, "NegativeButton onClick, dialog: ", dialog.toString(),
                        ", which: ", String.valueOf(which));
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Synchronized on the fragment, so concurrent requests hand their runnables to ThreadPool one
     * at a time. The start toast is shown before the pool is asked, so when start returns false
     * the user sees the start toast followed by the limit toast.
     */
    private synchronized void doDownloadAndSetting(final String ringid, final String ringname,
            final String url) {
        showDownloadToast(ringname, R.string.kuyin_download_toast);
        final String finalUrl = url;
        final String finalRingName = ringname;
        Runnable runnable = new Runnable() {
            public void run() {
                KuYinDownloadUtils.downloadRing(mDownloadSettingHandler,
                        mActivity, finalUrl, finalRingName, ringid);
            };
        };
        boolean isStarted = ThreadPool.getInstance().start(runnable);
        if (!isStarted) {
            showDownloadToast(R.string.max_download_task_reached);
        }
    }

    /**
     * Binds the no-network views and schedules INIT. The stub is inflated later by initViewStub,
     * so on the first call mViewstub is still null and the hide below is skipped.
     */
    public void initView() {

        mEmptyViewNoNet = mMusicLibraryLayout.findViewById(R.id.empty_view_no_net);
        mNoNetHint = (TextView) mMusicLibraryLayout.findViewById(R.id.empty_tv);

        mHandler.sendEmptyMessageDelayed(INIT, DELAY_TIME);

        if (!NetUtil.isNetworkAvailable(mActivity)) {
            mEmptyViewNoNet.setVisibility(View.VISIBLE);
            mEmptyViewNoNet.setOnClickListener(mOnClickListener);
            if (mViewstub != null) {
                mViewstub.setVisibility(View.GONE);
            }
            mNoNetHint.setText(R.string.hot_app_footer_network_err);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AmigoActivity or the cast throws. Inflating with a null parent means
        // the root view's layout params from the container are not applied.
        mActivity = (AmigoActivity) getActivity();
        mMusicLibraryLayout = inflater.inflate(R.layout.fragment_music_library, null);
        mMap = KuYinDownloadMap.getInstance();
        initView();
        return mMusicLibraryLayout;
    }

    @Override
    public void onDestroy() {
        // Drops a pending INIT so initViewStub cannot run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
        if (isVisibleToUser) {
            Statistics.onEvent(mActivity, "在线音乐");
            setOptionsMenu();
        }
    }

    private void setOptionsMenu() {
        Log.d(TAG, "setOptionsMenu true.");
        mActivity.setOptionsMenuHideMode(true);
    }

    /**
     * Takes the name from the last path segment minus its extension, e.g. a path ending in
     * "/song.mp3" gives "song". It registers the ring with RingDownloadManager, then marks the map
     * entry downloaded with its path. Any exception along the way is printed and the remaining
     * steps are skipped.
     */
    private void downloadComplete(String mId, String mSavePath) {
        try {
            String[] ringName = mSavePath.split("/");
            String ringNoSuffix = ringName[ringName.length - 1]
                    .substring(0, ringName[ringName.length - 1].lastIndexOf("."));
            RingInfo mRingInfo = new RingInfo();
            mRingInfo.mId = mId;
            mRingInfo.mName = ringNoSuffix;
            mRingInfo.mSavePath = mSavePath;
            RingDownloadManager.getInstance().KuyinDownloadCompl(
                    mId, mRingInfo);
            // The entry read back from the map, not the RingInfo just built, is the one updated
            // and stored.
            mRingInfo = mMap.get(mId);
            mRingInfo.mDownloadState = DOWNLOAD_STATE_DOWNLOADED;
            mRingInfo.mSavePath = mSavePath;
            mMap.put(mId, mRingInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an entry when the id is unknown, so a failure always leaves an idle entry in the
     * map.
     */
    private void downloadFail(String ringId) {
        RingInfo mRingInfo = mMap.get(ringId);
        if (mRingInfo == null) {
            mRingInfo = new RingInfo();
            mRingInfo.mId = ringId;
        }
        mRingInfo.mDownloadState = DOWNLOAD_STATE_IDLE;
        mMap.put(ringId, mRingInfo);
    }

    /**
     * The string resource takes ringName as a format argument. Both overloads do nothing when the
     * fragment is detached or before onCreateView has set mActivity.
     */
    private void showDownloadToast(final String ringName, final int resId) {
        if (isAdded() && mActivity != null) {
            String word = String.format(getResources().getString(resId), ringName);
            Toast.makeText(mActivity, word, Toast.LENGTH_SHORT).show();
        }
    }

    private void showDownloadToast(final int resId) {
        if (isAdded() && mActivity != null) {
            String word = getResources().getString(resId);
            Toast.makeText(mActivity, word, Toast.LENGTH_SHORT).show();
        }
    }
}
