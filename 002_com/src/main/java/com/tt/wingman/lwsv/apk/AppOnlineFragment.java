/*
 * Shows online content in one of two modes chosen from the content string kept in shared
 * preferences: a string starting with "http" is loaded in an AdWebView, and anything else is given
 * to SmartAppStream to inflate a news-card view. The view is built by a main-thread Handler
 * message posted DELAY_TIME ms after onCreateView, with the mode as the message code. Lifecycle
 * callbacks pass resume, pause, stop and destroy on to the card view. In web mode they retry a
 * load skipped while offline and switch the offline empty view on or off. onBack reports whether
 * the web view took a step back.
 */
package com.tt.wingman.lwsv.apk;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoProgressBar;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.smart.system.appstream.InfoStreamManager;
import com.smart.system.appstream.SmartAppStream;
import com.smart.system.appstream.newspagercard.view.NewsCardPagerView;
import com.smart.system.webview.callback.WebViewCallBack;
import com.smart.system.webview.view.AdWebView;
import com.smart.system.webview.x5.WebChromeClientCustomViewCallback;
import com.tt.wingman.lwsv.apk.util.NetUtil;
import com.vivo.wingman.lwsv.filemanager.R;

public class AppOnlineFragment extends Fragment {
    private static final String TAG = "FileManager_AppOnlineFragment";
    private static final int MODE_WEB = 0;
    private static final int MODE_APP_STREAM = 1;
    private static final long DELAY_TIME = 100;
    private AmigoActivity mActivity;
    private String mContent;
    private AdWebView mWebView;
    private View mEmptyView;
    private AmigoProgressBar mProgressBar;
    private NewsCardPagerView mAppView;
    private FrameLayout mLayout;

    /**
     * Holds MODE_WEB or MODE_APP_STREAM, and the same value is the what code of the delayed
     * Handler message.
     */
    private int mMode;
    /**
     * True once a load was issued while online. It stays false after an offline attempt, so
     * onResume tries again, and onDestroyView resets it along with the view.
     */
    private boolean mUrlLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView.");
        mActivity = (AmigoActivity) this.getActivity();
        mLayout = (FrameLayout) inflater.inflate(R.layout.fragment_picture_online_layout, null);
        mContent = SharedPreferencesUtil.getOnlineAppContent(mActivity);
        // The test is a plain prefix check, so "https" also selects web mode; every other string
        // is treated as app-stream content.
        mMode = mContent.startsWith("http") ? MODE_WEB : MODE_APP_STREAM;
        initView();

        return mLayout;
    }

    private void initView() {
        mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
        mProgressBar = (AmigoProgressBar) mLayout.findViewById(R.id.progressbar);

        // The content view is built from a message DELAY_TIME (100 ms) later, so onCreateView
        // returns the bare layout with its progress bar first.
        mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_WEB:
                    mWebView = new AdWebView(mActivity.getApplicationContext());
                    // Added at index 0 so the empty view and progress bar, added earlier in the
                    // FrameLayout, draw on top; -1 is MATCH_PARENT in both directions.
                    mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(-1, -1));
                    initWebView();
                    loadUrl();
                    updateUiForWebView();
                    break;
                case MODE_APP_STREAM:
                    mAppView = SmartAppStream
                            .getInstance()
                            .inflateView(mActivity, mContent);
                    mLayout.addView(mAppView, 0, new FrameLayout.LayoutParams(-1, -1));
                    mAppView.create();
                    mAppView.resume();
                    mProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // Returning false lets the Handler also call its own handleMessage, which this plain
            // Handler does not override.
            return false;
        }
    });

    private void loadUrl() {
        // When offline at this moment, the URL is not loaded until a later resume retries it.
        mUrlLoaded = NetUtil.isNetworkAvailable(mActivity);
        if (mUrlLoaded) {
            mWebView.setLoadUrl(mContent);
            mWebView.loadUrl(mContent);
        }
    }

    private void initWebView() {
        Log.d(TAG, "initWebView.");
        mWebView.setWebViewCallBack(new WebViewCallBack() {
            @Override
            public void startLoading() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void refreshWebView() {

            }

            @Override
            public void loadSuccess(String loadUrl) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedTitle(String title) {
            }

            @Override
            public void onProgressChanged(int newProgress) {
            }

            @Override
            public void onShowCustomView(View view,
                                         WebChromeClientCustomViewCallback customViewCallback) {
            }

            @Override
            public void onHideCustomView() {
            }

            @Override
            public void onReceivedIcon(Bitmap icon) {
            }

            @Override
            public void loadFail(int code, String description, String failingUrl) {

            }
        });
        mWebView.init(mActivity, "online_book_web_view",
                "system_amigo", 15, false);
        mWebView.setStatisticsArgs("online_book_web_view", "system_amigo");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume.");
        // Before the delayed message has run, mWebView is null and no load is tried here; the
        // message itself loads the URL.
        if (mWebView != null && !mUrlLoaded) {
            loadUrl();
        }
        updateUiForWebView();

        if (mAppView != null) {
            mAppView.resume();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause.");
        super.onPause();

        if (mAppView != null) {
            mAppView.pause();
        }
    }

    /**
     * Does nothing in stream mode. Otherwise, when offline it shows the empty view and hides the
     * web view, and when online it does the reverse. Either way it hides the progress bar, which
     * the startLoading callback shows again when a page begins.
     */
    private void updateUiForWebView() {
        if (mMode == MODE_APP_STREAM) {
            return;
        }

        if (!NetUtil.isNetworkAvailable(mActivity)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setOnClickListener(mOnClickListener);
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            if(mWebView!=null)mWebView.setVisibility(View.VISIBLE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onStop() {
        super.onStop();

        if (mAppView != null) {
            mAppView.stop();
        }
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView.");
        super.onDestroyView();

        // Also clears the activity that was handed to InfoStreamManager, so it keeps no reference
        // to this screen's activity.
        if(mAppView != null){
            mAppView.destroy();
            InfoStreamManager.getInstance().setActivity(null);
        }
        // The web view is removed before it is destroyed, and the flag is reset so it matches the
        // view being gone; a recreated view triggers a fresh load from the handler.
        if(mWebView != null){
            mLayout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
            mUrlLoaded = false;
        }
    }

    /**
     * Returns true only when the web view had history and stepped back. In stream mode mWebView is
     * null, and the exception branch returns false.
     */
    public boolean onBack() {
        try {
            boolean canGoBack = mWebView.canGoBack();
            LogUtil.d(TAG, "canGoBack: ", String.valueOf(canGoBack));
            if (!canGoBack) {
                return false;
            }

            mWebView.goBack();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "onBack exception.", e);
            return false;
        } 
    }

    /**
     * Only the change to visible acts: it logs a statistics event and sets the activity's
     * options-menu hide mode; becoming hidden changes nothing here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
            Statistics.onEvent(mActivity, "在线书城");
            //隐藏menu菜单
            mActivity.setOptionsMenuHideMode(true);
        }
    }
}
