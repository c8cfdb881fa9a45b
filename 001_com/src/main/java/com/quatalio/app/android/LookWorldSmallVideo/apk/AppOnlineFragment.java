/*
 * Hosts one online page whose kind depends on a stored content string: text starting with "http"
 * is loaded as a URL in an ad web view, and any other text is handed to the app-stream library to
 * inflate a news card pager. onCreateView reads the string, picks the mode and posts a delayed
 * message whose `what` is that mode, so the chosen view is built and added by the handler after
 * the layout is returned. The empty view and progress bar come from the inflated layout. Lifecycle
 * callbacks forward pause, resume, stop and destroy to whichever view exists, and onBack walks the
 * web view's history.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk;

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

import com.quatalio.app.android.LookWorldSmallVideo.apk.util.NetUtil;
import com.quatalio.app.android.LookWorldSmallVideo.config.SharedPreferencesUtil;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;
import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;
import com.smart.system.appstream.InfoStreamManager;
import com.smart.system.appstream.SmartAppStream;
import com.smart.system.appstream.newspagercard.view.NewsCardPagerView;
import com.smart.system.webview.callback.WebViewCallBack;
import com.smart.system.webview.view.AdWebView;
import com.smart.system.webview.x5.WebChromeClientCustomViewCallback;

public class AppOnlineFragment extends Fragment {
	private static final String TAG = "FileManager_AppOnlineFragment";
	/**
	 * The mode values double as handler message codes, so they must stay distinct and match the
	 * cases in the handler.
	 */
	private static final int MODE_WEB = 0;
	private static final int MODE_APP_STREAM = 1;
	private static final long DELAY_TIME = 100;
	
	private AmigoActivity mActivity;
	private FrameLayout mLayout;
	private AdWebView mWebView;
	private View mEmptyView;
	private AmigoProgressBar mProgressBar;
	private NewsCardPagerView mAppView;
	
	private int mMode;
	private String mContent;
	
	/**
	 * Builds the content view for the mode sent by initView. Returning false lets the Handler's
	 * own handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MODE_WEB:
				mWebView = new AdWebView(mActivity.getApplicationContext());
				// Index 0 puts the web view first in the FrameLayout, so the empty view and
				// progress bar from the layout draw on top of it.
				mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				initWebView();
				loadUrl();
				updateUiForWebView();
				break;
			case MODE_APP_STREAM:
				mAppView = SmartAppStream.getInstance().inflateView(mActivity, mContent);
				mLayout.addView(mAppView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				mAppView.create();
				mAppView.resume();
				mProgressBar.setVisibility(View.GONE);
				break;
			}
			return false;
		}
	});
	
	/**
	 * Requires mLayout and mMode to be set first, as onCreateView does.
	 */
	private void initView() {
		mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
		mProgressBar = (AmigoProgressBar) mLayout.findViewById(R.id.progressbar);
		// The view is created 100 ms later, not here. So onResume may run before mWebView or
		// mAppView exists.
		mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
	}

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
    		public void onShowCustomView(View view,WebChromeClientCustomViewCallback callback) {
    		}
    		
    		@Override
    		public void onReceivedTitle(String title) {
    		}
    		
    		@Override
    		public void onReceivedIcon(Bitmap icon) {
    			
    		}
    		
    		@Override
    		public void onProgressChanged(int newProgress) {
    			
    		}
    		
    		@Override
    		public void onHideCustomView() {
    			
    		}
    		
    		@Override
    		public void loadSuccess(String url) {
    			// Hides the progress bar that startLoading showed, once a page finishes.
    			mProgressBar.setVisibility(View.GONE);
    		}
    		
    		@Override
    		public void loadFail(int errorCode, String description,String failingUrl) {
    			
    		}
    	});
    	mWebView.init(mActivity, "online_book_web_view", "system_amigo", 15, false);
    	mWebView.setStatisticsArgs("online_book_web_view", "system_amigo");
    	
    }
	
	/**
	 * Without a network nothing is requested. updateUiForWebView then shows the empty view
	 * instead.
	 */
	private void loadUrl() {
		if (NetUtil.isNetworkAvailable(mActivity)) {
			mWebView.setLoadUrl(mContent);
			mWebView.loadUrl(mContent);
		}
	}
	
	/**
	 * Toggles between the empty view and the web view by current connectivity, and always ends by
	 * hiding the progress bar. The null checks cover calls from onResume that arrive before the
	 * delayed message has created the web view.
	 */
	private void updateUiForWebView() {
		if (mMode == MODE_APP_STREAM) {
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
	 * Returns true only when the web view had history to go back through. Any exception from the
	 * web view is logged and reported as false, so the caller handles back itself.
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
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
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
    	if (mAppView != null) {
    		mAppView.destroy();
    		InfoStreamManager.getInstance().setActivity(null);
    	}
    	if (mWebView != null) {
    		// The web view is detached from the layout before it is destroyed. The field is nulled
    		// so the null checks in updateUiForWebView skip it afterwards.
    		mLayout.removeView(mWebView);
    		mWebView.destroy();
    		mWebView = null;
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
    	
    	// Re-checks connectivity on each resume, so the empty view appears or disappears to match
    	// the current network.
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
		// The mActivity check skips the statistics event and menu change when the hint arrives
		// before onCreateView has run.
		if (isVisibleToUser && mActivity != null) {
			LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
			Statistics.onEvent(mActivity, "在线书城");
			mActivity.setOptionsMenuHideMode(true);
		}
	}
}
