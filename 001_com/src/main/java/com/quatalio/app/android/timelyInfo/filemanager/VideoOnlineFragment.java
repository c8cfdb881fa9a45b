/*
 * Shows the online video tab as either a web page or an info stream, chosen by whether the stored
 * content string starts with "http". onCreateView reads that content and picks the mode. initView
 * then posts a delayed message whose what is the mode, and the handler builds the matching view
 * and adds it under the empty view and progress bar. Because the views appear only after that
 * message, every lifecycle callback checks them for null before pausing, resuming, stopping or
 * destroying them. The activity calls pauseWebView and resumeWebView on tab changes and calls
 * onBack for back presses.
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

public class VideoOnlineFragment extends Fragment {

    private static final String TAG = "FileManager_VideoOnlineFragment";

    private AmigoActivity mActivity;
    private FrameLayout mLayout;
    private View mEmptyView;

    private AdWebView mWebView;
    private AmigoProgressBar mProgressBar;
    private String mContent;
    private NewsCardPagerView mInfoView;
    /**
     * Holds MODE_WEB or MODE_INFO_STREAM and doubles as the what of the handler message.
     */
    private int mMode;
    /**
     * Becomes true once a URL load is requested, so updateUiForWebView loads only when no earlier
     * attempt ran with the network up.
     */
    private boolean mUrlLoaded;

    private static final int MODE_WEB = 0;
    private static final int MODE_INFO_STREAM = 1;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_WEB:
                    // The web view is built with the application context and attached at index 0.
                    // In a FrameLayout, later children draw on top, so the empty view and progress
                    // bar stay above it; -1 means MATCH_PARENT in both directions.
                    mWebView = new AdWebView(mActivity.getApplicationContext());
                    mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(-1, -1));
                    initWebView();
                    loadUrl();
                    updateUiForWebView();
                    break;
                case MODE_INFO_STREAM:
                    mInfoView = SmartInfoStream.getInstance().inflateView(mActivity, mContent);
                    mLayout.addView(mInfoView, 0, new FrameLayout.LayoutParams(-1, -1));
                    mInfoView.create();
                    mInfoView.resume();
                    // The info stream hides the progress bar as soon as it is added, while web
                    // mode leaves it to the load callbacks or to updateUiForWebView.
                    mProgressBar.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    private static final long DELAY_TIME = 100L;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
            // The statistics event fires each time the tab becomes visible, not once per creation.
            Statistics.onEvent(mActivity, "在线视频");
        }
    }

    private void initView() {
        mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
        mProgressBar = (AmigoProgressBar) mLayout.findViewById(R.id.progressbar);
        // The 100 ms delayed message carries mMode as its what, which selects the branch in the
        // handler.
        mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
    }

    private void initWebView() {
        Log.d(TAG, "initWebView.");
        mWebView.setWebViewCallBack(new WebViewCallBack() {

            @Override
            public void refreshWebView() {
            }

            @Override
            public void onShowCustomView(View arg0, WebChromeClientCustomViewCallback arg1) {
            }

            @Override
            public void onReceivedTitle(String title) {
            }

            @Override
            public void onReceivedIcon(Bitmap arg0) {
            }

            @Override
            public void onProgressChanged(int newProgress) {
            }

            @Override
            public void onHideCustomView() {
            }

            // loadSuccess hides the progress bar and startLoading shows it again, so it tracks
            // each page load, including navigation inside the page.
            @Override
            public void loadSuccess(String currentUrl) {
            	 mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void loadFail(int errorCode, String description, String failingUrl) {
            }

            @Override
            public void startLoading() {
            	mProgressBar.setVisibility(View.VISIBLE);
            }
        });
        mWebView.init(mActivity, "online_video_web_view", "system_amigo", 15, false);
        mWebView.setStatisticsArgs("online_video_web_view", "system_amigo");
    }

    /**
     * Without network nothing is loaded and mUrlLoaded stays false, so a later updateUiForWebView
     * with network performs the load.
     */
    private void loadUrl() {
        if (NetUtil.isNetworkAvailable(mActivity)) {
            mWebView.setLoadUrl(mContent);
            mWebView.loadUrl(mContent);
            mUrlLoaded = true;
        }
    }

    private void updateUiForWebView() {
        // The empty view and the retry logic apply only to web mode.
        if (mMode == MODE_INFO_STREAM) {
            return;
        }

        // Before the handler has run, mWebView is null and only the empty view is toggled. In
        // every web-mode case the progress bar ends up hidden.
        if (!NetUtil.isNetworkAvailable(mActivity)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setOnClickListener(mOnClickListener);
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            if (mWebView != null) {
                if (!mUrlLoaded) {
                    loadUrl();
                }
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

    /**
     * Returns true when the web view stepped back in its history and false when the activity
     * should handle back. Any exception, including when no web view has been created, is logged
     * and treated as false.
     */
    public boolean onBack() {
        try {
            boolean canGoBack = mWebView.canGoBack();
            LogUtil.d(TAG, "canGoBack: ", String.valueOf(canGoBack));
            if (canGoBack) {
                mWebView.goBack();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "onBack exception.", e);
            return false;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        mLayout = (FrameLayout) inflater.inflate(R.layout.fragment_video_online_layout, null);
        mContent = SharedPreferencesUtil.getOnlineVideoContent(mActivity);
        mMode = mContent.startsWith("http") ? MODE_WEB : MODE_INFO_STREAM;
        initView();
        return mLayout;
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView.");
        super.onDestroyView();
        if (mInfoView != null) {
            mInfoView.destroy();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause.");
        super.onPause();
        pauseWebView();
        if (mInfoView != null) {
            mInfoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume.");
        resumeWebView();
        updateUiForWebView();
        if (mInfoView != null) {
            mInfoView.resume();
        }
    }
    

    @Override
	public void onStop() {
		super.onStop();
        if (mInfoView != null) {
            mInfoView.stop();
        }
	}

	/**
	 * Does nothing until the handler has created the web view, so the activity can call it on any
	 * tab change.
	 */
	public void pauseWebView() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void resumeWebView() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }
}
