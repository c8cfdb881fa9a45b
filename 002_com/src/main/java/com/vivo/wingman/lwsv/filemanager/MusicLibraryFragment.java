/*
 * Shows an online music page inside a WebView and lets scripts on that page start ring downloads.
 * onCreateView builds the layout, and a message delayed by DELAY_TIME later inflates the WebView
 * stub, configures it and loads the configured URL, or leaves a no-network panel showing. Page
 * scripts call KuYinExt.setRing, which moves to the handler thread, skips rings
 * RingDownloadManager already reports as downloaded, checks the connection and, on Wi-Fi or after
 * the user accepts a data-use dialog, runs the download on ThreadPool. Results come back through
 * mDownloadSettingHandler, which updates RingDownloadManager and the shared KuYinDownloadMap entry
 * and shows toasts.
 */
package com.vivo.wingman.lwsv.filemanager;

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

import com.huawei.wingman.lwsv.config.ConfigManager;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.NetworkUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.tt.wingman.lwsv.apk.util.NetUtil;
import com.vivo.wingman.lwsv.musiclibrary.KuYinDownloadMap;
import com.vivo.wingman.lwsv.musiclibrary.KuYinDownloadUtils;
import com.vivo.wingman.lwsv.musiclibrary.RingDownloadManager;
import com.vivo.wingman.lwsv.musiclibrary.RingInfo;
import com.vivo.wingman.lwsv.musiclibrary.ThreadPool;

public class MusicLibraryFragment extends Fragment {
    private final static String TAG = "FileManager_MusicLibraryFragment";
    /**
     * Message code that mHandler turns into initViewStub.
     */
    private final static int INIT = 1;
    /**
     * Delay in milliseconds between initView and the deferred WebView inflation.
     */
    private static final long DELAY_TIME = 100;
    public final static String KUYINH5_GN_CHANNEL = "http://m.diyring.cc/friend/YOUR_CHANNEL_ID";
    private AmigoActivity mActivity;
    private WebView mWebView;
    private View mMusicLibraryLayout;
    private ViewStub mViewstub;
    private KuYinDownloadMap mMap;
    /**
     * Values written to RingInfo.mDownloadState in the shared map: 0 after a failed download, 2
     * after a completed one.
     */
    public static final int DOWNLOAD_STATE_IDLE = 0;
    public static final int DOWNLOAD_STATE_DOWNLOADED = 2;
    private TextView mNoNetHint;
    private View mEmptyViewNoNet;
    /**
     * Stays null until initWebview reads it from ConfigManager; initViewStub loads it and
     * isSameHost compares link hosts against it.
     */
    private String mMusicOnlineUrl;
    /**
     * Created with no explicit Looper, so it runs on the looper of the thread that constructs the
     * fragment; setRing also posts here to leave the JavaScript thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case INIT:
                    initViewStub();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cast to the library activity type because setOptionsMenu needs its
        // setOptionsMenuHideMode call.
        mActivity =(AmigoActivity) getActivity();
        mMusicLibraryLayout =inflater.inflate(R.layout.fragment_music_library,null);
        // Must be set before any download result arrives, since downloadComplete and downloadFail
        // read and write this shared map.
        mMap = KuYinDownloadMap.getInstance();
        initView();
        return mMusicLibraryLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible matters: it records a statistics event with a fixed label and
        // hides the options menu.
        LogUtil.d(TAG, "setUserVisibleHint: " , String.valueOf(isVisibleToUser));
        if (isVisibleToUser) {
            Statistics.onEvent(mActivity, "\u5728\u7ebf\u97f3\u4e50");
            setOptionsMenu();
        }
    }

    private void setOptionsMenu() {
        Log.d(TAG, "setOptionsMenu true.");
        mActivity.setOptionsMenuHideMode(true);
    }

    public void initView(){
        mEmptyViewNoNet = mMusicLibraryLayout.findViewById(R.id.empty_view_no_net);
        mNoNetHint = (TextView)mMusicLibraryLayout.findViewById(R.id.empty_tv);
        // WebView inflation is deferred rather than done here; onDestroy removes this message if
        // the fragment dies first.
        mHandler.sendEmptyMessageDelayed(INIT,DELAY_TIME);
        // The no-network panel is shown once here; initViewStub separately hides the WebView stub
        // when the network is still down.
        if(!NetUtil.isNetworkAvailable(mActivity)) {
            mEmptyViewNoNet.setVisibility(View.VISIBLE);
            mEmptyViewNoNet.setOnClickListener(mOnClickListener);
            // mViewstub is assigned only by initViewStub, so this guard covers the case where the
            // stub was already inflated.
            if (mViewstub != null) {
                mViewstub.setVisibility(View.GONE);
            }
            mNoNetHint.setText(R.string.hot_app_footer_network_err);
        }
    }

    private void initViewStub(){
        // The stub can be inflated only once, so later INIT messages reuse mViewstub and mWebView
        // and only reload.
        if(mViewstub==null){
            mViewstub = (ViewStub)mMusicLibraryLayout.findViewById(R.id.vs_webview);
            mWebView =(WebView)mViewstub.inflate();
            // initWebview must run before loadUrl below because it is what assigns
            // mMusicOnlineUrl.
            initWebview();
        }
        if(NetUtil.isNetworkAvailable(mActivity)) {
            mViewstub.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mMusicOnlineUrl);
        }else {
            mViewstub.setVisibility(View.GONE);
        }
    }

    private void initWebview(){
        Log.d(TAG, "mWebView == null: " + (mWebView == null));
        mMusicOnlineUrl = (ConfigManager.getInstance().getUrl("music",
                "online_music"));
        Log.d(TAG, "mMusicOnlineUrl: " + mMusicOnlineUrl);
        // JavaScript is required for the page to reach the KuYinExt bridge added below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // GBK is used to decode pages that declare no charset of their own.
        mWebView.getSettings().setDefaultTextEncodingName("GBK");
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; returning true means the
                // link was handled here and the WebView does not load it.
                if (isSameHost(url)) {
                    return false;
                }
                try {// 其他站点的页面交给外部浏览器打开
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // With no app able to open the link, it is logged and dropped while the page
                    // stays where it is.
                    Log.w(TAG, "no activity for url: " + url);
                }
                return true;
            }
        });
        mWebView.requestFocus();
        // Page scripts reach setRing through the global name "KuYinExt".
        mWebView.addJavascriptInterface(new MusicLibraryFragment.KuYinExt(),"KuYinExt");
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back is consumed only on key release and only when the WebView has history;
                // otherwise false lets the activity handle it.
                if(keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && mWebView.canGoBack()) {
                    Log.d(TAG, "onKey KeyEvent.KEYCODE_BACK ");
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    private boolean isSameHost(String url) {
        // Before initWebview has set the page URL, every link counts as foreign and goes to an
        // external app.
        if (url == null || mMusicOnlineUrl == null) {
            return false;
        }
        String host = Uri.parse(mMusicOnlineUrl).getHost();
        // Hosts are compared ignoring letter case, so two hosts that differ only in case count as
        // the same; a link with no host never matches.
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        }
    };

    class KuYinExt {
        @JavascriptInterface
        public void setRing(final String wno, final String url,final String wname) {
            Log.d(TAG, "JavascriptInterface, KuYinExt, wno: " + wno
                    + ", url: " + url + ", wname: " + wname);
            // The bridge is invoked off the main thread, so the dialog and toasts are posted to
            // mHandler instead of being shown here.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDownloadModeDialog(wno, url, wname);
                }
            });
        }
    }

    /**
     * Skips rings that are already downloaded; otherwise checks the network
     * before downloading.
     */
    private void showDownloadModeDialog(final String ringid,final String kuyinUrl,
                                        final String name) {
        boolean isDownload = RingDownloadManager.getInstance().isDownloaded(ringid);
        if (isDownload) {
            showDownloadToast(R.string.download_already);
            return;
        }

        networkProcess(ringid, name, kuyinUrl);

    }

    /**
     * Three outcomes: no connection gives an error toast, Wi-Fi starts the download directly, and
     * any other connection asks first through the data reminder dialog.
     */
    private void networkProcess(final String ringid, final String name, final String kuyinUrl) {
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable();
        LogUtil.d(TAG, "isNetworkAvailable: ", String.valueOf(isNetworkAvailable));
        if (!isNetworkAvailable) {
            showDownloadToast(R.string.network_error);
            return;
        }

        boolean isWifiAvailable = NetworkUtil.isWifiAvailable();
        LogUtil.d(TAG, "isWifiAvailable: ", String.valueOf(isWifiAvailable));
        if (isWifiAvailable){
            doDownloadAndSetting(ringid, name, kuyinUrl);
        } else {
            showDataReminderDialog(ringid, name, kuyinUrl);
        }
    }

    /**
     * Synchronized on the fragment, so two calls cannot interleave their toasts and task
     * submissions.
     */
    private synchronized void doDownloadAndSetting(final String ringid, final String name, final String uri) {
        showDownloadToast(name, R.string.kuyin_download_toast);

        // ThreadPool.start returns false when it refuses the task, in which case only the limit
        // toast is shown and no download runs.
        boolean start = ThreadPool.getInstance().start(new Runnable() {
            public void run() {
                // The download reports its outcome by sending a message to
                // mDownloadSettingHandler.
                KuYinDownloadUtils.downloadRing(mDownloadSettingHandler, mActivity
                        ,uri, name, ringid);
            }
        });
        if(!start) {
            showDownloadToast(R.string.max_download_task_reached);
        }
    }

    private Handler mDownloadSettingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle data1 = msg.getData();
            final String failRingId = data1.getString("fail");
            String name = data1.getString("name");
            // The failure branch runs only while the fragment is added and "fail" is non-empty;
            // every other message takes the success branch.
            if(isAdded() && (failRingId != null) && !failRingId.isEmpty()){
                downloadFail(failRingId);
                showDownloadToast(name, R.string.kuyin_download_fail);
            }else{
                String successRingId = data1.getString("success");
                String savePath = data1.getString("savePath");
                downloadComplete(successRingId,savePath);
                // arg1 equal to 1 is the only value that shows the success toast; other values
                // update state silently.
                int clickPosOrProfileype = msg.arg1;
                if(isAdded() && clickPosOrProfileype == 1) {
                    showDownloadToast(name, R.string.kuyin_download_success);
                }
            }
        }
    };

    private void downloadComplete(String successRingId, String savePath) {
        try {
            // The ring name is the last path segment without its extension: "/music/ring/abc.mp3"
            // gives "abc.mp3" and then "abc".
            String[] split1 = savePath.split("/");
            String split2 = split1[split1.length - 1];
            // A file name without a dot makes substring throw; the catch below then skips all of
            // the bookkeeping that follows.
            String name = split2.substring(0, split2.lastIndexOf("."));
            RingInfo info = new RingInfo();
            info.mId = successRingId;
            info.mName = name;
            info.mSavePath = savePath;

            // RingDownloadManager is recorded first, and isDownloaded reads from it to skip repeat
            // downloads.
            RingDownloadManager.getInstance().KuyinDownloadCompl(successRingId,info);
            RingInfo ringInfo = mMap.get(successRingId);
            // The existing map entry is updated in place and stored again under the same id.
            ringInfo.mDownloadState = DOWNLOAD_STATE_DOWNLOADED;
            ringInfo.mSavePath = savePath;
            mMap.put(successRingId,ringInfo);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void downloadFail(String failRingId){
        RingInfo ringInfo = mMap.get(failRingId);
        // A missing entry is created, so after a failure the map always holds an IDLE entry for
        // that id.
        if(ringInfo == null){
            ringInfo = new RingInfo();
            ringInfo.mId = failRingId;
        }
        ringInfo.mDownloadState = DOWNLOAD_STATE_IDLE;
        mMap.put(failRingId, ringInfo);
    }

    private void showDownloadToast(String name, int res){
       // The isAdded guard prevents getResources being called on a fragment no longer attached to
       // an activity, which would throw.
       if(isAdded() && mActivity != null) {
           String toast = getResources().getString(res);
           // The resource string supplies the format pattern and name fills its placeholder; with
           // no placeholder the name is ignored.
           toast = String.format(toast, name);
           Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
       }
    }

    private void showDownloadToast(int res){
        if(isAdded() && mActivity != null) {
            String toast = getResources().getString(res);
            Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops a pending INIT so the WebView is not inflated after destruction;
        // mDownloadSettingHandler is not cleared here.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showDataReminderDialog(final String ringid, final String name, final String kuyinUrl) {
        AmigoAlertDialog.Builder b = new AmigoAlertDialog.Builder(mActivity);

        b.setTitle(mActivity.getString(R.string.msg_data_used_toast));
        b.setMessage(mActivity.getString(R.string.msg_data_used_info));
        b.setPositiveButton(mActivity.getString(R.string.msg_data_used_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogUtil.d(TAG, "PositiveButton onClick, dialog: ", dialog.toString(),
                                ", id: ", String.valueOf(id));
                        // The dialog is dismissed before the download starts, so the download
                        // toast is not shown behind it.
                        dialog.dismiss();

                        doDownloadAndSetting(ringid, name, kuyinUrl);
                    }
                });

        b.setNegativeButton(mActivity.getString(R.string.msg_data_used_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "NegativeButton onClick, dialog: ", dialog.toString(),
                                ", which: ", String.valueOf(which));
                        // Cancelling only closes the dialog; nothing is recorded, so a later tap
                        // on the same ring prompts again.
                        dialog.dismiss();
                    }
                });

        Dialog dashboard = b.create();
        dashboard.show();
    }
}
