/*
 * Shows online content from a string stored in shared preferences. A string that starts with
 * "http" is loaded in an AdWebView, and anything else is handed to SmartAppStream, which inflates
 * a news card view. onCreateView reads the string, chooses the mode and posts a delayed message
 * whose what is the mode. The handler then builds the chosen view and puts it under the empty view
 * and progress bar. In web mode, updateUiForWebView switches between the no-network view and the
 * web view and loads the URL once. The lifecycle callbacks pass pause, resume, stop and destroy on
 * to the card view and tear down the web view.
 */
package com.quatalio.app.android.timelyInfo.apk;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoProgressBar;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatalio.app.android.timelyInfo.apk.util.NetUtil;
import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.smart.system.appstream.InfoStreamManager;
import com.smart.system.appstream.SmartAppStream;
import com.smart.system.appstream.newspagercard.view.NewsCardPagerView;
import com.smart.system.webview.callback.WebViewCallBack;
import com.smart.system.webview.view.AdWebView;
import com.smart.system.webview.x5.WebChromeClientCustomViewCallback;

public class AppOnlineFragment extends Fragment {
    private static final String TAG = "FileManager_AppOnlineFragment";
    /**
     * Delay in milliseconds between onCreateView and building the content view in mHandler.
     */
    private static final long DELAY_TIME = 100;

    /**
     * These two mode values are also used as Message.what, so they must match the cases in
     * mHandler.
     */
    private static final int MODE_WEB = 0;
    private static final int MODE_APP_STREAM = 1;

    private AmigoActivity mActivity;

    private String mContent;
    private int mMode;
    /**
     * Set once a load request has been issued and cleared in onDestroyView, so resumes do not
     * reload the page but a recreated view loads it again.
     */
    private boolean mUrlLoaded;

    private FrameLayout mLayout;
    private AdWebView mWebView;
    private NewsCardPagerView mAppView;
    private AmigoProgressBar mProgressBar;
    private View mEmptyView;

    private Handler mHandler = new Handler(new Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_WEB:
                    mWebView = new AdWebView(mActivity.getApplicationContext());
                    // Index 0 puts the content below the empty view and progress bar, because a
                    // FrameLayout draws later children on top.
                    mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                    initWebView();
                    loadUrl();
                    updateUiForWebView();
                    break;
                case MODE_APP_STREAM:
                    mAppView = SmartAppStream.getInstance().inflateView(mActivity, mContent);
                    mLayout.addView(mAppView, 0, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    mAppView.create();
                    mAppView.resume();
                    mProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // Returning false lets Handler fall back to its own handleMessage, which is not
            // overridden here and so does nothing.
            return false;
        }
    });


    /**
     * Tapping the no-network view checks the network again and loads the page if it is now
     * available.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            updateUiForWebView();
        }
    };

    private void initView() {
        mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
        mProgressBar = (AmigoProgressBar) mLayout.findViewById(R.id.progressbar);

        // Posting mMode as the message what picks the branch in mHandler, which runs DELAY_TIME
        // milliseconds later.
        mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
    }

    private void initWebView() {
        Log.d(TAG, "initWebView.");

        // callback
        mWebView.setWebViewCallBack(new WebViewCallBack() {

            @Override
            public void startLoading() {
                // The progress bar is shown when a page starts loading and hidden again in
                // loadSuccess.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void refreshWebView() {
            }

            @Override
            public void loadSuccess(String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void loadFail(int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onShowCustomView(View view, WebChromeClientCustomViewCallback arg1) {
            }

            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onReceivedTitle(String title) {
            }

            @Override
            public void onReceivedIcon(Bitmap bitmap) {
            }

            @Override
            public void onHideCustomView() {
            }
        });

        // init
        mWebView.init(mActivity, "online_book_web_view", "system_amigo",
                15, false);
        // statistics
        mWebView.setStatisticsArgs("online_book_web_view", "system_amigo");
    }

    private void loadUrl() {
        // With no network nothing is requested and mUrlLoaded stays false, so a later
        // updateUiForWebView call tries again.
        if (NetUtil.isNetworkAvailable(mActivity)) {
            mWebView.setLoadUrl(mContent);
            mWebView.loadUrl(mContent);
            mUrlLoaded = true;
        }
    }

    private void updateUiForWebView() {
        // App stream mode returns before the progress bar line, because mHandler already hides it
        // in that mode.
        if (MODE_APP_STREAM == mMode) {
            return;
        }

        if (!NetUtil.isNetworkAvailable(mActivity)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setOnClickListener(mOnClickListener);
            // mWebView is null until the delayed message has been handled, for example when
            // onResume runs right after onCreateView.
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
                if (!mUrlLoaded) {
                    loadUrl();
                }
            }
        }

        // In web mode the progress bar is hidden after every check; loading a page shows it again
        // through startLoading.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Returns true when the web view used the back press to go back in its history. Any exception,
     * such as one from a null mWebView in app stream mode, is logged, and false is returned so the
     * caller handles back itself.
     */
    public boolean onBack() {
        try {
            boolean canBack = mWebView.canGoBack();
            LogUtil.d(TAG, "canGoBack: ", String.valueOf(canBack));
            if (canBack) {
                mWebView.goBack();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "onBack exception.", e);
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();

        mLayout = (FrameLayout) inflater.inflate(R.layout.fragment_picture_online_layout, null);
        mContent = SharedPreferencesUtil.getOnlineAppContent(mActivity);

        if (!mContent.startsWith("http")) {
            mMode = MODE_APP_STREAM;
        } else {
            mMode = MODE_WEB;
        }

        initView();

        return mLayout;
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView.");
        super.onDestroyView();
        // The card view is destroyed, and the activity registered with InfoStreamManager is
        // cleared.
        if (mAppView != null) {
            mAppView.destroy();
            InfoStreamManager.getInstance().setActivity(null);
        }
        if (mWebView != null) {
            // The web view is removed and destroyed, and mUrlLoaded is reset, so the next
            // onCreateView builds and loads a fresh one.
            mLayout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
            mUrlLoaded = false;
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

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume.");
        updateUiForWebView();
        if (mAppView != null) {
            mAppView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAppView != null) {
            mAppView.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible logs the statistics event and switches the activity's options menu
        // to hide mode.
        if (isVisibleToUser) {
            LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
            Statistics.onEvent(mActivity, "在线书城");
            mActivity.setOptionsMenuHideMode(true);
        }
    }

}
