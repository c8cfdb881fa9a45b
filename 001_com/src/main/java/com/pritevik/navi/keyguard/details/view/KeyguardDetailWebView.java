/*
 * Turns ZookingDetailWebView into a detail-page browser that loads one start URL and reports load
 * progress, errors, titles and back/forward state to a host callback. It also exposes a JavaScript
 * bridge that pages use to request app installs. Callers construct it, set the start URL and
 * source fields, then call initView. initView applies the settings, registers the bridge, installs
 * its own WebViewClient, WebChromeClient and download listener, and loads the start URL. Bridge
 * calls are posted to a main-looper Handler, which also receives download status through
 * DownloadMessageSender. Finished pages update lastNonApkUrl, which gates most bridge methods
 * against a server-configured domain list, and onPause/onResume detach and reattach the download
 * listener on the WebViewDownloadHelper.
 */
package com.pritevik.navi.keyguard.details.view;

import android.app.ActivityManagerNative;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;
import com.pritevik.navi.keyguard.details.assist.DownloadCallbackForwarder;
import com.pritevik.navi.keyguard.details.assist.DownloadMessageSender;
import com.pritevik.navi.keyguard.details.assist.DownloadStatusListener;
import com.pritevik.navi.keyguard.details.assist.UrlHandler;
import com.pritevik.navi.keyguard.details.assist.UrlWhitelistHelper;
import com.pritevik.navi.keyguard.details.assist.WebPageCallback;
import com.pritevik.navi.keyguard.details.assist.WebViewDownloadHelper;
import com.pritevik.navi.keyguard.details.assist.WebViewHelper;
import com.pritevik.navi.keyguard.util.ShortcutUtils;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.assist.AppRecommendUtils;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.details.DetailProgressCallback;
import com.pritevik.storylocker.network.utils.UserAgentCacheUtil;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.List;

public class KeyguardDetailWebView extends ZookingDetailWebView{
    private static final String TAG = "KeyguardDetailWebView";

    /**
     * Start URL set by setLoadUrl. isFirstPage compares it with getUrl, initView loads it once,
     * and every download report carries it.
     */
    private String loadUrl;
    /**
     * URL of the last load that started, except about:blank; refreshWebView reloads it.
     */
    private String currentUrl;
    private Context context;
    public final static String ZOOKING_STORY_JS_INTERFACE = "story";
    public final static String KEYGUARD_JS_INTERFACE = "storyLocker";

    static {
        String.valueOf(2);
    }

    private Bitmap favicon;

    private String pageTitle = null;

    /**
     * scroll callback
     */
    private ScrollCallback scrollCallback;
    private WebViewCallback webViewCallback;
    private DetailProgressCallback progressCallback;
    private HotAppsCallback hotAppsCallback;

    /**
     * These flags stay false unless the five-argument constructor sets them. While false, the
     * overridden setWebViewClient and setDownloadListener ignore outside callers; initView goes
     * through super and is not affected.
     */
    private boolean downloadListenerEnabled ;
    private boolean webViewClientEnabled ;

    /**
     * Minimum gap in milliseconds between accepted oneClickSetupApps calls, checked in
     * isClickTooFrequent.
     */
    private static final int clickIntervalTime = 1500;

    /**
     * One-shot flag: the next doUpdateVisitedHistory clears the back stack and resets it, so later
     * navigations keep their history.
     */
    private boolean clearHistoryFlag = false;

    /**
     * Read once at construction and true only when the server preference switch equals 1. It
     * decides whether later SSL errors still reach the callback.
     */
    private boolean httpsCheckEnabled = false;

    /**
     * Copied into the reporter as its source resource id before each download or install report.
     */
    private int sourceItemId;

    private int wallpaperTypeId;

    private String sourceItemType;
    /**
     * Counts shouldOverrideUrlLoading calls since the last setLoadUrl. onReceivedSslError treats
     * counts above 2 as past the first load.
     */
    private int navigationCount = 0;
    /**
     * URL of the last finished page whose address did not end in .apk. JsBridge checks it against
     * the allowed domains, and UrlHandler and download reports receive it as the referring page.
     */
    private String lastNonApkUrl = "";
    /**
     * Written on the UI thread in onPageStarted and read by getUserInfo on the bridge's thread,
     * hence volatile.
     */
    private volatile String startedPageUrl = "";

    private int hotAppsScene = 0;
    /**
     * Last non-zero type reported through notifyCurrentPageType, 0 until one arrives. It is also
     * attached to each install request as arg1.
     */
    private int pageType = 0;

    /**
     * Elapsed-realtime timestamp of the last page-type change; stay durations are measured from
     * it.
     */
    private long pageStartTime;

    /**
     * True from onPageStarted until progress reaches 100 or an error arrives. refreshWebView does
     * nothing while it is set.
     */
    boolean loading = false;

    /**
     * Once webActionCallback.onPageLoaded sets it, shouldOverrideUrlLoading cancels every
     * navigation until onResume clears it.
     */
    private boolean urlOverridden = false;

    public interface ScrollCallback {
        void onScroll();
    }

    public interface WebViewCallback {
        void updateBackState(boolean enable);

        void updateForwardState(boolean enable);

        void loadSuccess(String url);

        void loadFail(int errorCode, String description, String url);

        void refreshWebView();

        void onGoBack();

        void onSslError(SslErrorHandler handler);

        void onReceivedTitle(String title);
    }

    /** Set by the detail fragment that shows this web view. */
    public interface ExtraListener {
    }

    private ExtraListener extraListener;

    public void setExtraListener(ExtraListener listener) {
        extraListener = listener;
    }

    public interface HotAppsCallback {
        void onPageStay(int pageType, long duration);
    }

    /**
     * Built in every constructor while sourceItemId, wallpaperTypeId and sourceItemType still hold
     * their defaults. The current values are therefore pushed into it again before each report.
     */
    private WebViewDownloadHelper reporter = null;

    private UrlHandler urlHandler = null;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceResId() {
        return sourceResId;
    }

    public void setSourceResId(int sourceResId) {
        this.sourceResId = sourceResId;
    }

    /**
     * Passed with every download and install report; 0 unless setSourceType changes it.
     */
    private int sourceType = 0;
    private int sourceResId = -1;
    private DownloadStateListener lifecycleListener;
    private DownloadStatusListener downloadCallback;


    private int currentIndex = -1;

    public void setClearFlag(boolean flag) {
        clearHistoryFlag = flag;
    }
    public void setSourceFromItemId(int sourceItemId) {
        this.sourceItemId = sourceItemId;
    }
    public void setSourceFromItemType(String sourceItemType) {
        this.sourceItemType = sourceItemType;
    }
    public void setWallpaperTypeId(int wallpaperTypeId) {
        this.wallpaperTypeId = wallpaperTypeId;
    }

    public void setHotAppsCallback(HotAppsCallback callback) {
        hotAppsCallback = callback;
    }

    public void setHotAppsScene(int scene) {
        hotAppsScene = scene;
    }

    /**
     * Handed to UrlHandler on each navigation. A page-loaded report freezes further navigation; an
     * error report loads the given URL in this view instead.
     */
    private WebPageCallback webActionCallback = new WebPageCallback() {

        @Override
        public void onPageLoaded() {
            urlOverridden = true;
        }

        @Override
        public void onPageError(String url) {
            loadUrl(url);
        }
    };

    public KeyguardDetailWebView(Context context, ViewGroup root,
                                 ZookingScrollView scrollView, boolean downloadListenerEnabled, boolean webViewClientEnabled) {
        super(context, root, scrollView);
        this.downloadListenerEnabled = downloadListenerEnabled;
        this.webViewClientEnabled = webViewClientEnabled;
        httpsCheckEnabled = ServerSettingsPreference.getHttpsCheckSwitch(context) == 1;
        this.context = context;
        reporter = new WebViewDownloadHelper(context, sourceItemId, wallpaperTypeId, sourceItemType);
        urlHandler = new UrlHandler(this.context);
        initCallbacks();
    }
    
    /**
     * This and the next two constructors leave downloadListenerEnabled and webViewClientEnabled
     * false.
     */
    public KeyguardDetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        httpsCheckEnabled = ServerSettingsPreference.getHttpsCheckSwitch(context) == 1;
        this.context = context;
        reporter = new WebViewDownloadHelper(context, sourceItemId, wallpaperTypeId, sourceItemType);
        urlHandler = new UrlHandler(this.context);
        initCallbacks();
    }

    public KeyguardDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        httpsCheckEnabled = ServerSettingsPreference.getHttpsCheckSwitch(context) == 1;
        this.context = context;
        reporter = new WebViewDownloadHelper(context, sourceItemId, wallpaperTypeId, sourceItemType);
        urlHandler = new UrlHandler(this.context);
        initCallbacks();
    }

    public KeyguardDetailWebView(Context context) {
        super(context);
        httpsCheckEnabled = ServerSettingsPreference.getHttpsCheckSwitch(context) == 1;
        this.context = context;
        reporter = new WebViewDownloadHelper(context, sourceItemId, wallpaperTypeId, sourceItemType);
        urlHandler = new UrlHandler(this.context);
        initCallbacks();
    }
    
    public void setSupportCache(boolean supportCache) {
    }

    public void setSupportDragExit(boolean support) {
    }

    /**
     * 接收WebView中js传递过来的数据
     */
    final class JsBridge {
        /**
         * 一键装机时,JS调用该方法给客户端发消息
         * 
         * @param data 需要安装的应用信息
         */
        @JavascriptInterface
        public void oneClickSetupApps(String data) {
            // Runs on the WebView's JavaScript thread. It checks the domain list, then the rate
            // limit, then that data is non-empty. Only then does it post message 4 with the raw
            // data and the pageType current at the time of the call.
            DebugLogUtil.d(TAG, "oneClickSetupApps data: " + data);
            
            String domains = ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(context);
            // The same domain check guards the other bridge methods; the getters return an empty
            // string when it fails.
            if (!UrlWhitelistHelper.isUrlInWhiteList(lastNonApkUrl, domains)) {
                DebugLogUtil.e(TAG, "oneClickSetupApps, the url" + "[" + lastNonApkUrl + "] is not in white list.");
                return;
            }
            if (isClickTooFrequent()) {
                return;
            }
            if (!TextUtils.isEmpty(data)) {
                Message message = handler.obtainMessage();
                message.obj = data;
                message.arg1 = pageType;
                message.what = 4;
                handler.sendMessage(message);
            }
        }

        @JavascriptInterface
        public String getFilterPackages() {
            String domains = ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(context);
            if (!UrlWhitelistHelper.isUrlInWhiteList(lastNonApkUrl, domains)) {
                DebugLogUtil.e(TAG, "getFilterPackages, the url" + "[" + lastNonApkUrl + "] is not in white list.");
                return "";
            }
            return WebViewHelper.getFilterPackages(getContext());
        }

        @JavascriptInterface
        public String getFilterPackageInfos() {
            String domains = ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(context);
            if (!UrlWhitelistHelper.isUrlInWhiteList(lastNonApkUrl, domains)) {
                DebugLogUtil.e(TAG, "getFilterPackageInfos, the url" + "[" + lastNonApkUrl + "] is not in white list.");
                return "";
            }
            return WebViewHelper.getFilterPackageInfos(getContext(), hotAppsScene);
        }

        @JavascriptInterface
        public String getPackageState(String packageName) {
            // An empty package name returns an empty string before the domain check. Exceptions
            // from WebViewHelper are logged and also yield an empty string.
            if (TextUtils.isEmpty(packageName)) {
                return "";
            }
            String domains = ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(context);
            if (!UrlWhitelistHelper.isUrlInWhiteList(lastNonApkUrl, domains)) {
                DebugLogUtil.e(TAG, "getPackageStatus, the url" + "[" + lastNonApkUrl + "] is not in white list.");
                return "";
            }
            String result = "";
            try {
                result = WebViewHelper.getRecommendAppsState(context, packageName);
                DebugLogUtil.d(TAG, "getPackageState, result: " + result);
            } catch (Exception e) {
                DebugLogUtil.e(TAG, "getPackageState exception.", e);
            }
            return result;
        }

        @JavascriptInterface
        public String getUserInfo(String type, String extra) {
            String domains =
                    ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(context);
            // Unlike the other bridge methods, this one checks startedPageUrl, the page most
            // recently started, rather than lastNonApkUrl.
            if (!UrlWhitelistHelper.isUrlInWhiteList(startedPageUrl, domains)) {
                DebugLogUtil.e(TAG, "getUserInfo, the url" + "[" + startedPageUrl + "] is not in white list.");
                return "";
            }
            return WebViewHelper.getUserInfo(type, extra, context);
        }

        @JavascriptInterface
        public void addShortCut() {
            // Logs the shortcut event first, then shows the shortcut UI for the current URL and
            // title.
            addShortcutEvent();
            addShortcut();
        }

        @JavascriptInterface 
        public void notifyCurrentPageType(int type){
            String domains =
                    ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(context);
            if (!UrlWhitelistHelper.isUrlInWhiteList(lastNonApkUrl, domains)) {
                DebugLogUtil.e(TAG, "notifyCurrentPageType, the url" + "[" + lastNonApkUrl + "] is not in white list.");
                return;
            }
            // Posting message 6 keeps the pageType and pageStartTime updates on the main thread.
            Message msg = handler.obtainMessage();
            msg.what = 6;
            msg.arg1 = type;
            handler.sendMessage(msg);
            DebugLogUtil.d(TAG, "notifyCurrentPageType type: " + type);
        }
    }

    /**
     * Returns null unless message.obj is a DownloadInfoObject with a non-null app. Otherwise
     * AppInfoStrAnalyzeUtil builds the JSON from the app plus arg1 and arg2.
     */
    private String buildDownloadInfoJson(Message message) throws Exception {
        Object temp = message.obj;
        DownloadInfoObject object = null;
        if (temp instanceof DownloadInfoObject) {
            object = (DownloadInfoObject) temp;
        }
        if (object == null) {
            return null;
        }
        DetailOpenApp mosaicAdObject = object.getApp();
        if (mosaicAdObject == null) {
            return null;
        }
        String result = AppInfoStrAnalyzeUtil.getJsonResult(mosaicAdObject, message.arg1, message.arg2);
        DebugLogUtil.d(TAG, "onBatchDownloadCallback, json result: " + result.toString());
        return result;
    }

    private void getWebBackForwardListCurrentIndex() {
        try {
            WebBackForwardList backForwardList = copyBackForwardList();
            int size = backForwardList.getSize();
            currentIndex = backForwardList.getCurrentIndex();

            DebugLogUtil.d(TAG, "initJSData, size: " + size + ", currentIndex: " + currentIndex);

        } catch (Exception e) {
            DebugLogUtil.d(TAG, "initJSData exception.", e);
        }
    }

    private void initWebSettings() {
        WebSettings s = getSettings();
        // JavaScript must be enabled for the bridge objects registered below to be reachable.
        // These settings are applied only from initView.
        s.setJavaScriptEnabled(true);
        s.setDatabaseEnabled(true);
        s.setAppCacheEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);

        s.setDisplayZoomControls(false);//用于隐藏webview缩放比例的按钮

        s.setDomStorageEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON);
        setSystemTextSize(s);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The user agent comes from UserAgentCacheUtil and is applied again after every page
        // finishes.
        setUserAgent();
        addJsInterfaces();

        // Local file loads are allowed, but script running from a file URL cannot read other file
        // or web origins.
        s.setAllowFileAccess(true);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setDefaultTextEncodingName("utf-8");// 设置字符编码

        // 以下Android 5.0及以上版本特有
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and up, HTTPS pages may load some HTTP subresources, and the view accepts
            // third-party and file-scheme cookies.
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
            CookieManager.setAcceptFileSchemeCookies(true);
            cookieManager.setAcceptCookie(true);
        }
    }

    // 注入JS接口对象，注入对象名为story和storyLocker
    private void addJsInterfaces() {
        // Two separate bridge instances share this view's state, so a page gets the same behaviour
        // from window.story or window.storyLocker.
        addJavascriptInterface(new JsBridge(), ZOOKING_STORY_JS_INTERFACE);
        addJavascriptInterface(new JsBridge(), KEYGUARD_JS_INTERFACE);
    }

    private void initCallbacks() {
        // The sender turns download status into messages on handler. handler is a field
        // initializer, so it already exists when a constructor reaches this point. The forwarder
        // is what onResume and onPause attach to and detach from the reporter.
        downloadCallback = new DownloadMessageSender(this.handler);
        lifecycleListener = new DownloadCallbackForwarder(downloadCallback);
    }

    /**
     * 接收H5传递过来的消息用于应用安装统计
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Bound to the main looper, so bridge requests and download status are handled on the
            // UI thread. Codes 3 and 9 are not sent from this class; the only other holder of this
            // handler is downloadCallback.
            switch (msg.what) {

            case 9:
                onBatchDownloadCallback(msg);
                break;
            case 3:
                clickInstallButton();
                break;
            case 4:
                // obj is the string passed to oneClickSetupApps, and arg1 is the pageType at the
                // time of that call.
                String json = (String) msg.obj;
                int type = msg.arg1;
                reportInstallStart(json, type);
                break;
            case 6:
                onPageTypeChanged(msg.arg1);
                break;
            default:
                break;
            }
        }

    };

    /**
     * True when getUrl is empty or equals the start URL; any other URL, including a redirect
     * target, makes it false.
     */
    public boolean isFirstPage() {
        String originUrl = getUrl();
        boolean isFirstPage = true;
        if(!(TextUtils.isEmpty(originUrl))){
            isFirstPage = originUrl.equals(loadUrl);
        }
        DebugLogUtil.d(TAG, "isFirstPage, mLoadUrl : " + loadUrl);
        DebugLogUtil.d(TAG, "isFirstPage, isFirstPage : " + isFirstPage);
        return isFirstPage;
    }

    /**
     * The event payload is the marker 1 followed by the page title, or a resource placeholder when
     * no title has arrived.
     */
    private void addShortcutEvent() {
        String shortcut = "";
        if (TextUtils.isEmpty(pageTitle)) {
            shortcut = getResources().getString(R.string.shortcut_dialog_input);
        } else {
            shortcut = pageTitle;
        }

        List<String> list = new ArrayList<String>();
        list.add(String.valueOf(1));//从webview添加
        list.add(shortcut);
        HKAgent.onCommonEvent(context, 2030006, list);
    }

    public void addShortcut() {
        createShortcut(pageTitle, null);

    }

    public void createShortcut(String shortcutName, Bitmap favicon) {
        ShortcutUtils.showShortcut(context, shortcutName, favicon, getUrl());
    }

    /**
     * Ignored while a load is in flight. Otherwise it notifies the callback, reloads currentUrl
     * when one exists, and shows the progress bar even when nothing was reloaded.
     */
    public void refreshWebView() {
        if (loading) {
            return;
        }
        DebugLogUtil.d(TAG, "refreshWebView:" + currentUrl);

        if (webViewCallback != null) {
            webViewCallback.refreshWebView();
        }

        if (!TextUtils.isEmpty(currentUrl)) {
            loadUrl(currentUrl);
        }

        if (progressCallback != null) {
            progressCallback.setProgressBarVisivility(View.VISIBLE);
        }

    }
    /**
     * Call after setLoadUrl and the callbacks are set; the start URL is loaded here only if it is
     * already known.
     */
    public void initView() {

        initWebSettings();
        
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // 当发生跳转时，url会变化，doUpdateVisitedHistory就会被回调

                // 清除历史
                if (clearHistoryFlag) {
                    // The flag is reset right away, so only the first history update after
                    // setClearFlag(true) clears the back stack.
                    view.clearHistory();
                    clearHistoryFlag = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                // After each page finishes, resizes the view to its measured width and the
                // inherited layout's height.
                ViewGroup.LayoutParams layoutParams = getLayoutParams();

                layoutParams.width = getMeasuredWidth();
                layoutParams.height = mLayout.getLayoutHeight();
                setLayoutParams(layoutParams);
                DebugLogUtil.e(TAG, "onPageFinished getContentHeight() ="
                        + (int) (getContentHeight() * getScale()) + "getHeight()  =" + getHeight());
                // 内容高度与视图高度一致时，替换为空任务
                if ((int) (getContentHeight() * getScale()) == getHeight()) {
                    // Content height is in CSS pixels and is scaled before the comparison. For
                    // example, 800 at scale 2.0 gives 1600, which matches a view height of 1600.
                    mPendingRunnable = new Runnable() {
                        public void run() {
                        }
                    };
                }

                // A URL counts as an APK if either the raw string or the result of removeUrlParams
                // ends in .apk. Only other URLs update lastNonApkUrl.
                String unParamsUrl = AppRecommendUtils.removeUrlParams(url);
                if (!url.endsWith(".apk") && !unParamsUrl.endsWith(".apk")) {
                    lastNonApkUrl = url;
                }

                if (webViewCallback != null) {
                    // True when there is no page to go back to: DetailPage reads it as "home page".
                    webViewCallback.updateBackState(view.canGoBack() ? false : true);
                }
                setUserAgent();
                DebugLogUtil.d(TAG, "onPageFinished url: " + url + " view url: " + getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Marks a load in flight and records the URL that getUserInfo checks. Favicon and
                // title are cleared so a shortcut does not pick up the previous page's title.
                loading = true;
                startedPageUrl = url;
                DebugLogUtil.d(TAG, "onPageStarted url:" + url + "  view url: " + getUrl() + "  origin url: " + getOriginalUrl());
                if(!"about:blank".equals(url)) {
                    currentUrl = url;
                }
                if (webViewCallback != null) {
                    // Forward state is pushed here; back state is pushed in onPageFinished.
                    webViewCallback.updateForwardState(view.canGoForward());
                }
                KeyguardDetailWebView.this.favicon = null;
                pageTitle = null;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Counts every navigation, including the ones cancelled below.
                navigationCount++;
                // Returning true cancels the load, so after a page-loaded report no link leaves
                // the current page until onResume.
                if (urlOverridden) {
                    return true;
                }
                // Otherwise UrlHandler decides, given the last non-APK page as the source.
                return urlHandler.handleUrlLoading(lastNonApkUrl, url, webActionCallback);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                DebugLogUtil.d(TAG, "onReceivedError_description:\n" + description + "\nFailingUrl:" + url + "\nErrorCode:" + errorCode);
                onLoadFailed(errorCode, description, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DebugLogUtil.d(TAG, "onReceivedSslError:" + error);
                // Example: setLoadUrl resets the count to 0, and the third link navigation raises
                // it to 3. From then on, errors are only logged unless the HTTPS check switch is
                // on. Earlier errors, and all errors while the switch is on, go to the callback,
                // which decides through the handler.
                if (navigationCount > 2 && !httpsCheckEnabled) {// 不是首次加载，且未开启https检查时跳过
                    DebugLogUtil.d(TAG, "not the first page, skip it");
                } else {// 其余情况交由回调处理
                    if (webViewCallback != null) {
                        webViewCallback.onSslError(handler);
                    }
                }
            }

        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Forwards progress to the progress callback. At 100 it reports success with the
                // view's current URL and clears loading.
                updateProgressBar(newProgress);
                DebugLogUtil.d(TAG, "updateProgress:" + newProgress);
                if (newProgress == 100) {
                    if (webViewCallback != null) {
                        webViewCallback.loadSuccess(view.getUrl());
                    }
                    loading = false;
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (icon != null) {
                    // Null icons are ignored, so a favicon already received for this page is kept.
                    favicon = icon;
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title){
                // Empty titles are ignored, leaving pageTitle null so addShortcutEvent falls back
                // to its placeholder.
                if(!TextUtils.isEmpty(title)) {
                    pageTitle = title;
                    webViewCallback.onReceivedTitle(title);
                }
            }
        });

        
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;// 返回true,不要弹出系统的默认弹框长按
            }
        });

        if (loadUrl != null) {
            DebugLogUtil.d(TAG, "initView mLinkUrl:" + loadUrl);
            // currentUrl is set here so a refresh before onPageStarted still has a target.
            currentUrl = loadUrl;
            loadUrl(loadUrl);
        }

        super.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                    // An APK is recognised by MIME type alone; the URL, size and flag go to
                    // onDownloadStarted.
                    boolean downloadApk = "application/vnd.android.package-archive".equals(mimetype);
                    DebugLogUtil.d(TAG, "onDownloadStart url: " + url + "; contentDisposition: " + contentDisposition
                            + "; mimetype: " + mimetype + "; contentLength: " + contentLength + "; isApk:" + downloadApk);
                    onDownloadStarted(url, contentLength, downloadApk);
            }
        });

    }


    private void updateProgressBar(int progress) {
        if (progressCallback != null) {
            progressCallback.updateProgressBar(progress);
        }
    }

    private void onLoadFailed(int errorCode, String description, String url) {
        loading = false;
        if (webViewCallback != null) {
            webViewCallback.loadFail(errorCode, description, url);
        }

        if (progressCallback != null) {
            progressCallback.setProgressBarVisivility(View.INVISIBLE);
        }
    }

    /**
     * Ignores type 0 and repeats of the current type. Example: type 2 arrives at 1000 ms and type
     * 5 at 4000 ms, so onPageStay(2, 3000) is reported and timing restarts for type 5 at 4000.
     */
    private void onPageTypeChanged(int type) {
        if(type == 0) {
            return;
        }
        if (pageType == 0) {
            pageStartTime = SystemClock.elapsedRealtime();
            pageType = type;
        } else if (pageType != type) {
            if (hotAppsCallback != null) {
                long stayTime = SystemClock.elapsedRealtime() - pageStartTime;
                hotAppsCallback.onPageStay(pageType, stayTime);
            }
            pageType = type;
            pageStartTime = SystemClock.elapsedRealtime();
        }
    }

    private void onDownloadStarted(String url, long size, boolean downloadApk) {
        // Pushes the current source fields, because the reporter was built before they were set.
        reporter.setSourceResId(sourceItemId);
        reporter.setWallpaperTypeId(wallpaperTypeId);
        reporter.onDownloadRequested(url, size, lastNonApkUrl, downloadApk, getSourceType(), loadUrl);
    }

    /**
     * Maps the page type to an install status: 1 gives 6, 2 gives 7, 4 gives 9, and anything else,
     * including 0 and 3, gives 8.
     */
    private void reportInstallStart(String json, int type) {
        int installStatus = 0;
        switch (type) {
        case 1:
            installStatus = 6;
            break;
        case 2:
            installStatus = 7;
            break;
        case 4:
            installStatus = 9;
            break;
        default:
            installStatus = 8;
            break;
        }
        reporter.setSourceResId(sourceItemId);
        reporter.setWallpaperTypeId(wallpaperTypeId);
        reporter.setSourceItemType(sourceItemType);
        reporter.downloadWithNetworkCheck(downloadCallback, json, installStatus, sourceType, loadUrl);
    }

    /**
     * Exceptions while building the JSON are logged and swallowed. A null or empty result sends
     * nothing to the page.
     */
    private void onBatchDownloadCallback(Message msg) {
        DebugLogUtil.d(TAG, "onBatchDownloadCallback.");
        try {
            String result = buildDownloadInfoJson(msg);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // The JSON is inserted unquoted, so the page's onStoryLockerCallback receives it as an
            // object literal.
            String jsonVisibility = String.format("javascript:onStoryLockerCallback(%1$s)", result);
            DebugLogUtil.d(TAG, "jsOnStoryLockerCallback: " + jsonVisibility);

            loadUrl(jsonVisibility);
        } catch (Exception e) {
            DebugLogUtil.d(TAG, "onBatchDownloadCallback exception.", e);
        }
    }

    /**
     * lastClickTime moves only on accepted calls. Example: after a call accepted at 10000 ms, one
     * at 11000 is rejected (gap 1000 < 1500) and one at 11600 is accepted (gap 1600).
     */
    private boolean isClickTooFrequent() {
        long currClickTime = SystemClock.elapsedRealtime();
        if (currClickTime - lastClickTime < clickIntervalTime) {
            return true;
        }
        lastClickTime = currClickTime;
        return false;
    }

    private long lastClickTime = 0;

    private void clickInstallButton() {
        // Calls the page's clickedInstallBtn function by loading a javascript: URL.
        StringBuilder jsing = new StringBuilder("javascript:");// 切记"javascript:";后面不要有空格
        jsing.append("clickedInstallBtn()");
        loadUrl(jsing.toString());
    }

    @Override
    public void destroy() {
        // Releases the reporter after the WebView itself is torn down.
        super.destroy();
        reporter.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the time since the last page-type change for the current type. It then detaches
        // the download listener, so no download events reach this view while paused.
        long stayTime = SystemClock.elapsedRealtime() - pageStartTime;
        if (hotAppsCallback != null) {
            hotAppsCallback.onPageStay(pageType, stayTime);
        }
        DebugLogUtil.d(TAG, "lifecycle onPause");
        reporter.removeDownloadListener(lifecycleListener);
    }

    @Override 
    public void onResume() {
        super.onResume();
        // Lifts the navigation freeze set by webActionCallback and reattaches the download
        // listener removed in onPause.
        urlOverridden = false;
        DebugLogUtil.d(TAG, "lifecycle onResume");
        reporter.addDownloadListener(lifecycleListener);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Outside clients are accepted only when the constructor enabled them; initView installs
        // its own client through super regardless.
        if (webViewClientEnabled) {
            super.setWebViewClient(client);
        }
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        if (downloadListenerEnabled) {
            super.setDownloadListener(listener);
        }
    }

    public void setProgCallback(DetailProgressCallback callback) {
        progressCallback = callback;
    }

    public DetailProgressCallback getmProgCallback() {
        return progressCallback;
    }

    public void setScrollCallback(ScrollCallback callback) {
        scrollCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll change notifies the scroll callback, without position data.
        if (scrollCallback != null) {
            scrollCallback.onScroll();
        }
    }

    @Override
    public void goBack() {
        // Notifies the callback after navigating back. Back and forward button states are updated
        // by onPageStarted and onPageFinished instead.
        super.goBack();
        if (webViewCallback != null) {
            webViewCallback.onGoBack();
        }
    }

    public void setWebViewCallback(WebViewCallback callback) {
        webViewCallback = callback;
    }

    public void setLoadUrl(String url) {
        loadUrl = url;
        // Resetting the count makes onReceivedSslError treat the next loads as first-page loads
        // again.
        navigationCount = 0;
    }

    private void setSystemTextSize(WebSettings webSettings) {
        // A fontScale of 1.5 gives textZoom 150; the cast drops any fraction.
        int textZoom = (int) (getFontSize() * 100);
        webSettings.setTextZoom(textZoom);
    }

    /**
     * Reads the global configuration through ActivityManagerNative. If the remote call fails, the
     * fontScale of a freshly created Configuration is returned.
     */
    public static float getFontSize() {
        Configuration curConfig = new Configuration();
        try {
            curConfig.updateFrom(ActivityManagerNative.getDefault().getConfiguration());
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to retrieve font size");
        }
        Log.w(TAG, "getFontSize(), Font size is " + curConfig.fontScale);
        return curConfig.fontScale;
    }


    public String getPageTitle() {
        return pageTitle;
    }

    private void setUserAgent() {
        TextUtils.isEmpty(lastNonApkUrl);
        getSettings().setUserAgentString(UserAgentCacheUtil.getUA(getContext()));
    }
}
