/*
 * Shows online picture content either as a web page or as an info-stream view, chosen from a
 * content string stored in shared preferences. onCreateView reads the content and picks the mode,
 * and initView posts the mode as a message code to mHandler after a short delay. The handler
 * builds the matching view, inserts it at index 0 so the layout's empty view and progress bar stay
 * on top, and starts it. The lifecycle callbacks pass stop, resume, pause and destroy on to the
 * info-stream view, and onBack lets the web view take the Back key.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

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

import com.quatalio.app.android.timelyInfo.apk.util.NetUtil;
import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.infostream.newspagercard.view.NewsCardPagerView;
import com.smart.system.webview.callback.WebViewCallBack;
import com.smart.system.webview.view.AdWebView;
import com.smart.system.webview.x5.WebChromeClientCustomViewCallback;

public class PictureOnlineFragment extends Fragment {
    private static final String TAG = "FileManager_PictureOnlineFragment";
    /**
     * These mode values also serve as the message codes handled by mHandler.
     */
    private static final int MODE_WEB = 0;
    private static final int MODE_INFO_STREAM = 1;
    /**
     * Delay in milliseconds before the content view is created.
     */
    private static final long DELAY_TIME = 100;

    private AmigoActivity mActivity;
    private FrameLayout mLayout;
    private int mMode;
    private String mContent;
    private NewsCardPagerView mInfoView;
    private AdWebView mWebView;
    private View mEmptyView;
    private AmigoProgressBar mProgressBar;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_WEB:
                    // The web view is built with the application context and added at index 0,
                    // beneath the views already in the layout.
                    mWebView = new AdWebView(mActivity.getApplicationContext());
                    mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    initWebView();
                    loadUrl();
                    updateUiForWebView();
                    break;

                case MODE_INFO_STREAM:
                    // 信息流模式
                    mInfoView = SmartInfoStream.getInstance().inflateView(mActivity, mContent);
                    mLayout.addView(mInfoView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mInfoView.create();
                    mInfoView.resume();
                    mProgressBar.setVisibility(View.GONE);
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        mLayout = (FrameLayout) inflater.inflate(R.layout.fragment_picture_online_layout, null);
        mContent = SharedPreferencesUtil.getOnlinePictureContent(mActivity);
        // A content string beginning with "http" selects web mode; any other value selects
        // info-stream mode.
        mMode = mContent.startsWith("http") ? MODE_WEB : MODE_INFO_STREAM;
        initView();
        return mLayout;
    }

    private void initView() {
        mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
        mProgressBar = (AmigoProgressBar) mLayout.findViewById(R.id.progressbar);
        // View creation is deferred, so until the message runs both mWebView and mInfoView are
        // null, which is why the lifecycle methods check them.
        mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
    }

    private void initWebView() {
        Log.d(TAG, "initWebView.");
        mWebView.setWebViewCallBack(new WebViewCallBack() {

            @Override
            public void refreshWebView() {}

            @Override
            public void startLoading() {
                // The progress bar is shown when a page starts loading and hidden again in
                // loadSuccess.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void loadSuccess(String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void loadFail(int errorCode, String description, String failingUrl) {}

            @Override
            public void onProgressChanged(int newProgress) {}

            @Override
            public void onReceivedIcon(Bitmap icon) {}

            @Override
            public void onShowCustomView(View view, WebChromeClientCustomViewCallback customViewCallback) {}

            @Override
            public void onReceivedTitle(String title) {}

            @Override
            public void onHideCustomView() {}
        });
        mWebView.init(mActivity, "online_picture_web_view", "system_amigo", 15, false);
        mWebView.setStatisticsArgs("online_picture_web_view", "system_amigo");
    }


    private void loadUrl() {
        // Without a network nothing is loaded; updateUiForWebView then shows the no-network empty
        // view instead.
        if (NetUtil.isNetworkAvailable(mActivity)) {
            mWebView.setLoadUrl(mContent);
            mWebView.loadUrl(mContent);
        }
    }

    private void updateUiForWebView() {
        // Only web mode needs this; it runs on every resume, possibly before the web view exists,
        // hence the null checks below.
        if (mMode == MODE_INFO_STREAM) return;

        if (!NetUtil.isNetworkAvailable(mActivity)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setOnClickListener(mOnClickListener);
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }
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
        if (mInfoView != null) {
            mInfoView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume.");
        // Rechecking here updates the no-network view when the user comes back after the
        // connection has changed.
        updateUiForWebView();
        if (mInfoView != null) {
            mInfoView.resume();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause.");
        super.onPause();
        if (mInfoView != null) {
            mInfoView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView.");
        super.onDestroyView();
        if (mInfoView != null) {
            mInfoView.destroy();
        }
    }

    /**
     * 在线图片fragment 返回键
     */
    public boolean onBack() {
        // Returns true when the web view went back a page and so handled Back; in info-stream mode
        // mWebView is null, the call throws, the exception is logged and false is returned.
        try {
            boolean canGoBack = mWebView.canGoBack();
            LogUtil.d(TAG, "canGoBack: ", String.valueOf(canGoBack));
            if (canGoBack) {
                mWebView.goBack();
                return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "onBack exception.", ex);
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The statistics event is sent only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
            Statistics.onEvent(mActivity, "网络精选");

        }
    }
}
