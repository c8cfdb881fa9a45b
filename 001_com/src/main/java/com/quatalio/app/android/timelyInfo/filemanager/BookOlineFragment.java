/*
 * Hosts a web page in a WebView that is inflated lazily from a ViewStub, and lets page script ask
 * whether a reader app is installed. onCreateView inflates the layout and clears mViewstub, then
 * calls initView. initView wires the no-network views and posts a delayed INIT message. The
 * handler then calls initViewStub, which inflates and configures the WebView once and loads the
 * configured URL when the network is up. Links clicked in the page go to an external ACTION_VIEW
 * activity. Becoming visible sends an analytics event and sets the options menu hide mode.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoProgressBar;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalio.app.android.timelyInfo.apk.util.NetUtil;
import com.quatalio.app.android.timelyInfo.config.ConfigManager;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

/**
 * Everything here runs on the thread that created mHandler, so the views found in initView are
 * already assigned when the delayed INIT message runs.
 */
public class BookOlineFragment extends Fragment {
    public static final String TAG = "FileManager_BookOnlineFragment";

    private AmigoActivity mActivity;

    private WebView mWebView;
    private View mEmptyViewNoNet;
    private AmigoProgressBar mProgressBar;
    String url = "androidzhangyueireader://eyJBY3Rpb24iOiJ3ZWl4aW5fb25saW5lIiwiRGF0YSI6eyJ1cmwiOiJodHRwOi8vYWgyLnpoYW5neXVlLmNvbS96eWZtL3UvcC9ib29rLnBocD9wMj0xMDg1NTMmcGNhPUFjdGl2aXR5X0ppbmxpUmVjb21tZW5kLkluZGV4JmtleT0xN0IxMTA1NTYwOCZwb3M9TDEyNDI0In19";

    private static final String URL_READER = "http://ah2.zhangyue.com/zyfm/app/app.php?ca=Activity_JinliRecommend.Index&p2=108553 ";
    private FrameLayout mReaderOnLineLayout;
    private String mDocOnlineUrl;
    private TextView mNoNetHint;

    private View mNoNetPermissionView;
    private TextView mNoNetPermissionHint;
    private ViewStub mViewstub;

    /**
     * Message code that mHandler turns into a call to initViewStub.
     */
    private static final int INIT = 1;
    /**
     * Delay in milliseconds before the WebView is inflated, so onCreateView returns without
     * waiting on WebView setup.
     */
    private static final long DELAY_TIME = 100;

    class Reader {
        /**
         * Set when Reader is constructed inside initWebview, so the fragment must still be
         * attached then or getActivity() returns null.
         */
        Context context = getActivity().getApplicationContext();

        /**
         * True when at least one activity resolves for the intent under MATCH_DEFAULT_ONLY.
         */
        private boolean checkApkExist(Context context, Intent Intent) {
            return context.getPackageManager()
                    .queryIntentActivities(Intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

        }

        @JavascriptInterface
        public boolean isReaderInstalled() {// 开发者应该实现这样一个方法，用来判断掌阅是否安装
            // 打印log用户查看
            Log.d(TAG, "isReaderInstalled");
            // The intent names a fixed package and activity explicitly, so the query can only
            // resolve that one launcher activity, and the result is true when it is installed.
            Intent iReader = new Intent(Intent.ACTION_MAIN);
            iReader.addCategory(Intent.CATEGORY_LAUNCHER);
            iReader.setComponent(new ComponentName("com.chaozh.iReaderGionee",
                    "com.chaozh.iReader.ui.activity.WelcomeActivity"));

            return checkApkExist(context, iReader);

        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so INIT
     * is handled on that thread after initView has returned.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case INIT:
                    initViewStub();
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
     * Inflates the WebView on the first call only, then shows and loads the page or hides it,
     * depending on connectivity at that moment.
     */
    private void initViewStub() {
        // A ViewStub can be inflated only once; onCreateView resets mViewstub to null so each new
        // view hierarchy gets its own WebView, while later calls reuse the existing one.
        if (mViewstub == null) {
            mViewstub = (ViewStub) mReaderOnLineLayout.findViewById(R.id.vs_webview);
            mWebView = (WebView) (mViewstub.inflate());
            // initWebview also sets mDocOnlineUrl, so it must run before the loadUrl below.
            initWebview();
        }

        if (NetUtil.isNetworkAvailable(mActivity) == false) {
            // After inflation, ViewStub.setVisibility acts on the inflated WebView, so this hides
            // the page and loads nothing while offline.
            mViewstub.setVisibility(View.GONE);
        } else {
            mViewstub.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mDocOnlineUrl);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("GBK");
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        // The loaded page comes from the configuration keys "doc"/"online_doc"; initViewStub reads
        // this field when it loads the page.
        mDocOnlineUrl = ConfigManager.getInstance().getUrl("doc", "online_doc");
        Log.d(TAG, "mDocOnlineUrl: " + mDocOnlineUrl);

        mWebView.requestFocus();
        mWebView.addJavascriptInterface(new Reader(), "Reader");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                Log.d(TAG, "onJsAlert");
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Every navigation the page starts is handed to the system instead of being loaded in this
        // WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading");
                Uri.parse(url);
                try {
                    Intent Intent = new Intent();
                    Intent.setAction(android.content.Intent.ACTION_VIEW);
                    Intent.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector makes the system resolve the target from the
                    // action, the category and the URL data alone.
                    Intent.setComponent(null);
                    Intent.setSelector(null);
                    Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Intent.setData(Uri.parse(url));
                    getActivity().startActivity(Intent);
                } catch (ActivityNotFoundException anfe) {
                    String msg = mActivity.getResources()
                            .getString(R.string.msg_unable_open_file);
                    Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e(TAG, "exception.", e);
                }
                // Returning true tells the WebView the URL is handled, so it never navigates by
                // itself, even when the launch failed.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar shows from page start to page finish; initView assigns
                // mProgressBar before any page can load.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    private void setOptionsMenu() {
        Log.d(TAG, "setOptionsMenu true.");
        mActivity.setOptionsMenuHideMode(true);
    }

    /**
     * Finds the no-network views, schedules the deferred WebView setup, and sets up the offline
     * hint and the hidden progress bar.
     */
    public void initView() {
        mEmptyViewNoNet = (View) mReaderOnLineLayout.findViewById(R.id.empty_view_no_net);

        mNoNetHint = (TextView) mReaderOnLineLayout.findViewById(R.id.empty_tv);
        
        // Posted first, but handled only after this method and onCreateView return, because it
        // runs on this same thread.
        mHandler.sendEmptyMessageDelayed(INIT, DELAY_TIME);
        if (NetUtil.isNetworkAvailable(getActivity().getApplicationContext()) == false) {
            mEmptyViewNoNet.setVisibility(View.VISIBLE);
            mEmptyViewNoNet.setOnClickListener(mOnClickListener);
            // When called from onCreateView, mViewstub was just cleared, so this is skipped;
            // initViewStub later hides the page itself when offline.
            if (mViewstub != null) {
                mViewstub.setVisibility(View.GONE);
            }
            mNoNetHint.setText(R.string.hot_app_footer_network_err);
        } 
        mProgressBar = (AmigoProgressBar) mReaderOnLineLayout.findViewById(R.id.progressbar);
        mProgressBar.setVisibility(View.GONE);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = (AmigoActivity) getActivity();
        // Inflated without a parent; the fragment framework attaches the returned view.
        mReaderOnLineLayout = (FrameLayout)inflater.inflate(R.layout.fragment_music_library, null);
        mViewstub = null;
        initView();
        return mReaderOnLineLayout;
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
        // Each time the tab becomes visible, an analytics event is sent and the options menu hide
        // mode is set to true.
        if (isVisibleToUser) {
            Statistics.onEvent(mActivity, "在线书城");
            setOptionsMenu();
        }
    }

}
