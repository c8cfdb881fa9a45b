/*
 * In-app web page. onCreate reads the URL from the intent's data URI, URL-decodes it and loads it
 * in a WebView set up for JavaScript, storage, zoom and cookies. Page progress drives a top
 * progress bar, the page title fills the title view, and load errors show a lazily inflated error
 * page that reloads on tap once the network is back. WebViewClientImpl filters links: web-like
 * schemes stay in the WebView, while phone, SMS, mail, map and other schemes go to outside
 * activities. Both client objects hold the activity weakly and onDestroy clears them, so late
 * callbacks do nothing.
 */
package com.smart.app.jijia.novel.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.utils.NetworkUtil2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 网页
 */
public class BrowserActivity extends BaseActivity {
    private String url = null;
    private WebView webView;
    private ProgressBar progressBar;
    private WebChromeClientImpl chromeClient;
    private WebViewClientImpl webViewClient;

    private TextView titleView;
    private View actionBarLayout;
    private View backButton;

    private View errorPageView;
    /**
     * True while the error page is visible; showErrorPage, reloadPage and onBackPressed check and
     * reset it so it matches the view's visibility.
     */
    private boolean errorShown = false;

    private void hideErrorPage() {
        if (errorPageView != null) {
            errorPageView.setVisibility(View.GONE);
            errorPageView.setClickable(false);
        }
    }

    /**
     * Decodes the whole data URI, so percent escapes become characters and, by URLDecoder rules,
     * '+' becomes a space. A missing data URI or a decode failure gives null, and onCreate then
     * loads nothing.
     */
    private String getUrlFromIntent(@NonNull Intent intent) {
        String urlStr = null;
        if (null != intent.getData()) {
            try {
                urlStr = URLDecoder.decode(intent.getData().toString(), "utf-8");
            } catch (Exception e) {
                Log.e("InfoBrowser", "URLDecoder.decode", e);
            }
        }
        return urlStr;
    }

    /**
     * Acts only while the error page is shown; without network it keeps the error page and shows a
     * toast, so a later tap retries.
     */
    private void reloadPage() {
        if (errorShown) {
            if (NetworkUtil2.isNetworkAvailable(this)) {
                webView.reload();
                hideErrorPage();
                errorShown = false;
            } else {
                Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void configureWebSettings() {
        // Private app directory, used as the geolocation database path.
        File file = getApplication().getDir("database", Context.MODE_PRIVATE);
        String path = file.getPath();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(path);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content and third-party cookies are set only from Lollipop, where these APIs
            // exist.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            CookieManager.setAcceptFileSchemeCookies(true);
            cookieManager.setAcceptCookie(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
    }

    /**
     * Can be called repeatedly: the ViewStub is inflated only on first use, because a stub can be
     * inflated once, and later calls make the same view visible and clickable again.
     */
    private void showErrorPage() {
        if (errorShown) {
            return;
        }

        if (errorPageView == null) {
            ViewStub errorPage = findViewById(R.id.webview_error_page);
            errorPageView = errorPage.inflate();
            errorPageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadPage();
                }
            });
        }
        errorPageView.setClickable(true);
        errorPageView.setVisibility(View.VISIBLE);
        errorShown = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Hides the bar at 100 rather than showing it full; any lower value, e.g. 40, shows the bar
     * with that progress.
     */
    public void updateProgress(int progress) {
        if (progress == 100) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    public void onPageLoadError(int errorCode, String description, String failingUrl) {
        showErrorPage();
    }

    /**
     * Back first walks WebView history and clears any error page, since the previous page is being
     * loaded; the activity closes only when there is no history.
     */
    @Override
    public void onBackPressed() {
        boolean bBackWeb = false;
        if (webView.canGoBack()) {
            bBackWeb = true;
        }

        if (bBackWeb) {
            webView.goBack();
            if (errorShown) {
                hideErrorPage();
                errorShown = false;
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLightStatusBar(true);

        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }

        // An optional extra lets the page appear over the lock screen; the default is false.
        boolean showWhenLocked = intent.getBooleanExtra("showWhenLocked", false);
        if (showWhenLocked) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // The layout and the WebView id come from the advertisement library's resources, while the
        // other views use the app's own R.
        setContentView(com.smart.system.advertisement.R.layout.activity_browser);

        // find the views
        webView = findViewById(com.smart.system.advertisement.R.id.webview);
        progressBar = findViewById(R.id.webview_progress_bar);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        actionBarLayout = findViewById(R.id.actionbar_layout);
        titleView = findViewById(R.id.title_view);


        // configure webview
        chromeClient = new WebChromeClientImpl(this);
        webView.setWebChromeClient(chromeClient);
        webViewClient = new WebViewClientImpl(this);
        webView.setWebViewClient(webViewClient);
        // Clients are attached and settings applied before loadUrl, so the first load already uses
        // them.
        configureWebSettings();

        // load url
        url = getUrlFromIntent(intent);
        Log.d("InfoBrowser", "url：" + url);
        if (null != url) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed, then both weak references are cleared so any callback arriving
        // afterwards finds no activity.
        webView.destroy();
        chromeClient.clearActivity();
        webViewClient.clearActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }


    /**
     * Non-static because onReceivedTitle writes titleView directly; progress still goes through
     * the weak reference.
     */
    private class WebChromeClientImpl extends WebChromeClient {
        private WeakReference<BrowserActivity> activityRef = null;

        public WebChromeClientImpl(BrowserActivity activity) {
            activityRef = new WeakReference<BrowserActivity>(activity);
        }

        public void clearActivity() {
            activityRef.clear();
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            BrowserActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleView.setText(title);
        }
    }

    private static class WebViewClientImpl extends WebViewClient {
        /**
         * Matches the URLs kept in the WebView: http, https or file followed by '://', the data:,
         * about: and javascript: prefixes, or any string with a colon somewhere before an '@'.
         * Matching ignores case and must cover the whole URL.
         */
        private static final Pattern URL_PATTERN = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|javascript):|(?:.*:.*@))(.*)");
        private WeakReference<BrowserActivity> activityRef = null;

        public WebViewClientImpl(BrowserActivity activity) {
            activityRef = new WeakReference<BrowserActivity>(activity);
        }

        /**
         * Opens tel:, sms:, mailto: and geo:0,0?q= links with ACTION_VIEW and reports them handled
         * even when no app can open them. It returns false only for other schemes or when the
         * activity is gone, and shouldOverrideUrlLoading then goes on to the intent lookup.
         */
        private boolean handleCommonLink(String url) {
            if (url.startsWith("tel:") || url.startsWith("sms:")
                    || url.startsWith("mailto:")
                    || url.startsWith("geo:0,0?q=")) {
                try {
                    Activity activity = activityRef.get();
                    if (null == activity) {
                        return false;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("InfoBrowser", "handleCommonLink", e);
                }
                return true;
            }

            return false;
        }

        /**
         * Returns true when the intent resolved and was started, or when the activity is already
         * gone; a parse error, a missing handler or a failed start returns false.
         */
        private boolean tryOpenIntentUrl(String url) {
            try {
                Activity activity = activityRef.get();
                if (null == activity) {
                    return true;
                }

                PackageManager packageManager = activity.getPackageManager();
                Intent intent = parseBrowsableIntent(url);
                ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    activity.startActivity(intent);
                    return true;
                }

            } catch (Throwable e) {
                Log.e("InfoBrowser", "lookup", e);
            }

            return false;
        }

        /**
         * Counts the browsable activities that could take the URL; gives 0 on a parse error or
         * once the activity is gone, which stops shouldOverrideUrlLoading from opening anything.
         */
        private int queryActivityCount(String url) {
            try {
                Activity activity = activityRef.get();
                if (null == activity) {
                    return 0;
                }

                Intent intent = parseBrowsableIntent(url);
                List list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                return list.size();
            } catch (URISyntaxException e) {
                Log.e("InfoBrowser", "queryActivitiesNumber", e);
            }

            return 0;
        }

        /**
         * Parses intent-scheme URIs, then forces the BROWSABLE category and clears the component
         * and selector, so the URL can reach only activities that declare themselves browsable and
         * not a class named in the URL.
         */
        private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent;
        }

        public void clearActivity() {
            activityRef.clear();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("InfoBrowser", String.format("onReceivedError errorCode[%d] description[%s] failingUrl[%s]",
                    errorCode, description, failingUrl));

            BrowserActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPageLoadError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d("InfoBrowser", String.format("onReceivedSslError failingUrl[%s]",
                    error.getUrl()));
            // Any certificate error cancels the load instead of going on.
            handler.cancel();
        }

        /**
         * Returns false only for URL_PATTERN matches, letting the WebView load them. Every other
         * URL is consumed with true whether or not an app opened it, so an unknown scheme with no
         * handler just does nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Chrome 支持的所有协议(http|https|file): 直接使用WebView加载URL
            // data:text/html: 直接使用WebView加载URL
            // about:blank: 直接使用WebView加载URL
            // javascript:call(arg): 直接使用WebView加载URL
            // access@url: 直接使用WebView加载URL
            if (URL_PATTERN.matcher(url).matches()) {
                return false;
            }

            if (handleCommonLink(url)) {
                return true;
            }

            int queryActivitiesNumber = queryActivityCount(url);
            Log.d("InfoBrowser", String.format("shouldOverrideUrlLoading queryActivitiesNumber[%d]  %s",
                    queryActivitiesNumber, url));

            if (queryActivitiesNumber > 0) {
                tryOpenIntentUrl(url);
            }

            return true;
        }
    }

    /**
     * WebView subclass with the attribute-set constructor, so it can be inflated from XML.
     */
    public static class SimpleWebView extends WebView {

        public SimpleWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

    }
}
