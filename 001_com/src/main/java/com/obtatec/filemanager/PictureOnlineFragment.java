/*
 * Shows the online picture page as either a web view or an info-stream view, depending on content
 * stored in shared preferences. Content starting with "http" is loaded as a URL; anything else is
 * passed to the info stream. onCreateView picks the mode, and initView posts it as a delayed
 * handler message whose handler creates the chosen view. In web mode, updateUiForWebView switches
 * between the no-network empty view and the web view and starts the load once a network is
 * available. Lifecycle calls are passed on to the info-stream view when it exists.
 */
package com.obtatec.filemanager;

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

import com.obtatec.filemanager.apk.util.NetUtil;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view.NewsCardPagerView;
import com.smart.system.webview.callback.WebViewCallBack;
import com.smart.system.webview.view.AdWebView;
import com.smart.system.webview.x5.WebChromeClientCustomViewCallback;

public class PictureOnlineFragment extends Fragment {
    private static final String TAG = "FileManager_PictureOnlineFragment";

    /**
     * The mode values also serve as the handler's message codes.
     */
    private static final int MODE_WEB = 0;
    private static final int MODE_INFO_STREAM = 1;
    /**
     * Delay in milliseconds before the mode message is handled.
     */
    private static final long DELAY_TIME = 100;

    private AmigoActivity mActivity;
    private FrameLayout mLayout;
    private int mMode;
    private String mContent;
    private AdWebView mWebView;
    /**
     * Set only after loadUrl has started a load. onDestroyView clears it so that a recreated web
     * view loads again.
     */
    private boolean mUrlLoaded;
    private NewsCardPagerView mInfoView;
    private AmigoProgressBar mProgressBar;
    private View mEmptyView;

    /**
     * Handles the single mode message sent by initView. Each view is added at index 0 so the
     * existing children of mLayout are drawn on top of it. Returning false lets the Handler's own
     * handleMessage run too, and that does nothing here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MODE_WEB:
                mWebView = new AdWebView(mActivity.getApplicationContext());
                mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                initWebView();
                loadUrl();
                updateUiForWebView();
                break;

            case MODE_INFO_STREAM:
                mInfoView = SmartInfoStream.getInstance().inflateView(mActivity, mContent);
                mLayout.addView(mInfoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                mInfoView.create();
                mInfoView.resume();
                // In info-stream mode the progress bar is hidden at once. In web mode it is hidden
                // by loadSuccess and by updateUiForWebView.
                mProgressBar.setVisibility(View.GONE);
                break;

            default:
                break;
            }
            return false;
        }
    });

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            updateUiForWebView();
        }
    };

    private void initView() {
        mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
        mProgressBar = (AmigoProgressBar) mLayout.findViewById(R.id.progressbar);

        // The message code is the mode itself, so after DELAY_TIME the handler builds the matching
        // view.
        mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
    }

    private void initWebView() {
        Log.d(TAG, "initWebView.");
        // 回调中根据加载状态切换进度条的显示
        mWebView.setWebViewCallBack(new WebViewCallBack() {

            @Override
            public void startLoading() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void refreshWebView() {
                // 如果用到了URL加载，这里不需要回调，改为自己调用mWebView.loadUrl加载。
            }

            @Override
            public void onHideCustomView() {
            }

            @Override
            public void onProgressChanged(int newProgress) {
            }

            @Override
            public void onShowCustomView(View view, WebChromeClientCustomViewCallback callback) {
            }

            @Override
            public void loadFail(int errorCode, String description, String failingUrl) {
            }

            @Override
            public void loadSuccess(String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedIcon(Bitmap icon) {
            }

            @Override
            public void onReceivedTitle(String title) {
            }
        });

        // TYPE,为了统计而使用
        // TAG,为了统计而使用
        // isOfflineMode 是否在无网络模式下显示本地已下载过的网页
        mWebView.init(mActivity, "online_picture_web_view", "system_amigo", 15, false);
        mWebView.setStatisticsArgs("online_picture_web_view", "system_amigo");
    }

    /**
     * Starts a load only when a network is reported. Otherwise mUrlLoaded stays false, and
     * updateUiForWebView tries again once it finds a network.
     */
    private void loadUrl() {
        if (NetUtil.isNetworkAvailable(mActivity)) {
            mWebView.setLoadUrl(mContent);
            mWebView.loadUrl(mContent);
            mUrlLoaded = true;
        }
    }

    /**
     * Does nothing in info-stream mode. With no network it shows the empty view and makes it
     * clickable, so a tap runs this method again. With a network it hides the empty view, loads
     * the URL if no load has started, and shows the web view. Until the mode message is handled
     * mWebView is null, so calls from onResume before that only toggle the empty view.
     */
    private void updateUiForWebView() {
        if (mMode == MODE_INFO_STREAM) {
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
            if (mWebView != null) {
                if (!mUrlLoaded) {
                    loadUrl();
                }
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Returns true only when it handled back by moving back in the web history. In info-stream
     * mode, or before the web view exists, mWebView is null; the exception this causes is caught
     * and logged, and the method returns false.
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
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();

        mLayout = (FrameLayout) inflater.inflate(R.layout.fragment_picture_online_layout, null);

        mContent = SharedPreferencesUtil.getOnlinePictureContent(mActivity);
        // Content such as an http or https URL selects web mode. Any other string is treated as
        // info-stream content.
        if (mContent.startsWith("http")) {
            mMode = MODE_WEB;
        } else {
            mMode = MODE_INFO_STREAM;
        }

        initView();
        return mLayout;
    }

    /**
     * Drops any pending mode message so the handler cannot add a view after teardown. It then
     * removes and destroys the web view and resets mUrlLoaded.
     */
    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView.");
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            mLayout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
            mUrlLoaded = false;
        }

        if (mInfoView != null) {
            mInfoView.destroy();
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
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume.");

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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the statistics event each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
            Statistics.onEvent(mActivity, "网络精选");
        }
    }
}
