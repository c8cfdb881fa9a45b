package com.smart.system.webview.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smart.system.webview.WebPlusClientCallBack;
import com.smart.system.webview.callback.WebViewCallBack;
import com.smart.system.webview.x5.WebChromeClientCustomViewCallback;

/**
 * The web view of the maker's pages and ad landing pages. It reports loading to the host's
 * callbacks, keeps http(s) links in the view, hands other links (app deep links, market links)
 * and downloads to the apps that handle them, and in offline mode shows cached pages when there
 * is no network.
 */
public class AdWebView extends DetailWebView {
    private WebViewCallBack mWebViewCallBack;
    private WebPlusClientCallBack mWebPlusClientCallBack;
    private String mPositionId;
    private String mSource;
    private int mFeatureFlags;
    private String mLoadUrl;
    private String mStatisticsType;
    private String mStatisticsTag;

    public AdWebView(Context context) {
        super(context);
        setUp();
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mWebViewCallBack != null) {
                    mWebViewCallBack.startLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mWebViewCallBack != null) {
                    mWebViewCallBack.loadSuccess(url);
                }
                if (mWebPlusClientCallBack != null) {
                    mWebPlusClientCallBack.onPageFinished(url, copyBackForwardList().getCurrentIndex(), getProgress());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (mWebViewCallBack != null && request.isForMainFrame()) {
                    mWebViewCallBack.loadFail(error.getErrorCode(), String.valueOf(error.getDescription()),
                            request.getUrl().toString());
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mWebViewCallBack != null) {
                    mWebViewCallBack.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mWebViewCallBack != null) {
                    mWebViewCallBack.onReceivedTitle(title);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (mWebViewCallBack != null) {
                    mWebViewCallBack.onReceivedIcon(icon);
                }
            }

            @Override
            public void onShowCustomView(View view, final CustomViewCallback callback) {
                if (mWebViewCallBack != null) {
                    mWebViewCallBack.onShowCustomView(view, new WebChromeClientCustomViewCallback() {
                        @Override
                        public void onCustomViewHidden() {
                            callback.onCustomViewHidden();
                        }
                    });
                } else {
                    callback.onCustomViewHidden();
                }
            }

            @Override
            public void onHideCustomView() {
                if (mWebViewCallBack != null) {
                    mWebViewCallBack.onHideCustomView();
                }
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                startView(Uri.parse(url));
            }
        });
    }

    /** Keeps http(s) in the view; any other link is opened by the app that handles it. */
    private boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        startView(uri);
        return true;
    }

    private void startView(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing on the device handles this link
        }
    }

    public void init(Activity activity, String positionId, String source, int featureFlags) {
        init(activity, positionId, source, featureFlags, false);
    }

    /**
     * positionId and source name the page for statistics; in offline mode cached pages are shown
     * when there is no network.
     */
    public void init(Activity activity, String positionId, String source, int featureFlags, boolean offlineMode) {
        mPositionId = positionId;
        mSource = source;
        mFeatureFlags = featureFlags;
        if (offlineMode && !isNetworkConnected(activity)) {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The page this view is for. */
    public void setLoadUrl(String url) {
        mLoadUrl = url;
    }

    public void setStatisticsArgs(String type, String tag) {
        mStatisticsType = type;
        mStatisticsTag = tag;
    }

    public void setWebViewCallBack(WebViewCallBack callBack) {
        mWebViewCallBack = callBack;
    }

    public void setWebPlusClientCallBack(WebPlusClientCallBack callBack) {
        mWebPlusClientCallBack = callBack;
    }
}
