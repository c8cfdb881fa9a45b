/*
 * Shows an online page in a WebView that is inflated from a ViewStub on first use, with a
 * placeholder view shown when there is no network. onCreateView inflates the layout and calls
 * initView. initView finds the placeholder, hides the progress bar and posts a delayed INIT
 * message. The handler then runs initViewStub, which inflates and configures the WebView once
 * through initWebview, where the URL is read from ConfigManager, and loads that URL if the network
 * is up. Link clicks inside the page are handed to outside activities, and page JavaScript can ask
 * through the "Reader" bridge whether one fixed launcher activity is installed.
 */
package com.obtatec.filemanager;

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

import com.obtatec.filemanager.apk.util.NetUtil;
import com.obtatec.filemanager.config.ConfigManager;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;

import java.util.List;

public class BookOlineFragment extends Fragment {
    /**
     * Delay in milliseconds before the INIT message runs initViewStub, so WebView inflation
     * happens after onCreateView has returned the layout.
     */
    private static final long DELAY_TIME = 100;
    private static final String URL_READER = "http://ah2.zhangyue.com/zyfm/app/app.php?ca=Activity_JinliRecommend.Index&p2=108553 ";
    /**
     * Message code that makes the handler call initViewStub.
     */
    private static final int INIT = 1;
    public static final String TAG = "FileManager_BookOnlineFragment";
    private AmigoActivity mActivity;
    private WebView mWebView;
    private View mEmptyViewNoNet;
    private ViewStub mViewstub;
    private TextView mNoNetPermissionHint;
    private TextView mNoNetHint;
    private Handler mHandler;
    private View mNoNetPermissionView;
    private FrameLayout mReaderOnLineLayout;
    private AmigoProgressBar mProgressBar;
    private String mDocOnlineUrl;
    String url = "androidzhangyueireader://eyJBY3Rpb24iOiJ3ZWl4aW5fb25saW5lIiwiRGF0YSI6eyJ1cmwiOiJodHRwOi8vYWgyLnpoYW5neXVlLmNvbS96eWZtL3UvcC9ib29rLnBocD9wMj0xMDg1NTMmcGNhPUFjdGl2aXR5X0ppbmxpUmVjb21tZW5kLkluZGV4JmtleT0xN0IxMTA1NTYwOCZwb3M9TDEyNDI0In19";
    public BookOlineFragment() {
        // A Handler built with no arguments binds to the looper of the thread that constructs the
        // fragment, so initViewStub runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case INIT:
                    initViewStub();
                }
                super.handleMessage(msg);
            }
        };
    }
    
    /**
     * The null check on mViewstub makes inflation and initWebview happen at most once; later calls
     * only toggle visibility and reload. Once the stub is inflated, ViewStub.setVisibility is
     * applied to the inflated WebView.
     */
    private void initViewStub() {
        if (mViewstub == null){
            mViewstub = (ViewStub)mReaderOnLineLayout.findViewById(R.id.vs_webview);
            mWebView = (WebView)mViewstub.inflate();
            initWebview();
        }        

        // Without network nothing is loaded and the WebView stays hidden; with network the
        // configured URL is loaded again on every call.
        if (!NetUtil.isNetworkAvailable(mActivity)) {
            mViewstub.setVisibility(View.GONE);
        } else {
            mViewstub.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mDocOnlineUrl);
        }
    }
    
    /**
     * Must run before the first loadUrl in initViewStub, because mDocOnlineUrl is assigned only
     * here.
     */
    private void initWebview() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Pages that declare no charset are decoded as GBK.
        mWebView.getSettings().setDefaultTextEncodingName("GBK");
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mDocOnlineUrl = ConfigManager.getInstance().getUrl(
                "doc",
                "online_doc");
        Log.d(TAG, "mDocOnlineUrl: " + mDocOnlineUrl);
        mWebView.requestFocus();
        // Page JavaScript reaches the Reader instance under the name "Reader"; only its
        // @JavascriptInterface methods are exposed.
        mWebView.addJavascriptInterface(new Reader(), "Reader");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsAlert");
                return super.onJsAlert(view, url, message, result);
            }
        });

        // The progress bar is shown when a page starts and hidden when it finishes; initView
        // assigns it before the delayed message creates this client.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading");
                Uri uri = Uri.parse(url);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    String text = mActivity.getResources().getString(
                            R.string.msg_unable_open_file);
                    Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e(TAG, "exception.", e);
                }

                return true;
            }
        });

    }
    
    /**
     * JavaScript bridge object; its context is taken from the attached activity when initWebview
     * constructs it.
     */
    class Reader {
        Context context = getActivity().getApplicationContext();

        /**
         * Returns true when at least one activity resolves the intent under MATCH_DEFAULT_ONLY,
         * for example one match gives true and zero gives false.
         */
        private boolean checkApkExist(Context context, Intent intent) {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos.size() > 0) {
                return true;
            } else {
                return false;
            }
        }

        @JavascriptInterface
        public boolean isReaderInstalled() {
            Log.d(TAG, "isReaderInstalled");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName component = new ComponentName("com.chaozh.iReaderGionee",
                    "com.chaozh.iReader.ui.activity.WelcomeActivity");
            intent.setComponent(component);

            return checkApkExist(context, intent);
        }

    }
    
    private void setOptionsMenu() {
        Log.d(TAG, "setOptionsMenu true.");
        // Sets the host activity's options-menu hide mode to true.
        mActivity.setOptionsMenuHideMode(true);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    
    /**
     * INIT is posted before the network check, so WebView setup always follows. On the first call
     * mViewstub is still null, so offline only the placeholder is shown here, and initViewStub
     * hides the WebView later.
     */
    public void initView() {
        mEmptyViewNoNet = mReaderOnLineLayout.findViewById(R.id.empty_view_no_net);
        mNoNetHint = (TextView) mReaderOnLineLayout.findViewById(R.id.empty_tv);
        mHandler.sendEmptyMessageDelayed(INIT, DELAY_TIME);
        if (!NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
            mEmptyViewNoNet.setVisibility(View.VISIBLE);
            mEmptyViewNoNet.setOnClickListener(mOnClickListener);
            if(mViewstub != null) {
                mViewstub.setVisibility(View.GONE);
            }
            mNoNetHint.setText(R.string.hot_app_footer_network_err);
        }
        
        // The progress bar starts hidden; onPageStarted shows it.
        mProgressBar = (AmigoProgressBar) mReaderOnLineLayout.findViewById(R.id.progressbar);
        mProgressBar.setVisibility(View.GONE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AmigoActivity, otherwise this cast throws ClassCastException.
        mActivity = (AmigoActivity) getActivity();
        mReaderOnLineLayout = (FrameLayout) inflater.inflate(R.layout.fragment_music_library, null);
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
        // On every switch to visible, a statistics event with a fixed label is recorded and the
        // options-menu hide mode is set.
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(TAG, "setUserVisibleHint: ",
                String.valueOf(isVisibleToUser));
        if (isVisibleToUser) {
            Statistics.onEvent(mActivity, "\u5728\u7ebf\u4e66\u57ce");
            setOptionsMenu();
        }
    }
}
