/*
 * Shows either a web page or a news info-stream view, depending on a content string stored in
 * shared preferences. onCreateView reads the string and picks the mode. initView posts a delayed
 * message whose code is that mode. The handler then builds the matching view and adds it under the
 * layout's own children. Lifecycle callbacks pass pause, resume, stop and destroy on to the info
 * view and tear down the web view. onBack lets the host step back through web history.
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

public class BookOnlineFragment extends Fragment {
    private static final String TAG = "FileManager_BookOnlineFragment";

    /**
     * The mode values are also the message codes posted by initView, so the handler cases must
     * match them.
     */
    private static final int MODE_WEB = 0; //加载H5
    private static final int MODE_INFO_STREAM = 1; //加载资讯
    
    private static final long DELAY_TIME = 100;

    private AmigoActivity mActivity;

    private AdWebView mWebView;
    private FrameLayout mLayout;
    private View mEmptyView;
    private AmigoProgressBar mProgressBar;

    private NewsCardPagerView mInfoView;

    /**
     * A URL in web mode; otherwise the argument passed to SmartInfoStream.inflateView.
     */
    private String mContent;

    private int mMode;

    /**
     * Builds the view for mMode once the delay ends; building it later keeps onCreateView fast.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MODE_WEB: {
                    //初始化WebView并加载URL
                    mWebView = new AdWebView(mActivity.getApplicationContext());
                    // Index 0 puts the web view beneath the layout's existing children in
                    // FrameLayout drawing order, so the empty view and the progress bar stay on
                    // top.
                    mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    initWebView();
                    // loadUrl does nothing while offline; updateUiForWebView then shows the empty
                    // view instead.
                    loadUrl();
                    updateUiForWebView();
                    break;
                }

                case MODE_INFO_STREAM: {
                    mInfoView = SmartInfoStream.getInstance().inflateView(mActivity, mContent);
                    mLayout.addView(mInfoView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // The info view is created and resumed at once; after that, onPause, onResume
                    // and onStop pass later lifecycle changes on to it.
                    mInfoView.create();
                    mInfoView.resume();
                    mProgressBar.setVisibility(View.GONE);
                    break;
                }

                default:
                    break;
            }

            // Returning false also lets the Handler's own handleMessage run, and that does nothing
            // here.
            return false;
        }
    });

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private void initView() {
        mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
        mProgressBar = (AmigoProgressBar) (mLayout.findViewById(R.id.progressbar));

        //延迟加载耗时情况
        mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
    }

    private void initWebView() {
        Log.d(TAG, "initWebView.");

        // Only startLoading and loadSuccess do anything, showing and hiding the progress bar; the
        // other callbacks are empty.
        mWebView.setWebViewCallBack(new WebViewCallBack() {

            @Override
            public void startLoading() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void refreshWebView() {

            }

            @Override
            public void onHideCustomView() {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void loadSuccess(String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void loadFail(int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onReceivedIcon(Bitmap icon) {

            }

            @Override
            public void onShowCustomView(View view, WebChromeClientCustomViewCallback callback) {

            }

            @Override
            public void onProgressChanged(int newProgress) {

            }
        });

        mWebView.init(mActivity, "online_book_web_view", "system_amigo", 15, false);
        mWebView.setStatisticsArgs("online_book_web_view", "system_amigo");
    }

    private void loadUrl() {
        if (NetUtil.isNetworkAvailable(mActivity)) {
            mWebView.setLoadUrl(mContent);
            mWebView.loadUrl(mContent);
        }
    }

    /**
     * Shows the no-network view or the web view according to connectivity. onResume can call this
     * before the delayed message has created mWebView, which is why mWebView is null-checked.
     */
    private void updateUiForWebView() {
        if (mMode ==  MODE_INFO_STREAM) {
            return;
        }

        if (NetUtil.isNetworkAvailable(mActivity) == false) {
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

    /**
     * Returns true after stepping back in web history and false when there is nothing to go back
     * to. In info-stream mode, or before the web view exists, mWebView is null; the exception is
     * caught and logged, and false is returned.
     */
    public boolean onBack() {
        boolean result = false;

        try {
            boolean canGoBack = mWebView.canGoBack();
            LogUtil.d(TAG, "canGoBack: ", String.valueOf(canGoBack));
            if (canGoBack) {
                mWebView.goBack();
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "onBack exception.", e);
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        mLayout = (FrameLayout)inflater.inflate(R.layout.fragment_picture_online_layout, null);

        mContent = SharedPreferencesUtil.getOnlineBookContent(mActivity);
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

        // The web view is removed from the layout before it is destroyed, then nulled, so onBack
        // and updateUiForWebView treat it as gone.
        if (mWebView != null) {
            mLayout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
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

        // Only becoming visible triggers the analytics event and the menu hide mode; becoming
        // hidden does nothing.
        if (isVisibleToUser) {

            LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
            Statistics.onEvent(mActivity, "在线书城");
            mActivity.setOptionsMenuHideMode(true);
        }
    }

}
