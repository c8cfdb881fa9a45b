/*
 * Shows an online bookstore page in a WebView that is inflated from a ViewStub shortly after the
 * fragment's view is built. onCreateView inflates the layout and calls initView, which shows a
 * no-network hint when offline and posts a delayed INIT message. The handler then runs
 * initViewStub, which inflates and configures the WebView once per view, reading the page URL from
 * ConfigManager, and loads that URL only while the network is available. Link clicks inside the
 * page are handed to other apps as ACTION_VIEW intents instead of being loaded in place. A Reader
 * object exposed to page JavaScript reports whether a fixed reader activity can be resolved.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoProgressBar;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import com.huawei.wingman.lwsv.config.ConfigManager;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.tt.wingman.lwsv.apk.util.NetUtil;

import java.util.List;

public class BookOlineFragment extends Fragment {
    public static final String TAG = "FileManager_BookOnlineFragment";

    /** 初始化页面 */
    private static final int INIT = 1;

    /**
     * Delay in milliseconds before INIT is handled, so initViewStub runs after onCreateView has
     * already returned the layout.
     */
    private static final long DELAY_TIME = 100L;

    private AmigoActivity mActivity;

    private FrameLayout mReaderOnLineLayout;

    private TextView mNoNetHint;

    private View mEmptyViewNoNet;

    private View mNoNetPermissionView;

    private TextView mNoNetPermissionHint;

    private WebView mWebView;

    private ViewStub mViewstub;

    private String mDocOnlineUrl;

    String url = "androidzhangyueireader://"
            +
            "eyJBY3Rpb24iOiJ3ZWl4aW5fb25saW5lIiwiRGF0YSI6eyJ1cmwiOiJodHRwOi8vYWgyLnpoYW5neXVlLmNvbS96eWZtL3UvcC9ib29rLnBocD9wMj0xMDg1NTMmcGNhPUFjdGl2aXR5X0ppbmxpUmVjb21tZW5kLkluZGV4JmtleT0xN0IxMTA1NTYwOCZwb3M9TDEyNDI0In19";
    private static final String URL_READER = "http://ah2.zhangyue.com/zyfm/app/app.php?ca=Activity_JinliRecommend.Index&p2=108553 ";

	private AmigoProgressBar mProgressBar;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; only
     * INIT does anything, and any other message code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT:
                    initViewStub();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (AmigoActivity) getActivity();
        mReaderOnLineLayout = (FrameLayout) inflater.inflate(R.layout.fragment_music_library, null);
        // Cleared for each new view so initViewStub inflates this view's stub and WebView rather
        // than keeping references from an earlier view.
        mViewstub = null;
        initView();
        return mReaderOnLineLayout;
    }

    /**
     * mActivity is assigned only in onCreateView, so the statistics call and menu mode below are
     * skipped when the hint arrives before the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
        if (isVisibleToUser && mActivity != null) {
            Statistics.onEvent(mActivity,"在线书城");
            setOptionsMenu();
        }
    }

    /**
     * 处理Menu属性
     */
    private void setOptionsMenu() {
        Log.d(TAG, "setOptionsMenu true.");
        mActivity.setOptionsMenuHideMode(true);
    }

    public void initView() {
        mEmptyViewNoNet = mReaderOnLineLayout.findViewById(R.id.empty_view_no_net);
        mNoNetHint = (TextView) mReaderOnLineLayout.findViewById(R.id.empty_tv);
        // INIT is posted even when offline, so the WebView is still inflated; initViewStub then
        // hides it until the network is back.
        mHandler.sendEmptyMessageDelayed(INIT, DELAY_TIME);
        if (!NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
            mEmptyViewNoNet.setVisibility(View.VISIBLE);
            mEmptyViewNoNet.setOnClickListener(mOnClickListener);
            // When initView is reached from onCreateView, mViewstub has just been set to null, so
            // this branch is skipped and hiding is left to initViewStub's own network check.
            if (mViewstub != null) {
                mViewstub.setVisibility(View.GONE);
            }
            mNoNetHint.setText(R.string.hot_app_footer_network_err);
        }

        mProgressBar = (AmigoProgressBar)mReaderOnLineLayout.findViewById(R.id.progressbar);
        // The progress bar starts hidden and is shown only between the WebViewClient's page-start
        // and page-finish callbacks.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Inflates the stub and configures the WebView only on the first call for each view; later
     * calls just re-check the network and reload.
     */
    private void initViewStub() {
        if (mViewstub == null) {
            mViewstub = (ViewStub) mReaderOnLineLayout.findViewById(R.id.vs_webview);
            mWebView = (WebView) mViewstub.inflate();
            initWebview();
        }
        // After inflation, ViewStub forwards setVisibility to the inflated view, so these calls
        // show or hide the WebView itself.
        if (!NetUtil.isNetworkAvailable(mActivity)) {
            mViewstub.setVisibility(View.GONE);
        } else {
            mViewstub.setVisibility(View.VISIBLE);
            // mDocOnlineUrl is set by initWebview during the first call, so it is already filled
            // in here.
            mWebView.loadUrl(mDocOnlineUrl);
        }
    }

    private void initWebview() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // GBK is used to decode pages that do not declare their own character set.
        mWebView.getSettings().setDefaultTextEncodingName("GBK");
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // The URL is read from the "doc"/"online_doc" config entry once per WebView, so a config
        // change takes effect only after the view is rebuilt.
        mDocOnlineUrl = ConfigManager.getInstance().getUrl("doc", "online_doc");
        Log.d(TAG, "mDocOnlineUrl: " + mDocOnlineUrl);
        mWebView.requestFocus();
        // Page scripts can call the Reader object under the name "Reader"; only its
        // @JavascriptInterface methods are reachable from JavaScript.
        mWebView.addJavascriptInterface(new Reader(), "Reader");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsAlert");
                // The alert is only logged, and the default handling still runs.
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading");
                Uri uri = Uri.parse(url);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app matches the URI, so the user sees the unable-to-open message instead.
                    String msg = mActivity.getResources().getString(R.string.msg_unable_open_file);
                    Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e(TAG, "exception.", e);
                }
                return true;
            }

			           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);
               mProgressBar.setVisibility(View.VISIBLE);
           }

           @Override
           public void onPageFinished(WebView view, String url) {
               mProgressBar.setVisibility(View.GONE);
           }

        });

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * The application context is captured when the object is built in initWebview, so the fragment
     * must already be attached to an activity at that point.
     */
    class Reader {
        Context context = BookOlineFragment.this.getActivity().getApplicationContext();

        /**
         * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY, and
         * false when the query returns an empty list.
         */
        private boolean checkApkExist(Context context, Intent intent) {
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                return true;
            }
            return false;
        }

        @JavascriptInterface
        public boolean isReaderInstalled() {
            Log.d(TAG, "isReaderInstalled");
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.chaozh.iReaderGionee",
                    "com.chaozh.iReader.ui.activity.WelcomeActivity");
            intent.setComponent(cn);
            return checkApkExist(context, intent);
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
        // Drops a still-pending INIT so initViewStub cannot run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
