/*
 * Hosts one online page that is either a web page or an info-stream card view, chosen by content
 * saved in shared preferences. onCreateView reads that content and picks a mode: web when the
 * content starts with "http", stream otherwise. It then posts a delayed message whose code is that
 * mode, and the handler builds the matching view beneath the empty view and progress bar.
 * Lifecycle callbacks forward pause, resume, stop and destroy to the stream view, and retry the
 * web load on resume if the device was offline earlier. onBack lets the host step back through web
 * history.
 */
package com.obtatec.filemanager.apk;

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

import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.util.NetUtil;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view.NewsCardPagerView;
import com.smart.system.webview.callback.WebViewCallBack;
import com.smart.system.webview.view.AdWebView;
import com.smart.system.webview.x5.WebChromeClientCustomViewCallback;

public class AppOnlineFragment extends Fragment{

	private static final String TAG = "FileManager_AppOnlineFragment";
	private static final long DELAY_TIME = 100;
	private NewsCardPagerView mAppView;
	private FrameLayout mLayout;
	private AdWebView mWebView;
	private AmigoActivity mActivity;
	private String mContent;
	private View mEmptyView;
	private AmigoProgressBar mProgressBar;
	/**
	 * Either MODE_WEB or MODE_APP_STREAM, and also used directly as the handler message code, so
	 * these constants must match the handler's switch cases.
	 */
	private int mMode;
	/**
	 * True once a URL has been handed to the web view; onResume reloads while it is false, and
	 * destroying the web view clears it.
	 */
	private boolean mUrlLoaded;
	private static final int MODE_WEB = 0;
	private static final int MODE_APP_STREAM = 1;
	
	/**
	 * Builds the content view once, DELAY_TIME ms after onCreateView posts its message. Returning
	 * false lets the Handler's own handleMessage run as well, which here does nothing.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_WEB:
                    mWebView = new AdWebView(mActivity.getApplicationContext());
                    // Index 0 places the web view beneath the layout's other children, so the
                    // empty view and progress bar still draw on top of it.
                    mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    initWebView();
                    loadUrl();
                    // Shows either the web view or the no-network view, according to connectivity
                    // at this moment.
                    updateUiForWebView();
                    break;
                case MODE_APP_STREAM:
                    // mContent here is any text not starting with "http"; the info-stream library
                    // turns it into the card pager view.
                    mAppView = SmartInfoStream.getInstance().inflateView(mActivity, mContent);
                    mLayout.addView(mAppView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    // Both create and resume are called because the fragment's onResume may
                    // already have run before this delayed message, and onResume only resumes a
                    // view that exists.
                    mAppView.create();
                    mAppView.resume();
                    mProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView.");
		mActivity = (AmigoActivity) getActivity();
		mLayout = (FrameLayout) inflater.inflate(R.layout.fragment_picture_online_layout, null);
		mContent = SharedPreferencesUtil.getOnlineAppContent(mActivity);
		mMode = mContent.startsWith("http") ? MODE_WEB : MODE_APP_STREAM;
		initView();
		return mLayout;
	}
	
	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView.");
		super.onDestroyView();
		if (mAppView!=null) {
		    mAppView.destroy();
		    // Clears the activity held by the stream manager singleton once the stream view is
		    // destroyed.
		    InfoStreamManager.getInstance().setActivity(null);
		}
		if (mWebView != null) {
		    mLayout.removeView(mWebView);
		    mWebView.destroy();
		    mWebView = null;
		    // Reset so that a web view built by a later onCreateView loads its URL again.
		    mUrlLoaded = false;
		}
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause.");
		super.onPause();
		if (mAppView!=null) {
		    mAppView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume.");
		// Retries a load that was skipped while offline. Until the delayed message has run,
		// mWebView is still null and only visibility is updated.
		if (mWebView != null && !mUrlLoaded) {
		    loadUrl();
		}
		updateUiForWebView();
		if (mAppView!=null) {
		    mAppView.resume();
		}
	}

    @Override
	public void onStop() {
		super.onStop();
		if (mAppView!=null) {
		    mAppView.stop();
		}
	}

	private void initView() {
		mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
		mProgressBar = (AmigoProgressBar)mLayout.findViewById(R.id.progressbar);	
		// The mode doubles as the message code, so the handler's switch builds the view for this
		// mode.
		mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
	}
	
	private void initWebView() {
		Log.d(TAG, "initWebView.");
		// Only startLoading and loadSuccess act, by showing and hiding the progress bar; every
		// other callback ignores its event.
		mWebView.setWebViewCallBack(new WebViewCallBack(){
            @Override
            public void loadSuccess(String url) {
                mProgressBar.setVisibility(View.GONE);
            }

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
            public void onHideCustomView() {
                
            }

            @Override
            public void onProgressChanged(int newProgress) {
                
            }

            @Override
            public void onReceivedIcon(Bitmap icon) {
                
            }

            @Override
            public void onReceivedTitle(String title) {
                
            }

            @Override
            public void onShowCustomView(View view, WebChromeClientCustomViewCallback callback) {
            }
        });

        // init and setStatisticsArgs receive the same two tag strings.
        mWebView.init(mActivity, "online_book_web_view", "system_amigo", 0x0F, false);
        mWebView.setStatisticsArgs("online_book_web_view", "system_amigo");
	}
	
	private void loadUrl() {
		// The URL is loaded only with a network; when offline, a later resume tries again.
		// updateUiForWebView changes visibility, not content.
		mUrlLoaded = NetUtil.isNetworkAvailable(mActivity);
		if (mUrlLoaded) {
			mWebView.setLoadUrl(mContent);
			mWebView.loadUrl(mContent);
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
        }
    };
	
    private void updateUiForWebView() {
        // Stream mode skips the no-network handling entirely.
        if (mMode == MODE_APP_STREAM) {
            return;
        }
        
        // When offline, the no-network view is shown and the web view hidden; when online, the
        // reverse.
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
        // Hidden in both branches; startLoading shows it again once a page load begins.
        mProgressBar.setVisibility(View.GONE);
    }

	@Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {  
        super.setUserVisibleHint(isVisibleToUser);  
        // mActivity stays null until onCreateView runs, so a hint that arrives earlier only
        // reaches the superclass.
        if (isVisibleToUser && mActivity != null) {  
            LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
            Statistics.onEvent(mActivity, "\u5728\u7ebf\u4e66\u57ce");
            // Each time the page becomes visible, it records a statistics event and tells the
            // activity to hide its options menu.
            mActivity.setOptionsMenuHideMode(true);
        } 
    } 	
	
    /**
     * Returns true when it consumed the back press by going back in web history, and false when
     * the host should handle it.
     */
    public boolean onBack() {
        try {
            boolean canGoBack = mWebView.canGoBack();
            LogUtil.d(TAG, "canGoBack: ", String.valueOf(canGoBack));
            if (canGoBack) {
                mWebView.goBack();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "onBack exception.", e);
            return false;
        }
    }

}
