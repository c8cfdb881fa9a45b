/*
 * Shows online picture content either as a web page or as an info-stream card view, chosen once in
 * onCreateView from a stored content string. The chosen mode is posted as a delayed handler
 * message, and the handler creates the matching view and inserts it beneath the layout's other
 * children. In web mode the page loads only when the network is available, and the no-network view
 * retries on tap or on resume; in info-stream mode the fragment lifecycle is forwarded to the card
 * view. onBack lets the host step back through web history.
 */
package com.vivo.wingman.lwsv.filemanager;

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
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.infostream.newspagercard.view.NewsCardPagerView;
import com.smart.system.webview.callback.WebViewCallBack;
import com.smart.system.webview.view.AdWebView;
import com.smart.system.webview.x5.WebChromeClientCustomViewCallback;
import com.tt.wingman.lwsv.apk.util.NetUtil;


public class PictureOnlineFragment extends Fragment {
    private static final String TAG = "FileManager_PictureOnlineFragment";

    /**
     * These values double as handler message codes, so the mode sent in initView selects which
     * view the handler builds.
     */
    private static final int MODE_WEB = 0;
    private static final int MODE_INFO_STREAM = 1;

    // 初始化数据，需要延时100ms
    private static final long DELAY_TIME = 100;
    private AmigoActivity mActivity;
    private FrameLayout mLayout;

    private View mEmptyView;

    private NewsCardPagerView mInfoView;

    private int mMode;
    private String mContent;

    private AdWebView mWebView;

    /**
     * True once a load has started; stays false while offline so that updateUiForWebView loads the
     * page later.
     */
    private boolean mUrlLoaded;

    private AmigoProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        mLayout = (FrameLayout) inflater.inflate(R.layout.fragment_picture_online_layout, null);
        mContent = SharedPreferencesUtil.getOnlinePictureContent(mActivity);

        // A content string starting with "http" selects web mode; anything else is treated as
        // info-stream content.
        mMode = mContent.startsWith("http") ? MODE_WEB : MODE_INFO_STREAM;
        initView();
        return mLayout;
    }

    private void initView() {
        mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
        mProgressBar = (AmigoProgressBar) mLayout.findViewById(R.id.progressbar);

        // Views are built 100 ms later in the handler, not here; onResume can run before then,
        // which is why it checks the views for null.
        mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_WEB:
                    mWebView = new AdWebView(mActivity.getApplicationContext());
                    // Index 0 makes the new view the first child, so the layout's empty view and
                    // progress bar are drawn above it.
                    mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    initWebView();
                    loadUrl();
                    updateUiForWebView();
                    break;
                case MODE_INFO_STREAM:
                    // The card view is created and resumed here because onResume may already have
                    // run before this delayed message arrived.
                    mInfoView = SmartInfoStream.getInstance().inflateView(mActivity, mContent);
                    mLayout.addView(mInfoView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mInfoView.create();
                    mInfoView.resume();
                    mProgressBar.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    /**
     * Also called from updateUiForWebView while mUrlLoaded is false, so a page missed while
     * offline loads once the network returns.
     */
    private void loadUrl() {
        mUrlLoaded = NetUtil.isNetworkAvailable(mActivity);
        if (mUrlLoaded) {
            mWebView.setLoadUrl(mContent);
            mWebView.loadUrl(mContent);
        }
    }

    private void initWebView() {
        Log.d(TAG, "initWebView.");
        // Only startLoading and loadSuccess act, showing and hiding the progress bar; the other
        // callbacks are empty.
        mWebView.setWebViewCallBack(new WebViewCallBack() {
            @Override
            public void refreshWebView() {

            }

            @Override
            public void startLoading() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void loadSuccess(String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void loadFail(int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onReceivedIcon(Bitmap bitmap) {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onProgressChanged(int i) {

            }

            @Override
            public void onShowCustomView(View view, WebChromeClientCustomViewCallback webChromeClientCustomViewCallback) {

            }

            @Override
            public void onHideCustomView() {

            }
        });

        mWebView.init(mActivity, "online_picture_web_view", "system_amigo", 15, false);
        mWebView.setStatisticsArgs("online_picture_web_view", "system_amigo");
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The statistics event is recorded only when the page becomes visible, not when it is
        // hidden.
        if (isVisibleToUser) {
            LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
            Statistics.onEvent(mActivity, "网络精选");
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
    public void onPause() {
        Log.i(TAG, "onPause.");
        super.onPause();
        if (mInfoView != null) {
            mInfoView.pause();
        }
    }

    /**
     * Returns at once in info-stream mode. Otherwise, when offline it shows the empty view with a
     * tap-to-retry listener and hides the web view; when online it hides the empty view and loads
     * the page if not yet loaded. The progress bar is hidden in both cases.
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
                mWebView.setVisibility(View.VISIBLE);
                if (!mUrlLoaded) {
                    loadUrl();
                }
            }
        }
        mProgressBar.setVisibility(View.GONE);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            updateUiForWebView();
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
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView.");
        super.onDestroyView();
        // Removing pending messages stops the delayed view creation if the view is destroyed
        // within the first 100 ms.
        mHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            // The web view is detached before destroy and the field cleared, so later null checks
            // skip it.
            mLayout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if (mInfoView != null) {
            mInfoView.destroy();
        }
    }

    /**
     * Returns true only when it moved back in web history. With no history, or when mWebView is
     * null as in info-stream mode and the call throws, it returns false so the host handles back.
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
        }
        return false;
    }

}
