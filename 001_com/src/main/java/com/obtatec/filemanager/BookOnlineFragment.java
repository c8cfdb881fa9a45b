/*
 * Shows stored online-book content either as a web page or as an info-stream card view, depending
 * on whether the stored string starts with "http". onCreateView reads the content through
 * SharedPreferencesUtil and picks mMode. initView then posts a delayed message whose code equals
 * that mode. The handler builds the matching view and inserts it at index 0 of the layout, so it
 * is drawn beneath the placeholder and the progress bar. The lifecycle callbacks forward pause,
 * resume, stop and destroy to the info view, onResume retries a web load once the network is back,
 * and onBack lets the WebView consume back presses.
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

public class BookOnlineFragment extends Fragment {

    private static final long DELAY_TIME = 100;
    /**
     * The two mode values double as handler message codes, so initView can send mMode directly.
     */
    private static final int MODE_WEB = 0;
    private static final int MODE_INFO_STREAM = 1;
    private static final String TAG = "FileManager_BookOnlineFragment";
    private AmigoActivity mActivity;
    private AdWebView mWebView;
    private NewsCardPagerView mInfoView;
    
    private AmigoProgressBar mProgressBar;
    private View mEmptyView;
    /**
     * Handler bound to the looper of the constructing thread; returning false lets
     * Handler.handleMessage run after the callback as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MODE_WEB:
                // The order matters: initWebView registers callbacks before loadUrl, and loadUrl
                // sets mUrlLoaded before updateUiForWebView checks it, so the page is not loaded
                // twice.
                mWebView = new AdWebView(mActivity.getApplicationContext());
                mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                initWebView();
                loadUrl();
                updateUiForWebView();
                break;

            case MODE_INFO_STREAM:
                // The info view is built from the stored content string and then created and
                // resumed right away, because onResume may already have run before this message.
                mInfoView = SmartInfoStream.getInstance().inflateView(mActivity, mContent);
                mLayout.addView(mInfoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mInfoView.create();
                mInfoView.resume();
                mProgressBar.setVisibility(View.GONE);
                break;

            default:
                break;
            }
            return false;
        }
    });
    
    private FrameLayout mLayout;
    private int mMode;
    private String mContent;
    private boolean mUrlLoaded;
    
    /**
     * Returns true only when the WebView had history and stepped back. In info-stream mode, or
     * before the handler has run, mWebView is null; the call then throws, the catch logs it, and
     * false is returned.
     */
    public boolean onBack() {
        try {
            boolean isGoBack = mWebView.canGoBack();
            LogUtil.d(TAG, "canGoBack: ", String.valueOf(isGoBack));
            if(isGoBack) {
                mWebView.goBack();
                return true;
            }
        } catch(Exception e) {
            Log.e(TAG, "onBack exception.", e);
        }

        return false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        mLayout = (FrameLayout) inflater.inflate(R.layout.fragment_picture_online_layout, null);
        mContent = SharedPreferencesUtil.getOnlineBookContent(mActivity);
        // For example, content starting with "https" selects MODE_WEB, while any string without
        // the "http" prefix selects the info stream.
        mMode = mContent.startsWith("http") ? MODE_WEB : MODE_INFO_STREAM;
        initView();
        return mLayout;
    }
    
    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView.");
        super.onDestroyView();
        // Removing pending messages stops the handler from adding a view to a torn-down layout.
        // Resetting mUrlLoaded makes a recreated view load the page again.
        mHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            mLayout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
            mUrlLoaded = false;
        }
        if(mInfoView != null) {
            mInfoView.destroy();
        }

    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause.");
        super.onPause();
        if(mInfoView != null) {
            mInfoView.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume.");
        // Rechecks the network on every resume, so a web page that could not load earlier is
        // loaded once the network returns.
        updateUiForWebView();
        if(mInfoView != null) {
            mInfoView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mInfoView != null) {
            mInfoView.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LogUtil.d(TAG, "setUserVisibleHint: ",
                    String.valueOf(isVisibleToUser));
            Statistics.onEvent(mActivity, "\u5728\u7ebf\u4e66\u57ce");
            mActivity.setOptionsMenuHideMode(true);
        }
    }
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * The views are looked up before the mode message is posted; the handler builds the content
     * view 100 ms later.
     */
    private void initView() {
        mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
        mProgressBar = (AmigoProgressBar) mLayout.findViewById(R.id.progressbar);
        mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
    }

    /**
     * Only startLoading and loadSuccess act, by showing and then hiding the progress bar; the
     * other callbacks ignore their events.
     */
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
            public void onShowCustomView(View view, WebChromeClientCustomViewCallback customViewCallback) {
                
            }
            
            @Override
            public void onReceivedTitle(String title) {
                
            }
            
            @Override
            public void onReceivedIcon(Bitmap bitmap) {
                
            }
            
            @Override
            public void onProgressChanged(int newProgress) {
                
            }
            
            @Override
            public void onHideCustomView() {
                
            }
            
            @Override
            public void loadSuccess(String view) {
                mProgressBar.setVisibility(View.GONE);
            }
            
            @Override
            public void loadFail(int errorCode, String description, String failingUrl) {
                
            }
        });
        mWebView.init(mActivity, "online_book_web_view", "system_amigo", 15, false);
        mWebView.setStatisticsArgs("online_book_web_view", "system_amigo");
    }

    /**
     * Nothing is loaded while offline; mUrlLoaded records that a load was issued, so
     * updateUiForWebView does not repeat it.
     */
    private void loadUrl() {
        if (NetUtil.isNetworkAvailable(mActivity)) {
            String url = mContent;
            mWebView.setLoadUrl(url);
            mWebView.loadUrl(url);
            mUrlLoaded = true;
        }
    }

    /**
     * In info-stream mode this returns at once. Offline, the placeholder is shown and the WebView
     * hidden. Online, the placeholder is hidden, the WebView shown, and a load started if none was
     * issued. The progress bar always ends hidden until startLoading shows it again.
     */
    private void updateUiForWebView() {
        if(mMode == MODE_INFO_STREAM) {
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
}
