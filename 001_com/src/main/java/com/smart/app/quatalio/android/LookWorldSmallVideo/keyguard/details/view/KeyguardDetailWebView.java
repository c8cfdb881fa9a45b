/*
 * A WebView subclass that shows a linked page in the keyguard detail screen and connects it to
 * native download, install and statistics code. Setters such as setInitialUrl come first, then
 * initWebClients, which configures settings, exposes JsInterface to scripts, installs the page,
 * chrome and download clients, and loads the initial URL. Page callbacks keep shared fields
 * current: lastPageUrl, startedPageUrl, pageTitle and pageLoading. The script methods read these
 * fields to check the page against a server-configured domain list. Script calls arrive on the
 * WebView's JavaBridge thread, so any work that touches the view is posted as a Message to
 * messageHandler on the main looper. pauseTracking and resumeTracking follow the host lifecycle:
 * they report page-type durations and attach or detach eventBridge on statsReporter.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view;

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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.assist.AppRecommendUtils;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.details.DetailProgressCallback;
import com.pritevik.storylocker.network.utils.UserAgentCacheUtil;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.assist.UrlHandler;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.util.ShortcutUtils;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.List;

import bridge.ShowRecord;
import bridge.BaseCallBack;
import bridge.JsPackageHelper;
import bridge.UrlLoadCallback;
import bridge.DomainWhiteList;
import bridge.DetailStatsReporter;

import logging.Logger;

import adapter.WallpaperGridAdapter;

/**
 * WebView，用于展示链接对应的页面.
 */
public class KeyguardDetailWebView extends ZookingDetailWebView {
    private static final String DEFAULT_TYPE = String.valueOf(2);
    /**
     * Runs on the main looper because loadUrl and the listeners must be called on the UI thread.
     * what 3 runs the page's install function, 4 reports an app action (obj is the data string,
     * arg1 the page type), 6 records a page type from arg1, and 9 pushes a batch download result
     * into the page. Any other what value is ignored.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 3:
                    clickInstallButton();
                    break;
                case 4:
                    reportAppAction((String) message.obj, message.arg1);
                    break;
                case 6:
                    trackPageType(message.arg1);
                    break;
                case 9:
                    handleBatchCallback(message);
                    break;
                default:
                    break;
            }
        }
    };
    private Context context;
    /**
     * One-shot flag: the next doUpdateVisitedHistory clears the back stack and then resets the
     * flag.
     */
    private boolean clearHistoryPending = false;// 是否清空历史记录
    /**
     * True only when the server switch equals 1. When it is false, SSL errors after the second
     * intercepted navigation are only logged.
     */
    private boolean httpsCheckEnabled = false;// 是否需要检查的Https的错误
    /**
     * Counts calls to shouldOverrideUrlLoading, including blocked ones. setInitialUrl resets it to
     * 0.
     */
    private int navigationCount = 0;
    /**
     * URL of the last finished page that is not an APK. It is passed to urlHandler as the current
     * page and is the URL most script methods check against the domain list. It stays empty until
     * the first page finishes.
     */
    private String lastPageUrl = "";
    /**
     * Volatile because onPageStarted writes it on the UI thread while getUserInfo reads it on the
     * JavaBridge thread.
     */
    private volatile String startedPageUrl = "";
    private String pageTitle = null;
    /**
     * 页面图标
     */
    private Bitmap pageIcon = null;
    /*
     * 页面链接
     */
    private String initialUrl = null;
    private boolean fullScreen = false;
    /**
     * URL that refreshPage reloads. It is seeded from initialUrl and updated on every page start
     * except about:blank.
     */
    private String loadedUrl = null;
    /*
     * 过滤类型
     */
    private int filterMode = 0;
    /*
     * 页面监听类
     */
    private PageListener pageListener;
    private DurationListener durationListener;
    private ExtraListener extraListener;
    private WallpaperGridAdapter eventBridge;
    private ShowRecord messageSender;
    private DetailProgressCallback progressCallback;
    /**
     * Page type most recently reported by the page. 0 means no type has been seen, so no duration
     * is running yet.
     */
    private int currentPageType = 0;
    private int positionId;

    private int sourceId;
    private String sourceTag;
    /**
     * True from onPageStarted until progress reaches 100 or an error arrives. refreshPage does
     * nothing while it is set.
     */
    boolean pageLoading = false;
    /**
     * Set through jsCallback.blockUrlLoading. While it is true, every intercepted navigation is
     * swallowed. Only resumeTracking clears it.
     */
    private boolean urlBlocked = false;
    /**
     * Each constructor builds this with positionId, sourceId and sourceTag before any setter can
     * run, so the report methods push the current values again before each report.
     */
    private DetailStatsReporter statsReporter = null;
    private UrlHandler urlHandler = null;
    /**
     * Handed to urlHandler.handleUrl so the handler can stop later navigations or load another URL
     * in this same view.
     */
    private UrlLoadCallback jsCallback = new UrlLoadCallback() {
        @Override
        public void blockUrlLoading() {
            urlBlocked = true;
        }

        @Override
        public void loadUrl(String url) {
            KeyguardDetailWebView.this.loadUrl(url);
        }
    };
    private int installSource = 0;
    private int displayMode = -1;

    private boolean autoDownload = false;
    private boolean pendingFlag = false;
    private int lastMessageType = -1;

    /**
     * elapsedRealtime at which currentPageType began. trackPageType and pauseTracking use it to
     * compute durations.
     */
    private long pageStartTime = 0L;
    /**
     * Time of the last accepted click for isRepeatClick. Rejected clicks do not update it.
     */
    private long lastClickTime = 0L;

    private boolean fullscreenMode;
    private boolean transparentMode;

    /**
     * All constructors perform the same setup: read the HTTPS switch, create the reporter and URL
     * handler, and route bridge callbacks into messageHandler.
     */
    public KeyguardDetailWebView(Context context) {
        super(context);
        httpsCheckEnabled = ServerSettingsPreference.getHttpsCheckSwitch(context) == 1 ? true : false;
        this.context = context;
        statsReporter = new DetailStatsReporter(context, positionId, sourceId,
                sourceTag);
        urlHandler = new UrlHandler(this.context);
        initBridge();
    }

    public KeyguardDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        httpsCheckEnabled = ServerSettingsPreference.getHttpsCheckSwitch(context) == 1 ? true : false;
        this.context = context;
        statsReporter = new DetailStatsReporter(context, positionId, sourceId,
                sourceTag);
        urlHandler = new UrlHandler(this.context);
        initBridge();
    }

    public KeyguardDetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        httpsCheckEnabled = ServerSettingsPreference.getHttpsCheckSwitch(context) == 1 ? true : false;
        this.context = context;
        statsReporter = new DetailStatsReporter(context, positionId, sourceId,
                sourceTag);
        urlHandler = new UrlHandler(this.context);
        initBridge();
    }


    /**
     * Also records the fullscreen and transparent flags. The container and scroll view go to the
     * parent class.
     */
    public KeyguardDetailWebView(Context context, ViewGroup newAdnroidContainer, ZookingScrollView sv, boolean fullscreen, boolean transparent) {
        super(context, newAdnroidContainer, sv);
        fullscreenMode = fullscreen;
        transparentMode = transparent;
        httpsCheckEnabled = ServerSettingsPreference.getHttpsCheckSwitch(context) == 1 ? true : false;
        this.context = context;
        statsReporter = new DetailStatsReporter(context, positionId, sourceId,
                sourceTag);
        urlHandler = new UrlHandler(this.context);
        initBridge();
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Despite the parameter name, this sets installSource, which reportDownload and
     * reportAppAction send with each report.
     */
    public void setInstallSource(int sourceTag) {
        this.installSource = sourceTag;
    }

    /**
     * A separate JsInterface instance is exposed under each of the two script names. Both
     * instances read and write the same outer view state, so pages may use either name.
     */
    private void registerJsInterfaces() {
        addJavascriptInterface(new JsInterface(), "story");
        addJavascriptInterface(new JsInterface(), "storyLocker");
    }

    /**
     * Called for every download the page starts. Refreshes the reporter's ids, then reports the
     * URL, size and APK flag with lastPageUrl as the page that started the download and initialUrl
     * as the entry link.
     */
    private void reportDownload(String uri, long contentSize, boolean isApk) {
        statsReporter.setPositionId(positionId);
        statsReporter.setSourceId(sourceId);
        statsReporter.reportDownload(uri, contentSize, lastPageUrl, isApk, getInstallSource(), initialUrl);
    }

    /**
     * Reads the system-wide configuration through ActivityManagerNative, not this view's
     * resources. If the remote call fails, it logs a warning and returns the fontScale of the
     * freshly constructed Configuration.
     */
    public static float getFontScale() {
        Configuration config = new Configuration();
        try {
            config.updateFrom(ActivityManagerNative.getDefault().getConfiguration());
        } catch (RemoteException localRemoteException) {
            Log.w("KeyguardDetailWebView", "Unable to retrieve font size");
        }
        Log.w("KeyguardDetailWebView", "getFontSize(), Font size is " + config.fontScale);
        return config.fontScale;
    }

    /**
     * Returns null unless obj is a DownloadInfoObject carrying a non-null app. Otherwise it hands
     * the app and the message's arg1 and arg2 to AppInfoStrAnalyzeUtil.getJsonResult.
     */
    private String buildBatchResult(Message message) throws Exception {
        Object object = message.obj;
        DownloadInfoObject localDownloadInfoObject;
        if ((object instanceof DownloadInfoObject)) {
            localDownloadInfoObject = (DownloadInfoObject) object;
        } else {
            localDownloadInfoObject = null;
        }
        if (localDownloadInfoObject == null) {
            return null;
        }
        DetailOpenApp localDetailAppInfo = localDownloadInfoObject.getApp();
        if (localDetailAppInfo == null) {
            return null;
        }

        String str = AppInfoStrAnalyzeUtil.getJsonResult(localDetailAppInfo, message.arg1, message.arg2);
        DebugLogUtil.d("KeyguardDetailWebView", "onBatchDownloadCallback, json result: " + str.toString());
        return str;
    }

    /**
     * The handler supplies currentPageType as paramInt. It maps to a click type as 1→6, 2→7, 3→8
     * and 4→9, and any other value, such as 0 or 5, maps to 8. The ids, tag, install source and
     * entry URL are refreshed before the report goes through messageSender.
     */
    private void reportAppAction(String paramString, int paramInt) {
        int localClickType;
        switch (paramInt) {
            case 1:
                localClickType = 6;
                break;
            case 2:
                localClickType = 7;
                break;
            case 3:
                localClickType = 8;
                break;
            case 4:
                localClickType = 9;
                break;
            default:
                localClickType = 8;
        }

        statsReporter.setPositionId(this.positionId);
        statsReporter.setSourceId(this.sourceId);
        statsReporter.setSourceTag(this.sourceTag);
        statsReporter.reportAppAction(this.messageSender, paramString, localClickType, this.installSource, this.initialUrl);
    }

    /**
     * A type of 0 is ignored, and a repeat of the same type does nothing. The first non-zero type
     * only starts the timer. A different type reports the old type's elapsed time and restarts the
     * timer. Example: type 1 at 1000 ms, then type 2 at 4000 ms, gives onDuration(1, 3000).
     */
    private void trackPageType(int paramInt) {
        if (paramInt == 0) {
            return;
        }
        if (this.currentPageType == 0) {
            this.pageStartTime = SystemClock.elapsedRealtime();
            this.currentPageType = paramInt;
            return;
        }
        if (this.currentPageType != paramInt) {
            if (this.durationListener != null) {
                long l = SystemClock.elapsedRealtime() - this.pageStartTime;
                this.durationListener.onDuration(this.currentPageType, l);
            }
            this.currentPageType = paramInt;
            this.pageStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * messageSender wraps messageHandler so bridge callbacks come back as Messages on the main
     * thread. eventBridge wraps the same callback and is attached to statsReporter only between
     * resumeTracking and pauseTracking.
     */
    private void initBridge() {
        this.messageSender = new BaseCallBack(this.messageHandler);
        this.eventBridge = new bridge.UpgradeNotifier((BaseCallBack) this.messageSender);
    }


    /**
     * Calls a function that the loaded page must define. Message 3 triggers it.
     */
    private void clickInstallButton() {
        loadUrl("javascript:clickedInstallBtn()");
    }

    /**
     * 防重复触发
     *
     * @return true:为重复点击 false:非重复点击
     */
    private boolean isRepeatClick() {
        // Window of 1500 ms counted from the last accepted click. Example: accepted at 10000,
        // rejected at 11000, accepted again at 11600.
        long l = SystemClock.elapsedRealtime();
        if (l - this.lastClickTime < 1500L) {
            return true;
        }
        this.lastClickTime = l;
        return false;
    }

    /**
     * Ends the loading state so refreshPage works again. Notifies the listener and hides the
     * progress bar.
     */
    private void onLoadError(int errorCode, String desc, String failUrl) {
        pageLoading = false;
        if (pageListener != null) {
            pageListener.loadFail(errorCode, desc, failUrl);
        }
        if (progressCallback != null) {
            progressCallback.setProgressBarVisivility(View.INVISIBLE);
        }
    }

    /**
     * A null or empty result is skipped, and any exception from building it is only logged. The
     * JSON is inserted unquoted as the function argument, so it must be a valid script expression.
     */
    private void handleBatchCallback(Message paramMessage) {
        DebugLogUtil.d("KeyguardDetailWebView", "onBatchDownloadCallback.");
        try {
            String jsonResult = buildBatchResult(paramMessage);
            if (TextUtils.isEmpty(jsonResult)) {
                return;
            }
            String js = String.format("javascript:onStoryLockerCallback(%1$s)", new Object[]{jsonResult});
            DebugLogUtil.d("KeyguardDetailWebView", "jsOnStoryLockerCallback: " + js);
            loadUrl(js);
        } catch (Exception localException) {
            DebugLogUtil.d("KeyguardDetailWebView", "onBatchDownloadCallback exception.", localException);
        }
    }

    /**
     * 初始化WebView
     */
    private void configureSettings() {
        // Script objects are registered here, so this must run before the first page loads for
        // that page to see them.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        applyTextZoom(settings);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        applyUserAgent();
        registerJsInterfaces();
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDefaultTextEncodingName("utf-8");
        // The mixed-content mode and the cookie settings are applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            CookieManager.setAcceptFileSchemeCookies(true);
            CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    /**
     * 支持系统字体大小
     */
    private void applyTextZoom(WebSettings paramWebSettings) {
        // Converts the system font scale into a text zoom percentage. Example: a scale of 1.15
        // gives a zoom of 115.
        int i = (int) (100.0F * getFontScale());
        paramWebSettings.setTextZoom(i);
    }

    /**
     * Applies the cached user agent from UserAgentCacheUtil. It is called during setup and again
     * after every finished page.
     */
    private void applyUserAgent() {
        boolean empty = TextUtils.isEmpty(lastPageUrl);

        WebSettings webSettings = getSettings();
        String ua = UserAgentCacheUtil.getUA(getContext());
        webSettings.setUserAgentString(ua);
    }

    /**
     * 上报短链数据
     */
    private void reportShortcut() {
        // Uses a string resource when no page title has arrived. The event parameters are a fixed
        // "1" followed by the shortcut name.
        String str = pageTitle;
        if (TextUtils.isEmpty(pageTitle)) {
            str = getResources().getString(R.string.shortcut_dialog_input);
        }
        List<String> eventParams = new ArrayList<>();
        int i = 1;
        eventParams.add(String.valueOf(i));
        eventParams.add(str); // 短链命名；
        HKAgent.onCommonEvent(context, 2030006, eventParams);
    }

    private void updateProgress(int paramInt) {
        if (progressCallback != null) {
            progressCallback.updateProgressBar(paramInt);
        }
    }

    /**
     * Uses the current pageTitle, which is null until a non-empty title arrives for the page. The
     * shortcut gets no icon and points at the current URL.
     */
    public void addShortcut() {
        createShortcut(pageTitle, null);
    }

    public void createShortcut(String title, Bitmap bitmap) {
        ShortcutUtils.createShortcut(context, title, bitmap, getUrl());
    }

    public int getInstallSource() {
        return installSource;
    }

    /**
     * Goes back in WebView history, then tells the listener.
     */
    public void goBackAndNotify() {
        super.goBack();
        if (pageListener != null) {
            pageListener.onGoBack();
        }
    }


    private class WebViewClientImpl extends WebViewClient {
        public WebViewClientImpl() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Marks loading and resets icon and title, so a shortcut made mid-load does not reuse
            // the previous page's values.
            pageLoading = true;
            startedPageUrl = url;
            DebugLogUtil.d("KeyguardDetailWebView", "onPageStarted url:" + url + "  view url: " + getUrl()
                    + "  origin url: " + getOriginalUrl());
            if (!("about:blank".equals(url))) {
                loadedUrl = url;
            }
            if (pageListener != null) {
                // isRootPage is true when there is no history to go back to.
                pageListener.onPageStarted2(!view.canGoBack());
            }
            pageIcon = null;
            pageTitle = null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Resizes the view to its measured width and the height from heightHelper so the whole
            // page fits its container.
            android.view.ViewGroup.LayoutParams params = getLayoutParams();
            params.width = getMeasuredWidth();
            //计算WebView组件的高度
            params.height = heightHelper.calculateHeight();
            setLayoutParams(params);
            Logger.e("KeyguardDetailWebView", "onPageFinished getContentHeight() =" + (int) (getContentHeight() * getScale()) + "getHeight()  =" + getHeight());
            if ((int) (getContentHeight() * getScale()) == getHeight())
                pendingRunnable = new Runnable() {
                    public void run() {
                    }
                };
            // APK links never become lastPageUrl, even with parameters. Example: if "…/a.apk?v=1"
            // still ends in .apk after removeUrlParams, lastPageUrl keeps the previous page.
            String removeUrlParams = AppRecommendUtils.removeUrlParams(url);

            if (!url.endsWith(".apk") && !removeUrlParams.endsWith(".apk")) {
                lastPageUrl = url;
            }

            if (pageListener != null) {
                pageListener.onPageFinished2(!view.canGoBack());
            }

            applyUserAgent();
            DebugLogUtil.d("KeyguardDetailWebView", "onPageFinished url: " + url + " view url: " + getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
            // Counted before the block check, so swallowed navigations still raise the count used
            // by onReceivedSslError.
            ++navigationCount;

            if (urlBlocked) return true;

            // Returns the handler's decision. true means this view does not load the URL itself.
            return urlHandler.handleUrl(lastPageUrl, paramString, jsCallback);
        }

        /**
         * https 证书拦截问题
         */
        @Override
        public void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError) {
            DebugLogUtil.d("KeyguardDetailWebView", "onReceivedSslError:" + paramSslError);
            // On the first two intercepted navigations, or whenever the server switch is on, the
            // error goes on to the checks below. Otherwise the method returns after logging.
            if ((navigationCount > 2) && (!httpsCheckEnabled)) {
                DebugLogUtil.d("KeyguardDetailWebView", "not the first page, skip it");
                return;
            }

            // A hostname mismatch is always cancelled, whether or not a listener is set.
            if ((paramSslError != null) && (SslError.SSL_IDMISMATCH == paramSslError.getPrimaryError())) {
                // 证书与域名不匹配时不继续加载
                paramSslErrorHandler.cancel();
                return;
            }
            // For every other SSL error, the listener receives the handler and decides whether to
            // proceed or cancel.
            if (pageListener != null) {
                pageListener.onSslError(paramSslErrorHandler);
            }
        }

        @Override
        public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2) {
            DebugLogUtil.d("KeyguardDetailWebView", "onReceivedError_description:\n" + paramString1 + "\nFailingUrl:" + paramString2 + "\nErrorCode:" + paramInt);
            // Forwards the failure to onLoadError, which clears pageLoading and hides progress.
            onLoadError(paramInt, paramString1, paramString2);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Clearing here, after the entry is recorded, leaves the current page as the only
            // history item, so goBack cannot return to earlier pages.
            if (clearHistoryPending) {
                view.clearHistory();
                clearHistoryPending = false;
            }
        }

    }

    /**
     * 页面加载进度、图标与标题回调
     */
    private class ChromeClientImpl extends WebChromeClient {
        public ChromeClientImpl() {
        }

        /**
         * Reaching 100 counts as success: the listener gets the view's URL and pageLoading is
         * cleared.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            DebugLogUtil.d("KeyguardDetailWebView", "updateProgress:" + newProgress);
            if (newProgress == 100) {
                if (pageListener != null) {
                    pageListener.loadSuccess(view.getUrl());
                }
                pageLoading = false;
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            // Null icons are ignored, so the last received icon is kept until the next page start.
            if (icon != null) {
                pageIcon = icon;
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Empty titles are ignored, so neither pageTitle nor the listener is updated for them.
            if (!TextUtils.isEmpty(title)) {
                pageTitle = title;
                if (pageListener != null) {
                    pageListener.onReceivedTitle(title);
                }
            }
        }
    }


    /**
     * 下载回调
     */
    private class DownloadListenerImpl implements DownloadListener {
        @Override
        public void onDownloadStart(String url,
                                    String userAgent,
                                    String contentDisposition,
                                    String mimetype,
                                    long contentLength) {
            // An APK is recognised only by its mimetype. The URL suffix is not checked here.
            boolean isApk = "application/vnd.android.package-archive".equals(mimetype);
            DebugLogUtil.d("KeyguardDetailWebView", "onDownloadStart url: " + url +
                    "; contentDisposition: " + contentDisposition +
                    "; mimetype: " + mimetype +
                    "; contentLength: " + contentLength +
                    "; isApk:" + isApk);
            reportDownload(url, contentLength, isApk);
        }
    }

    /**
     * Methods are called by page scripts on the JavaBridge thread. Most of them compare
     * lastPageUrl with the configured domain list and return "" or do nothing when it is not
     * allowed.
     */
    final class JsInterface {
        JsInterface() {
        }

        @JavascriptInterface
        public void addShortCut() {
            reportShortcut();
            addShortcut();
        }

        @JavascriptInterface
        public String getFilterPackageInfos() {
            String domain = ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(KeyguardDetailWebView.this.context);
            if (!DomainWhiteList.isAllowed(lastPageUrl, domain)) {
                DebugLogUtil.e("KeyguardDetailWebView", "getFilterPackageInfos, the url[" + lastPageUrl + "] is not in white list.");
                return "";
            }

            return JsPackageHelper.getFilterPackageInfos(KeyguardDetailWebView.this.getContext(), filterMode);
        }

        @JavascriptInterface
        public String getFilterPackages() {
            String domain = ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(KeyguardDetailWebView.this.context);
            if (!DomainWhiteList.isAllowed(lastPageUrl, domain)) {
                DebugLogUtil.e("KeyguardDetailWebView", "getFilterPackages, the url[" + lastPageUrl + "] is not in white list.");
                return "";
            }
            return JsPackageHelper.getFilterPackages(KeyguardDetailWebView.this.getContext());
        }

        @JavascriptInterface
        public String getPackageState(String paramString) {
            // An empty package name returns "" before the domain check is made.
            if (TextUtils.isEmpty(paramString)) {
                return "";
            }

            String domain = ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(KeyguardDetailWebView.this.context);
            if (!DomainWhiteList.isAllowed(lastPageUrl, domain)) {
                DebugLogUtil.e("KeyguardDetailWebView", "getPackageStatus, the url[" + lastPageUrl + "] is not in white list.");
                return "";
            }

            String result = "";
            // Any exception from the lookup is logged, and "" is returned.
            try {
                result = JsPackageHelper.getPackageState(context, paramString);
                DebugLogUtil.d("KeyguardDetailWebView", "getPackageState, result: " + result);
            } catch (Exception ex) {
                DebugLogUtil.e("KeyguardDetailWebView", "getPackageState exception.", ex);
            }
            return result;
        }

        @JavascriptInterface
        public String getUserInfo(String packageName, String callback) {
            String domain = ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(KeyguardDetailWebView.this.context);
            if (!DomainWhiteList.isAllowed(startedPageUrl, domain)) {
                DebugLogUtil.e("KeyguardDetailWebView", "getUserInfo, the url[" + startedPageUrl + "] is not in white list.");
                return "";
            }

            return JsPackageHelper.getUserInfo(packageName, callback, context);
        }

        @JavascriptInterface
        public void notifyCurrentPageType(int type) {
            String domain = ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(KeyguardDetailWebView.this.context);
            if (!DomainWhiteList.isAllowed(lastPageUrl, domain)) {
                DebugLogUtil.e("KeyguardDetailWebView", "notifyCurrentPageType, the url[" + lastPageUrl + "] is not in white list.");
                return;
            }
            Message msg = messageHandler.obtainMessage();
            msg.what = 6;
            msg.arg1 = type;
            messageHandler.sendMessage(msg);
            DebugLogUtil.d("KeyguardDetailWebView", "notifyCurrentPageType type: " + type);
        }

        @JavascriptInterface
        public void oneClickSetupApps(String paramString) {
            DebugLogUtil.d("KeyguardDetailWebView", "oneClickSetupApps data: " + paramString);
            String domain = ServerSettingsPreference.getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(KeyguardDetailWebView.this.context);
            if (!DomainWhiteList.isAllowed(lastPageUrl, domain)) {
                DebugLogUtil.e("KeyguardDetailWebView", "oneClickSetupApps, the url[" + lastPageUrl + "] is not in white list.");
                return;
            }

            if (isRepeatClick()) {
                return;
            }

            if (!TextUtils.isEmpty(paramString)) {
                Message msg = messageHandler.obtainMessage();
                msg.obj = paramString;
                msg.arg1 = currentPageType;
                msg.what = 4;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Must be called after setInitialUrl for the initial page to load. A long click is consumed so
     * the page cannot start text selection.
     */
    public void initWebClients() {
        configureSettings();
        super.setWebViewClient(new WebViewClientImpl());
        setWebChromeClient(new ChromeClientImpl());
        // 禁掉长按事件，以阻止webview中的长按select行为
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        if (initialUrl != null) {
            DebugLogUtil.d("KeyguardDetailWebView", "initView mLinkUrl:" + initialUrl);
            loadedUrl = initialUrl;
            loadUrl(initialUrl);
        }
        super.setDownloadListener(new DownloadListenerImpl());
    }

    /**
     * 判断webview是否是第一个页面
     *
     * @return true: webview第一个页面, false: 非webview第一个页面
     */
    public boolean isFirstPage() {
        // An empty current URL counts as the first page. Otherwise only an exact string match with
        // initialUrl does, so a redirected start page gives false.
        boolean isFirst;
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            isFirst = true;
        } else {
            isFirst = url.equals(initialUrl);
        }

        DebugLogUtil.d("KeyguardDetailWebView", "isFirstPage, mLoadUrl : " + initialUrl);
        DebugLogUtil.d("KeyguardDetailWebView", "isFirstPage, isFirstPage : " + isFirst);
        return isFirst;
    }

    /**
     * Reports the elapsed time for the current page type without restarting the timer, then
     * detaches eventBridge from the reporter.
     */
    public void pauseTracking() {
        super.onPause();
        long l = SystemClock.elapsedRealtime() - this.pageStartTime;
        if (this.durationListener != null) {
            this.durationListener.onDuration(this.currentPageType, l);
        }
        DebugLogUtil.d("KeyguardDetailWebView", "lifecycle onPause");
        statsReporter.removeListener(eventBridge);
    }

    /**
     * Clears any navigation block set by the URL handler and attaches eventBridge again.
     */
    public void resumeTracking() {
        super.onResume();
        urlBlocked = false;
        DebugLogUtil.d("KeyguardDetailWebView", "lifecycle onResume");
        statsReporter.addListener(eventBridge);
    }

    /**
     * 刷新WebView
     */
    public void refreshPage() {
        // Ignored while a page is loading. Otherwise it notifies the listener, reloads loadedUrl
        // if it is set, and shows the progress bar.
        if (pageLoading) {
            return;
        }
        DebugLogUtil.d("KeyguardDetailWebView", "refreshWebView:" + loadedUrl);
        if (pageListener != null) {
            pageListener.refreshWebView();
        }
        if (!TextUtils.isEmpty(loadedUrl)) {
            loadUrl(loadedUrl);
        }
        if (progressCallback != null) {
            progressCallback.setProgressBarVisivility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void release() {
        // Releases the parent first, then the reporter.
        super.release();
        statsReporter.release();
    }

    public void setClearHistoryPending(boolean pending) {
        clearHistoryPending = pending;
    }

    public void setFilterMode(int mode) {
        filterMode = mode;
    }

    /**
     * Resets navigationCount so the first-navigation rule in onReceivedSslError applies again to
     * the new link.
     */
    public void setInitialUrl(String url) {
        initialUrl = url;
        navigationCount = 0;
    }

    public void setProgressCallback(DetailProgressCallback callback) {
        progressCallback = callback;
    }

    public void setExtraListener(ExtraListener listener) {
        extraListener = listener;
    }

    public void setFullScreen(boolean fullscreen) {
        fullScreen = fullscreen;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    /**
     * Receives the page events from the WebView client and chrome client on the UI thread, plus
     * goBack and refresh notifications.
     */
    public interface PageListener {
        void onGoBack();

        void onPageStarted2(boolean isRootPage);

        void onSslError(SslErrorHandler handler);

        void onPageFinished2(boolean isRootPage);

        void loadFail(int errorCode, String desc, String failUrl);

        void loadSuccess(String url);

        void onReceivedTitle(String title);

        void refreshWebView();
    }

    /**
     * Receives a page type and the time in milliseconds spent on it, measured with
     * elapsedRealtime.
     */
    public interface DurationListener {
        void onDuration(int type, long duration);
    }

    public interface ExtraListener {
    }
}
