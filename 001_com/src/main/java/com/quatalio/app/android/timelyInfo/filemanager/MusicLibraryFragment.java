/*
 * Hosts an online music page in a WebView and turns the page's download requests into ring
 * downloads. onCreateView inflates the layout and calls initView, which posts a delayed INIT
 * message; mHandler then inflates the WebView stub once, configures it and loads the configured
 * URL when a network is up. Page script calls KuYinExt.setRing, which skips rings that are already
 * downloaded, checks the connection, asks before using mobile data and hands the download to
 * ThreadPool. Results come back through mDownloadSettingHandler, which updates RingDownloadManager
 * and the shared KuYinDownloadMap entry and shows a toast.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;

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

import com.quatalio.app.android.timelyInfo.apk.util.NetUtil;
import com.quatalio.app.android.timelyInfo.config.ConfigManager;
import com.quatalio.app.android.timelyInfo.musiclibrary.KuYinDownloadMap;
import com.quatalio.app.android.timelyInfo.musiclibrary.KuYinDownloadUtils;
import com.quatalio.app.android.timelyInfo.musiclibrary.RingDownloadManager;
import com.quatalio.app.android.timelyInfo.musiclibrary.RingInfo;
import com.quatalio.app.android.timelyInfo.musiclibrary.ThreadPool;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.NetworkUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

public class MusicLibraryFragment extends Fragment {
    private static final String TAG = "FileManager_MusicLibraryFragment";
    /**
     * Values written to RingInfo.mDownloadState in the shared map: a failure resets an entry to 0,
     * and a completed download sets it to 2.
     */
    public static final int DOWNLOAD_STATE_IDLE = 0;
    public static final int DOWNLOAD_STATE_DOWNLOADED = 2;

    /**
     * Delay in milliseconds before the INIT message inflates the WebView, so the WebView is built
     * after onCreateView has returned the layout.
     */
    private static final long DELAY_TIME = 100;
    private static final int INIT = 1;
    public static final String KUYINH5_GN_CHANNEL = "http://m.diyring.cc/friend/CHANNEL_ID";
    private String mMusicOnlineUrl;
    private WebView mWebView;
    private KuYinDownloadMap mMap;
    private AmigoActivity mActivity;
    private View mMusicLibraryLayout;
    private ViewStub mViewstub;

    private View mEmptyViewNoNet;
    private TextView mNoNetHint;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; only INIT is acted on and other messages are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT:
                    initViewStub();// 初始化内部视图
                    break;
                default:
                    break;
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
     * Runs from the INIT message and inflates the stub at most once, because a ViewStub can be
     * inflated only once; initWebview also fills mMusicOnlineUrl, which the loadUrl call below
     * reads, so it must run first.
     */
    private void initViewStub() {
        if (mViewstub == null) {
            mViewstub = (ViewStub) mMusicLibraryLayout.findViewById(R.id.vs_webview);
            mWebView = (WebView) mViewstub.inflate();
            initWebview();
        }
        // Checked on every call, so a later call reloads the page or hides the stub to match the
        // current connection.
        if (!NetUtil.isNetworkAvailable(mActivity)) {// 无网
            mViewstub.setVisibility(View.GONE);
        } else {// 有网则显示视图并加载页面
            mViewstub.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mMusicOnlineUrl);
        }

    }

    /**
     * Reads the page URL from ConfigManager, enables JavaScript with GBK as the default text
     * encoding, keeps same-host links inside the WebView, exposes KuYinExt to page script and lets
     * Back walk the WebView history.
     */
    private void initWebview() {
        Log.d(TAG, "mWebView == null: " + (mWebView == null));
        mMusicOnlineUrl = ConfigManager.getInstance().getUrl("music",
            "online_music");// 在线音乐URL
        Log.d(TAG, "mMusicOnlineUrl: " + mMusicOnlineUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("GBK");
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);// 设置字体大小
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load same-host links itself; any other link,
                // including one isSameHost cannot compare, goes to an external ACTION_VIEW
                // activity, and returning true stops the WebView from loading it.
                if (isSameHost(url)) {
                    return false;
                }
                try {// 其他站点的页面交给外部浏览器打开
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // With no app able to open the link, it is only logged and the click does
                    // nothing.
                    Log.w(TAG, "no activity for url: " + url);
                }
                return true;
            }
        });
        mWebView.requestFocus();
        // Page script reaches setRing through a global object named KuYinExt; only methods marked
        // @JavascriptInterface are visible to it.
        mWebView.addJavascriptInterface(new KuYinExt(), "KuYinExt");
        mWebView.setOnKeyListener(new View.OnKeyListener() { // webview可以后退

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each Back press once; with no history it
                // returns false, so the key falls through to the default Back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && mWebView.canGoBack()) {
                    Log.d(TAG, "onKey KeyEvent.KEYCODE_BACK ");
                    mWebView.goBack();
                    return true;
                }
                return false;

            }
        });
    }

    /**
     * Compares hosts without regard to case; it returns false when either URL is null or the
     * configured URL has no host, so such links are treated as another site.
     */
    private boolean isSameHost(String url) {
        if (url == null || mMusicOnlineUrl == null) {
            return false;
        }
        String host = Uri.parse(mMusicOnlineUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * 显示下载设置Dialog
     * @param wno
     * @param wurl
     * @param wname
     */
    private void showDownloadModeDialog(String wno, String wurl, String wname) {

        // RingDownloadManager is keyed by the ring number wno; a ring it already knows is reported
        // and not fetched again.
        if (RingDownloadManager.getInstance().isDownloaded(wno)) {// 已下载则提示
            showDownloadToast(R.string.download_already);
            return;
        }
        // networkProcess takes the name before the URL, the reverse of this method's parameter
        // order.
        networkProcess(wno, wname, wurl);
    }

    /**
     * No connection ends with an error toast; Wi-Fi downloads at once; any other connection first
     * shows the data-usage dialog.
     */
    private void networkProcess(String wno, String wname, String wurl) {
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable();
        LogUtil.d(TAG, "isNetworkAvailable: ", String.valueOf(isNetworkAvailable));
        if (!isNetworkAvailable) {
            showDownloadToast(R.string.network_error);
            return;
        }

        boolean isWifiAvailable = NetworkUtil.isWifiAvailable();
        LogUtil.d(TAG, "isWifiAvailable: ", String.valueOf(isWifiAvailable));
        if (isWifiAvailable) {
            doDownloadAndSetting(wno, wname, wurl);
        } else {
            showDataReminderDialog(wno, wname, wurl);
        }
    }

    private void setOptionsMenu() {
        Log.d(TAG, "setOptionsMenu true.");
        mActivity.setOptionsMenuHideMode(true);
    }

    /**
     * Only the positive button starts the download; cancelling just dismisses the dialog, so
     * nothing is recorded for the ring.
     */
    private void showDataReminderDialog(final String wno,
                                        final String wname,
                                        final String wurl) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.msg_data_used_toast));
        builder.setMessage(mActivity.getString(R.string.msg_data_used_info));
        builder.setPositiveButton(mActivity.getString(R.string.msg_data_used_ok),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    LogUtil.d(TAG,
                        "PositiveButton onClick, dialog: ", dialog.toString(),
                        ", id: ", String.valueOf(id));
                    dialog.dismiss();
                    doDownloadAndSetting(wno, wname, wurl);
                }
            });
        builder.setNegativeButton(mActivity.getString(R.string.msg_data_used_cancel),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.d(TAG,
                        "NegativeButton onClick, dialog: ", dialog.toString(),
                        ", which: ", String.valueOf(which));
                    dialog.dismiss();

                }
            });
        AmigoAlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the downloading toast before queuing; KuYinDownloadUtils.downloadRing runs on a
     * ThreadPool thread and reports through mDownloadSettingHandler. When start returns false, the
     * max-tasks toast follows the downloading toast.
     */
    private synchronized void doDownloadAndSetting(final String wno,
                                                   final String wname,
                                                   final String wurl) {
        showDownloadToast(wname, R.string.kuyin_download_toast);// downloading ...
        if (!ThreadPool.getInstance().start(new Runnable() {
            @Override
            public void run() {
                KuYinDownloadUtils.downloadRing(mDownloadSettingHandler, mActivity, wurl, wname,
                    wno);
            }
        })) {
            showDownloadToast(R.string.max_download_task_reached);
        }
    }

    /**
     * Receives download results in a Bundle: a non-empty fail value holds the failed ring's id;
     * otherwise success holds the id and savePath the file path. name fills the toasts.
     */
    private Handler mDownloadSettingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String msgFail = bundle.getString("fail");
            String wname = bundle.getString("name");
            // A non-empty fail value marks a failure: the map entry is reset and the failure toast
            // is shown.
            if (isAdded() && msgFail != null && !msgFail.isEmpty()) {// 下载失败
                downloadFail(msgFail);
                showDownloadToast(wname, R.string.kuyin_download_fail);
                return;
            }

            String msgSuccess = bundle.getString("success");
            String msgSavePath = bundle.getString("savePath");
            downloadComplete(msgSuccess, msgSavePath);
            // arg1 == 1 is the only case that shows the success toast; other values still update
            // the records without a toast.
            int arg1 = msg.arg1;
            if (isAdded() && arg1 == 1) {
                showDownloadToast(wname, R.string.kuyin_download_success);
            }
        }

    };

    /**
     * Derives the display name from the save path: music/song.mp3 splits on / to song.mp3, and
     * cutting at the last dot gives song. It registers the ring with RingDownloadManager and then
     * marks the map entry downloaded; any exception along the way, such as a file name with no dot
     * or no map entry for the id, is printed and the remaining steps are skipped.
     */
    private void downloadComplete(String msgSuccess, String msgSavePath) {
        try {
            String savePathSplit[] = msgSavePath.split("/");
            String name = savePathSplit[savePathSplit.length - 1];
            String songName = name.substring(0, name.lastIndexOf("."));
            RingInfo ringInfo = new RingInfo();
            ringInfo.mId = msgSuccess;
            ringInfo.mName = songName;
            ringInfo.mSavePath = msgSavePath;
            RingDownloadManager.getInstance().KuyinDownloadCompl(msgSuccess, ringInfo);
            RingInfo fileItem = mMap.get(msgSuccess);
            fileItem.mDownloadState = DOWNLOAD_STATE_DOWNLOADED;
            fileItem.mSavePath = msgSavePath;
            mMap.put(msgSuccess, fileItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys the entry by the failed ring's id, creates it if absent and resets it to
     * DOWNLOAD_STATE_IDLE.
     */
    private void downloadFail(String msgFail) {
        RingInfo fileItem = mMap.get(msgFail);
        if (fileItem == null) {
            fileItem = new RingInfo();
            fileItem.mId = msgFail;
        }
        fileItem.mDownloadState = DOWNLOAD_STATE_IDLE;
        mMap.put(msgFail, fileItem);
    }

    /**
     * Both toast helpers return early when the fragment is detached or has no activity, because
     * getResources needs an attached fragment and download results can arrive later; the resource
     * string is used as a String.format pattern with wname as its only argument.
     */
    private void showDownloadToast(String wname, int id) {
        if (!isAdded() || mActivity == null) {
            return;
        }
        String toastText = String.format(getResources().getString(id),
            wname);
        Toast.makeText(mActivity, toastText, Toast.LENGTH_SHORT).show();
    }

    private void showDownloadToast(int id) {
        if (!isAdded() || mActivity == null) {
            return;
        }
        String toastText = getResources().getString(id);
        Toast.makeText(mActivity, toastText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Bridge object given to the page; setRing receives the ring number, download URL and name and
     * runs the same already-downloaded and network checks as any download.
     */
    class KuYinExt {
        @JavascriptInterface
        public void setRing(String wno, String wurl, String wname) {
            Log.d(TAG, "JavascriptInterface, KuYinExt, wno: " + wno + ", url: " + wurl
                + ", wname: " + wname);
            showDownloadModeDialog(wno, wurl, wname);
        }
    }

    /**
     * Finds the no-network views, schedules INIT and, when offline, shows the empty view with the
     * network error text; the stub check matters only on a later call, since onCreateView runs
     * this before INIT has inflated the stub.
     */
    public void initView() {
        mEmptyViewNoNet = mMusicLibraryLayout.findViewById(R.id.empty_view_no_net);//viewstub 的view
        mNoNetHint = (TextView) mMusicLibraryLayout.findViewById(R.id.empty_tv);
        // INIT is posted before the offline check, so initViewStub still runs when offline and
        // then keeps the stub hidden.
        mHandler.sendEmptyMessageDelayed(INIT, DELAY_TIME);
        if (!NetUtil.isNetworkAvailable(mActivity)) {// 无网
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
        mActivity = (AmigoActivity) getActivity();
        mMusicLibraryLayout = inflater.inflate(R.layout.fragment_music_library, null);
        // mMap is the KuYinDownloadMap singleton, so the states written here are shared with every
        // other caller of getInstance.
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

    /**
     * Each time the tab becomes visible, it logs a statistics event and passes true to
     * setOptionsMenuHideMode.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
        if (isVisibleToUser) {
            Statistics.onEvent(mActivity, "在线音乐");
            setOptionsMenu();
        }
    }
}
