/*
 * Shows online video either as a web page or as an info-stream card view, chosen once in
 * onCreateView from a stored content string: a value starting with "http" selects the web page,
 * anything else is passed to the info stream. initView posts a message whose code is the mode, and
 * the handler builds the chosen view 100 ms later and inserts it beneath the empty view and
 * progress bar. Lifecycle callbacks forward pause, resume, stop and destroy to that view, while
 * the hosting activity calls resumeWebView, pauseWebView and onBack on tab changes and back
 * presses. mUrlLoaded lets onResume retry loading after the network returns.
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

public class VideoOnlineFragment extends Fragment {

    private static final String TAG = "FileManager_VideoOnlineFragment";

    /**
     * Milliseconds between onCreateView and building the content view.
     */
    private static final long DELAY_TIME = 100;
    /**
     * Mode values double as the handler message codes sent by initView.
     */
    private static final int MODE_WEB = 0;
    private static final int MODE_INFO_STREAM = 1;

    private AmigoProgressBar mProgressBar;
    private FrameLayout mLayout;
    private View mEmptyView;
    private AdWebView mWebView;
    private NewsCardPagerView mInfoView;
    private AmigoActivity mActivity;
    //内容，可能是网页地址，也可能是信息流参数
    private String mContent;
    //界面显示类型
    private int mMode;
    //网页是否已经开始加载
    private boolean mUrlLoaded;


    private void initView() {
        mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
        mProgressBar = (AmigoProgressBar) mLayout.findViewById(R.id.progressbar);
        // The content view is built later, so onResume and onPause can run while mWebView and
        // mInfoView are still null; their null checks cover that.
        mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Returning false passes the
     * message on to the Handler's own handleMessage, which does nothing here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MODE_WEB:
                mWebView = new AdWebView(mActivity.getApplicationContext());
                // Index 0 puts the view first in the FrameLayout, so the empty view and progress
                // bar from the layout draw on top of it. The web view is given the application
                // context.
                mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                initWebView();
                loadUrl();
                updateUiForWebView();
                break;
            case MODE_INFO_STREAM:
                // The stored content is handed to the info stream as its parameters; after create
                // and resume the progress bar is hidden at once, as no load callback is used in
                // this mode.
                mInfoView = SmartInfoStream.getInstance().inflateView(mActivity, mContent);
                mLayout.addView(mInfoView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * 初始化网页控件
     */
    private void initWebView() {
        Log.d(TAG, "initWebView.");
        // Only startLoading and loadSuccess act, showing and hiding the progress bar; a failed
        // load leaves the bar as it is.
        mWebView.setWebViewCallBack(new WebViewCallBack() {
            public void loadFail(int code, String msg, String failingUrl) {

            }

            public void loadSuccess(String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            public void startLoading() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            public void refreshWebView() {

            }

            public void onProgressChanged(int newProgress) {

            }

            public void onReceivedIcon(Bitmap icon) {

            }

            public void onReceivedTitle(String title) {

            }

            public void onShowCustomView(View view, WebChromeClientCustomViewCallback callback) {

            }

            public void onHideCustomView() {

            }
        });
        mWebView.init(mActivity, "online_video_web_view", "system_amigo", 15, false);
        mWebView.setStatisticsArgs("online_video_web_view", "system_amigo");
    }

    /**
     * 加载网页内容
     */
    private void loadUrl() {
        // With no network nothing is loaded. updateUiForWebView then shows the empty view.
        // onResume rechecks the network and calls loadUrl again if nothing was loaded yet.
        if (NetUtil.isNetworkAvailable(mActivity)) {
            mWebView.setLoadUrl(mContent); // 设置加载的链接
            mWebView.loadUrl(mContent);
            // Reset to false in onDestroyView, so a recreated view loads the page again.
            mUrlLoaded = true;
        }
    }

    /**
     * 根据网络是否可用，更新UI界面
     */
    private void updateUiForWebView() {
        // Info-stream mode has no empty-view handling. In web mode the empty view and web view
        // swap on network state; mWebView may still be null before the delayed message runs, so
        // only the empty view changes then. The progress bar is hidden in both cases.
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

    /**
     * 处理webview内部返回事件，如果回到初始页面，返回false。
     */
    public boolean onBack() {
        try {
            // Returns true after stepping back one page. Returns false with no history, and when
            // any exception occurs, which includes a call while mWebView is null in info-stream
            // mode or before it is built.
            boolean b = mWebView.canGoBack();
            LogUtil.d(TAG, "canGoBack: ", String.valueOf(b));
            if (b) {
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
        mActivity = (AmigoActivity) this.getActivity();
        // Inflated without a parent; the fragment returns it as its view.
        mLayout = (FrameLayout) inflater.inflate(R.layout.fragment_video_online_layout, null);
        mContent = SharedPreferencesUtil.getOnlineVideoContent(mActivity);
        // The prefix test also matches "https" values, which likewise select MODE_WEB.
        mMode = mContent.startsWith("http") ? MODE_WEB : MODE_INFO_STREAM;
        initView();
        return mLayout;
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView.");
        super.onDestroyView();
        // Drops a pending build message so no view is added to a layout that is going away.
        mHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            mLayout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
            // The web view is taken out of the layout before destroy, and the flag is cleared
            // together with the reference.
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
        // Retries a load skipped for lack of network; the UI update right after shows the empty
        // view or the page.
        if (mWebView != null && !mUrlLoaded) {
            loadUrl();
        }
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
     * 暂停网页
     */
    public void pauseWebView() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * 恢复网页
     */
    public void resumeWebView() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A statistics event is recorded each time the page becomes visible to the user, not when
        // it is hidden.
        if (isVisibleToUser) {
            LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
            Statistics.onEvent(mActivity, "在线视频");
        }
    }

}
