/*
 * Shows the online bookstore either as a web page or as an info-stream card view, chosen from a
 * content string stored in shared preferences. onCreateView picks the mode, and initView posts a
 * delayed message whose code is the mode itself. The handler then builds the matching view and
 * inserts it beneath the empty view and progress bar. Lifecycle callbacks pass resume, pause, stop
 * and destroy on to the info-stream view. In web mode, onResume re-checks the network to switch
 * between the page and the no-network view. onBack lets the host step back through the WebView's
 * history.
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

public class BookOnlineFragment extends Fragment {
    private static final String TAG = "FileManager_BookOnlineFragment";
    /** 线上书城模式，web模式 */
    private static final int MODE_WEB = 0;
    /** 信息流模式 */
    private static final int MODE_INFO_STREAM = 1;
    /**
     * Delay in milliseconds before the mode message is handled, so the content view is built after
     * onCreateView returns.
     */
    private static final long DELAY_TIME = 100;
    private AmigoActivity mActivity;
    private FrameLayout mLayout;
    private NewsCardPagerView mInfoView;
    private AdWebView mWebView;
    private View mEmptyView;
    /**
     * Holds MODE_WEB or MODE_INFO_STREAM, decided once per onCreateView; it is both the layout
     * choice and the handler message code.
     */
    private int mMode;
    private String mContent;
    private AmigoProgressBar mProgressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        mLayout = (FrameLayout) inflater.inflate(R.layout.fragment_picture_online_layout, null);
	 mContent = SharedPreferencesUtil.getOnlineBookContent(mActivity);
        if (mContent.startsWith("http")) {
            mMode = MODE_WEB;
        } else {
	        mMode = MODE_INFO_STREAM;
        }
        initView();//初始化
	    return mLayout;
    }

    private void initView() {
        mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
        mProgressBar = (AmigoProgressBar)mLayout.findViewById(R.id.progressbar);
	    // The message code is the mode value itself (0 for web, 1 for info stream), which is why
	    // the mode constants line up with the handler's cases.
	    mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
    }

    /**
     * The callback returns false, so Handler's own handleMessage also runs afterward; it does
     * nothing by default.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MODE_WEB:
                    mWebView = new AdWebView(mActivity.getApplicationContext());
                    // Index 0 makes the WebView the first child of the FrameLayout, so it is drawn
                    // beneath the empty view and progress bar that the layout already contains.
                    mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    initWebView();
                    // loadUrl does nothing while offline, and updateUiForWebView then shows the
                    // empty view in place of the blank page.
                    loadUrl();
                    updateUiForWebView();
                    break;
                case MODE_INFO_STREAM:
	                mInfoView = SmartInfoStream.getInstance().inflateView(mActivity, mContent);
                    mLayout.addView(mInfoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    // create is called before resume to start the card view's lifecycle in order;
                    // later resume, pause, stop and destroy calls come from this fragment's
                    // callbacks.
                    mInfoView.create();
                    mInfoView.resume();
                    // Only web mode shows the progress bar, between startLoading and loadSuccess.
                    mProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void loadUrl() {
        if (NetUtil.isNetworkAvailable(mActivity)) {
            // The same content string is passed to setLoadUrl and then loaded right away.
            mWebView.setLoadUrl(mContent);
            mWebView.loadUrl(mContent);
        }
    }

    private void initWebView() {
        Log.d(TAG, "initWebView.");
        mWebView.setWebViewCallBack(new WebViewCallBack() {
            @Override
            public void refreshWebView() {

            }

            @Override
            public void startLoading() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void loadFail(int errorCode, String description, String failingUrl) {
                
            }

            @Override
            public void loadSuccess(String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(int newProgress) {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onReceivedIcon(Bitmap icon) {

            }

            @Override
            public void onShowCustomView(View view, WebChromeClientCustomViewCallback callback) {

            }

            @Override
            public void onHideCustomView() {

            }
        });
        mWebView.init(mActivity, "online_book_web_view", "system_amigo", 15, false);
        mWebView.setStatisticsArgs("online_book_web_view", "system_amigo");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume.");
        // On first display, onResume usually runs before the delayed mode message, so mWebView can
        // still be null here; updateUiForWebView checks for that.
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
     * Web mode only: shows the empty view and hides the WebView when offline, does the reverse
     * when online, and always hides the progress bar afterward.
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
	    // Stop is forwarded so the info-stream view follows the fragment's visible lifecycle.
	    if (mInfoView != null) {
            mInfoView.stop();
		}
    }
    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView.");
        super.onDestroyView();
	    if (mInfoView != null) {
		    // Releases the card view together with the fragment's view, matching the create call
		    // made when the view was built.
		    mInfoView.destroy();
		}
    }

    //webview可后退时后退，返回是否已处理
    public boolean onBack() {
        // In info-stream mode mWebView is never created, so the call here throws, the exception is
        // caught, and false is returned, letting the host handle back itself.
        try {
            boolean canGoBack = mWebView.canGoBack();
            LogUtil.d(TAG, "canGoBack: ", String.valueOf(canGoBack));
            if (canGoBack) {
                mWebView.goBack();
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "onBack exception.", e);
            return false;
        }
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, a statistics event is recorded and the activity's
        // options menu is put in hide mode.
        if (isVisibleToUser) {
            LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
            Statistics.onEvent(mActivity, "在线书城");
            if (mActivity != null) {
                mActivity.setOptionsMenuHideMode(true);
            }
        }
    }
}
