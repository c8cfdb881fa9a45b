/*
 * Shows an online music page in a WebView and lets the page's script ask for a ringtone download
 * through a JavaScript bridge. onCreateView inflates the layout and initView posts a delayed INIT
 * message; mHandler then inflates the WebView stub, configures it and loads the URL from
 * ConfigManager. A setRing call from the page goes to showDownloadModeDialog, then networkProcess,
 * then either doDownloadAndSetting directly or the mobile-data dialog. The download runs on
 * ThreadPool and reports back through mDownloadSettingHandler, which updates RingDownloadManager
 * and the shared KuYinDownloadMap.
 */
package com.quatalio.app.android.LookWorldSmallVideo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalio.app.android.LookWorldSmallVideo.apk.util.NetUtil;
import com.quatalio.app.android.LookWorldSmallVideo.config.ConfigManager;
import com.quatalio.app.android.LookWorldSmallVideo.musiclibrary.KuYinDownloadMap;
import com.quatalio.app.android.LookWorldSmallVideo.musiclibrary.KuYinDownloadUtils;
import com.quatalio.app.android.LookWorldSmallVideo.musiclibrary.RingDownloadManager;
import com.quatalio.app.android.LookWorldSmallVideo.musiclibrary.RingInfo;
import com.quatalio.app.android.LookWorldSmallVideo.musiclibrary.ThreadPool;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;
import com.quatalio.app.android.LookWorldSmallVideo.utils.NetworkUtil;
import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;

@SuppressLint("SetJavaScriptEnabled")
public class MusicLibraryFragment extends Fragment {

	private static final String TAG = "FileManager_MusicLibraryFragment";

	public static final String KUYINH5_GN_CHANNEL = "http://m.diyring.cc/friend/YOUR_CHANNEL_ID";
	
	/**
	 * Message code that mHandler acts on; initView posts it.
	 */
	private static final int INIT = 1;
	
	/**
	 * Delay in milliseconds before the WebView stub is inflated, so inflation runs after
	 * onCreateView has returned the layout.
	 */
	private static final long DELAY_TIME = 100;
	
	private AmigoActivity mActivity;
	/**
	 * Shared map from ring id to RingInfo, written by downloadComplete and downloadFail.
	 */
	private KuYinDownloadMap mMap;

	private WebView mWebView;

	private View mEmptyViewNoNet;
	private View mMusicLibraryLayout;
	
	private TextView mNoNetHint;
	private ViewStub mViewstub;
	
	/**
	 * Reacts only to INIT; every other message is passed to the base handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT)
				initViewStub();
			super.handleMessage(msg);
		}
	};
    
	/**
	 * Values stored in RingInfo.mDownloadState: IDLE after a failed download, DOWNLOADED after a
	 * completed one.
	 */
	public static final int DOWNLOAD_STATE_IDLE = 0;
	public static final int DOWNLOAD_STATE_DOWNLOADED = 2;
	
	/**
	 * Set by initWebview, so it stays null until the stub is first inflated; isSameHost returns
	 * false while it is null.
	 */
	private String mMusicOnlineUrl;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
    
	/**
	 * Shows the start toast before submitting the task; when ThreadPool.start returns false, the
	 * user gets the task-limit toast instead. The method is synchronized on the fragment.
	 */
	private synchronized void doDownloadAndSetting(final String ringid, final String name, final String uri) {
        showDownloadToast(name, R.string.kuyin_download_toast);
		boolean add = ThreadPool.getInstance().start(new Runnable() {
            @Override
            public void run() {
                KuYinDownloadUtils.downloadRing(mDownloadSettingHandler, mActivity, uri, name, ringid);
            }
        });
		if (!add) {
		    showDownloadToast(R.string.max_download_task_reached);
		}
	}
    
	@SuppressLint("HandlerLeak")
	private Handler mDownloadSettingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String mFail = data.getString("fail");
			String mName = data.getString("name");
            if (isAdded() && (mFail != null) && !mFail.isEmpty()) {
                // downloadFail will add a mFail value to KuyinDownloadMap
                downloadFail(mFail);
                showDownloadToast(mName, R.string.kuyin_download_fail);
                return;
            }
			
			String mId = data.getString("success");
			String mSavePath = data.getString("savePath");
			downloadComplete(mId, mSavePath);
			
			// Only an arg1 of 1 shows the success toast; completion is recorded whatever its
			// value.
			int msgWhat = msg.arg1;
			if (isAdded() && msgWhat == 1) {
			    showDownloadToast(mName, R.string.kuyin_download_success);
			}
		}
	};

	/**
	 * Takes the name from the last path segment without its extension, so a save path ending in
	 * "ring/song.mp3" gives "song". It registers the ring with RingDownloadManager, then marks the
	 * map entry downloaded. A null path or a file name without a dot throws, and the catch only
	 * prints the exception.
	 */
	private void downloadComplete(String mId, String mSavePath) {
		RingInfo ringInfo;
		try {
	            String[] strings = mSavePath.split("/");
	            String name = strings[strings.length - 1];
	            name = name.substring(0, name.lastIndexOf("."));
	            ringInfo = new RingInfo();
	            ringInfo.mId = mId;
	            ringInfo.mName = name;
	            ringInfo.mSavePath = mSavePath;
	            RingDownloadManager.getInstance().KuyinDownloadCompl(mId, ringInfo);
	            ringInfo = mMap.get(mId);
	            ringInfo.mDownloadState = DOWNLOAD_STATE_DOWNLOADED;
	            ringInfo.mSavePath = mSavePath;
	            mMap.put(mId, ringInfo);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an entry when the id is not yet in the map, so the idle state is always stored.
	 */
	private void downloadFail(String mId) {
		RingInfo ringInfo = mMap.get(mId);
		if (ringInfo == null) {
			ringInfo = new RingInfo();
			ringInfo.mId = mId;
		}
		ringInfo.mDownloadState = DOWNLOAD_STATE_IDLE;
		mMap.put(mId, ringInfo);
	}

	/**
	 * Only the first call inflates and configures the WebView; later calls reuse it. Without a
	 * network the stub is hidden and no page is loaded.
	 */
	private void initViewStub() {
		if (mViewstub == null) {
			mViewstub = (ViewStub) mMusicLibraryLayout.findViewById(R.id.vs_webview);
			mWebView = (WebView) mViewstub.inflate();
			initWebview();
		}
        if (!NetUtil.isNetworkAvailable(mActivity)) {
            mViewstub.setVisibility(View.GONE);
        } else {
            mViewstub.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mMusicOnlineUrl);
        }
	}
	
	/**
	 * The page URL is read here, so it is only known after the first inflation.
	 */
	private void initWebview() {
	    android.util.Log.d(TAG, "mWebView == null: " + (mWebView == null));
	    
        mMusicOnlineUrl = ConfigManager.getInstance().getUrl("music", "online_music");
        android.util.Log.d(TAG, "mMusicOnlineUrl: " + mMusicOnlineUrl);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Used only for pages that do not declare their own charset.
        mWebView.getSettings().setDefaultTextEncodingName("GBK");
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load same-host links itself.
                if (isSameHost(url)) {
                    return false;
                }
                try {// 其他站点的页面交给外部浏览器打开
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    android.util.Log.w(TAG, "no activity for url: " + url);
                }
                return true;
            }
        });
        mWebView.requestFocus();
        // Page script reaches setRing through the global name "KuYinExt".
        mWebView.addJavascriptInterface(new KuYinExt(), "KuYinExt");
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key-up walks the WebView history. On the first page it returns false, so
                // the key goes on to the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (mWebView.canGoBack()) {
                        android.util.Log.d(TAG, "onKey KeyEvent.KEYCODE_BACK ");
                        mWebView.goBack();// webview goBack
                        return true;
                    }
                }
                return false;
            }
        });
	}

	/**
	 * Hosts are compared ignoring letter case. With a null url or no configured page URL, every
	 * link counts as foreign and opens outside the WebView.
	 */
	private boolean isSameHost(String url) {
		if (url == null || mMusicOnlineUrl == null) {
			return false;
		}
		String host = Uri.parse(mMusicOnlineUrl).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The hosting activity must be an AmigoActivity, or this cast throws.
		mActivity = (AmigoActivity) getActivity();
		
		// Inflated without a parent, so the layout is not attached here.
		mMusicLibraryLayout = inflater.inflate(R.layout.fragment_music_library, null);
		mMap = KuYinDownloadMap.getInstance();
		
		initView();
		
		return mMusicLibraryLayout;
	}
	
	@Override
	public void onDestroy() {
		// Removes a pending INIT so the stub is not inflated after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * INIT is posted before the network check. On the first call mViewstub is still null, so the
	 * hide step below does nothing and initViewStub hides the stub later.
	 */
	public void initView() {
		mEmptyViewNoNet = mMusicLibraryLayout.findViewById(R.id.empty_view_no_net);
		mNoNetHint      = (TextView) mMusicLibraryLayout.findViewById(R.id.empty_tv);
		mHandler.sendEmptyMessageDelayed(INIT, DELAY_TIME);
		boolean isDataConnected = NetUtil.isNetworkAvailable(mActivity);
		if (!isDataConnected) {
			mEmptyViewNoNet.setVisibility(View.VISIBLE);
			mEmptyViewNoNet.setOnClickListener(mOnClickListener);
			if (mViewstub != null) {
				mViewstub.setVisibility(View.GONE);
			}
			mNoNetHint.setText(R.string.hot_app_footer_network_err);
		}
	}
	
    /**
     * Called from page script with the ring id, its download URL and its display name.
     */
    class KuYinExt {
        @JavascriptInterface
        public void setRing(String ringId, String kuyinUrl, String name) {
            android.util.Log.d(TAG, "JavascriptInterface, KuYinExt, wno: " + ringId + ", url: " + kuyinUrl + ", wname: " + name);
            showDownloadModeDialog(ringId, kuyinUrl, name);
        }
    }
    /**
     * A ring RingDownloadManager already reports as downloaded only gets a toast.
     */
    private void showDownloadModeDialog(String ringId, String kuyinUrl, String name) {
        if (RingDownloadManager.getInstance().isDownloaded(ringId)) {
            showDownloadToast(R.string.download_already);
            return;
        } else {
            networkProcess(ringId, name, kuyinUrl);
        }
    }

    /**
     * On Wi-Fi the download starts at once; on other networks the user must first confirm mobile
     * data use.
     */
    private void networkProcess(String ringId, String name, String kuyinUrl) {
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable();
        LogUtil.d(TAG, "isNetworkAvailable: ", String.valueOf(isNetworkAvailable));
        if (!isNetworkAvailable) {
            showDownloadToast(R.string.network_error);
            return;
        } else {
            boolean isUseWifi = NetworkUtil.isWifiAvailable();
            LogUtil.d(TAG, "isWifiAvailable: ", String.valueOf(isUseWifi));
            if (isUseWifi) {
                doDownloadAndSetting(ringId, name, kuyinUrl);
            } else {
                showDataReminderDialog(ringId, name, kuyinUrl);
            }

        }
    }

    /**
     * The string resource is a format whose placeholder is filled with name. Nothing is shown when
     * the fragment is detached.
     */
    private void showDownloadToast(String name, int resId) {
        if (isAdded() && (mActivity != null)) {
            String text = String.format(getResources().getString(resId), name);
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void showDownloadToast(int resId) {
        if (isAdded() && (mActivity != null)) {
            String text = getResources().getString(resId);
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The positive button dismisses the dialog and starts the download; the negative button only
     * dismisses it.
     */
    private void showDataReminderDialog(final String ringId, final String name,final String kuyinUrl) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.msg_data_used_toast));
        builder.setMessage(mActivity.getString(R.string.msg_data_used_info));
        builder.setPositiveButton(mActivity.getString(R.string.msg_data_used_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d(TAG, "PositiveButton onClick, dialog: ", dialog.toString(), ", id: ", String.valueOf(which));
                dialog.dismiss();
                doDownloadAndSetting(ringId, name, kuyinUrl);
            }
        });
        builder.setNegativeButton(mActivity.getString(R.string.msg_data_used_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d(TAG, "NegativeButton onClick, dialog: ", dialog.toString(), ", which: ", String.valueOf(which));
                dialog.dismiss();
            }
        });
        
        Dialog dialog = builder.create();
        dialog.show();
    }
    
    private void setOptionsMenu() {
		android.util.Log.d(TAG, "setOptionsMenu true.");
		// Switches the activity's options menu to its hide mode.
		mActivity.setOptionsMenuHideMode(true);
    }
	
    @Override
    public void onPause() {
    	android.util.Log.d(TAG, "onPause");
    	
        super.onPause();
    }

    @Override
    public void onResume() {
    	android.util.Log.d(TAG, "onResume");
    	
        super.onResume();
    }
    

	/**
	 * Each time the fragment becomes visible it records a statistics event and sets the menu mode.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		LogUtil.d(TAG, "setUserVisibleHint: ", String.valueOf(isVisibleToUser));
		if (isVisibleToUser) {
			Statistics.onEvent(mActivity, "\u5728\u7ebf\u97f3\u4e50");
			setOptionsMenu();
		}
	}
}
