/*
 * Shows online video content inside a FrameLayout, either as an AdWebView page or as an info
 * stream view. The choice comes from the stored content string: a value starting with "http"
 * selects web mode, and anything else is passed to SmartInfoStream. The content view is created
 * only after a message delayed by DELAY_TIME milliseconds whose what value is the mode. Lifecycle
 * and back calls that arrive earlier find the views null and skip them. Web mode loads its URL
 * once, retrying on resume until a network is available, and toggles a no-network view; info
 * stream mode forwards resume, pause, stop and destroy to its view.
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

public class VideoOnlineFragment extends Fragment {

	private static final String TAG = "FileManager_VideoOnlineFragment";
	private static final int MODE_WEB = 0;
	private static final int MODE_INFO_STREAM = 1;
	private static final long DELAY_TIME = 100;

	private AmigoActivity mActivity;
	private FrameLayout mLayout;
	/**
	 * Either a URL or the info stream argument, read from preferences in onCreateView; its prefix
	 * decides mMode.
	 */
	private String mContent;
	private View mEmptyView;
	private AdWebView mWebView;
	private AmigoProgressBar mProgressBar;
	/**
	 * MODE_WEB or MODE_INFO_STREAM; also sent as the message what value.
	 */
	private int mMode;
	private NewsCardPagerView mInfoView;
	/**
	 * True once loadUrl has started a load, so later resumes do not reload the page.
	 */
	private boolean mUrlLoaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView.");
		mActivity = (AmigoActivity) getActivity();
		mLayout = (FrameLayout) inflater.inflate(
				R.layout.fragment_video_online_layout, null);
		mContent = SharedPreferencesUtil.getOnlineVideoContent(mActivity);
		// Example: a value starting with http gives MODE_WEB; any other value gives
		// MODE_INFO_STREAM.
		mMode = mContent.startsWith("http") ? MODE_WEB : MODE_INFO_STREAM;
		initView();
		return mLayout;
	}

	private void initView() {
		mEmptyView = mLayout.findViewById(R.id.empty_view_no_net);
		mProgressBar = (AmigoProgressBar) mLayout
				.findViewById(R.id.progressbar);
		// View creation is deferred to the handler rather than done inline; the mode is sent as
		// the message code.
		mHandler.sendEmptyMessageDelayed(mMode, DELAY_TIME);
	}

	/**
	 * Created without a Looper, so messages run on the thread that built the fragment; returning
	 * false also lets Handler's own handleMessage run.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MODE_WEB:
				mWebView = new AdWebView(mActivity.getApplicationContext());
				// Index 0 puts the content beneath the empty view and progress bar, which the
				// FrameLayout draws on top of it.
				mLayout.addView(mWebView, 0, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				initWebView();
				loadUrl();
				updateUiForWebView();
				break;
			case MODE_INFO_STREAM:
				mInfoView = SmartInfoStream.getInstance()
						.inflateView(mActivity, mContent);
				mLayout.addView(mInfoView, 0, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mInfoView.create();
				mInfoView.resume();
				// Info stream mode has no load callbacks here, so the progress bar is hidden right
				// away.
				mProgressBar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			return false;
		}
	});

	private void loadUrl() {
		// Loads only once and only with a network; without one, mUrlLoaded stays false so
		// resumeWebView retries later.
		if (!mUrlLoaded && NetUtil.isNetworkAvailable(mActivity)) {
			mWebView.setLoadUrl(mContent);
			mWebView.loadUrl(mContent);
			mUrlLoaded = true;
		}
	}

	private void initWebView() {
		Log.d(TAG, "initWebView.");
		// The progress bar is shown while a page loads and hidden on success; loadFail leaves it
		// as it is.
		mWebView.setWebViewCallBack(new WebViewCallBack() {

			@Override
			public void startLoading() {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void refreshWebView() {
			}

			@Override
			public void loadSuccess(String url) {
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedTitle(String title) {
			}

			@Override
			public void onProgressChanged(int newProgress) {
			}

			@Override
			public void onShowCustomView(View view,
					WebChromeClientCustomViewCallback callback) {
			}

			@Override
			public void onHideCustomView() {
			}

			@Override
			public void onReceivedIcon(Bitmap icon) {
			}

			@Override
			public void loadFail(int errorCode, String description,
					String failingUrl) {
			}
		});
		mWebView.init(mActivity, "online_video_web_view",
				"system_amigo", 15, false);
		mWebView.setStatisticsArgs("online_video_web_view", "system_amigo");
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

	public void resumeWebView() {
		// Null until the delayed message has created the web view, and always null in info stream
		// mode.
		if (mWebView != null) {
			mWebView.onResume();
			loadUrl();
		}
	}

	private void updateUiForWebView() {
		// Info stream mode has no web view or no-network view to manage.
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
		// The progress bar is hidden in both branches.
		mProgressBar.setVisibility(View.GONE);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public void onPause() {
		Log.i(TAG, "onPause.");
		super.onPause();
		pauseWebView();
		if (mInfoView != null) {
			mInfoView.pause();
		}

	}

	public void pauseWebView() {
		if (mWebView != null) {
			mWebView.onPause();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop and destroy reach only the info stream view; the web view receives only pause and
		// resume here.
		if (mInfoView != null) {
			mInfoView.stop();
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

	public boolean onBack() {
		// If the web view does not exist yet, the exception is caught and false is returned, so
		// the activity handles back itself.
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

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A statistics event is recorded each time the page becomes visible.
		if (isVisibleToUser) {
			LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
			// 被用户可见时
			Statistics.onEvent(mActivity, "在线视频");
		}
	}

}
