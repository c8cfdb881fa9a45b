/*
 * Hosts a detail web page inside a FrameLayout and lays two optional image ads over it: a float ad
 * that slides in over the page, and a bottom ad placed into a bottom bar container. initWebParams
 * copies the caller's settings into the KeyguardDetailWebView and starts restoring the saved
 * scroll position. It then reads server switches and requests ads on a worker thread; loaded
 * bitmaps come back through adLoadCallback and go to messageHandler, so all layout happens on the
 * main thread. The web view callback sets the page-state flags (home page or other page, load
 * failure, SSL error) that decide whether each ad may show. onResume and onPause pair up exposure
 * reports and the offline reload listener, handleBackKey walks back through several layers, and
 * release tears everything down.
 */
package com.pritevik.navi.keyguard.details;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pritevik.navi.keyguard.ad2.ClientAdManager;
import com.pritevik.navi.keyguard.details.assist.DetailAdHelper;
import com.pritevik.navi.keyguard.details.assist.PagePositionListener;
import com.pritevik.navi.keyguard.details.assist.WebPositionHelper;
import com.pritevik.navi.keyguard.details.model.DetailInfo;
import com.pritevik.navi.keyguard.details.view.BottomBarWebViewContainer;
import com.pritevik.navi.keyguard.details.view.KeyguardDetailWebView;
import com.pritevik.navi.keyguard.details.view.SslUntrustedView;
import com.pritevik.navi.keyguard.details.view.ZookingDetailWebView;
import com.pritevik.navi.keyguard.details.view.ZookingRelativeLayout;
import com.pritevik.navi.keyguard.details.view.ZookingScrollView;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.zookingsoft.ZookingStatsHelper;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.DeviceUtils;
import com.smart.system.keyguard.R;
import com.smart.system.webview.view.DetailWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the load-failure area, the float ad, its close button and
 * the bottom ad, so every listener set here with this ends up in onClick.
 */
public class DetailPage extends FrameLayout implements View.OnClickListener {
    // Ad
    private volatile boolean floatAdSwitch = false;
    /**
     * Server switches for the float and bottom ads, written on a worker thread in initAds and read
     * on the main thread, hence volatile. An ad is requested only while its switch and the
     * matching caller flag (showFloatAd or showBottomAd) are both true.
     */
    private volatile boolean bottomAdSwitch = false;
    /**
     * When true the float ad belongs to the home page; when false it is requested and shown only
     * after some other page has finished loading.
     */
    private volatile boolean floatAdOnMainPage = true;
    private volatile boolean showFloatAd = false;
    private volatile boolean showBottomAd = false;
    /**
     * Created lazily by whichever request method runs first and then shared by both ad types;
     * results return through adLoadCallback.
     */
    private DetailAdHelper adLoader;
    private RelativeLayout floatAdLayout;
    ImageView closeFloatAdView;
    private ImageView floatAdLogoView;
    private RelativeLayout bottomAdLayout;
    /**
     * Parsed with Color.parseColor in layoutBottomAd; a null or unparsable value is caught there
     * and the bar keeps its previous background.
     */
    private volatile String bottomAdBgColor;
    private ImageView bottomAdContentView;
    private ImageView bottomAdLogoView;
    /**
     * Set once the bottom bar reports it became visible; after that the bottom delay message does
     * nothing.
     */
    private boolean bottomBarDisplayed = false;
    /**
     * These two flags make the delayed retries in onBottomAdDelay and onFloatAdDelay request each
     * ad at most once.
     */
    private boolean bottomAdRequested = false;
    private boolean floatAdRequested = false;
    /**
     * Page state from the web view callback: updateBackState sets exactly one of these two to
     * true, and updateForwardState clears the home flag. They gate ad display, the scroll restore
     * and Zooking content.
     */
    private boolean inLoadFinishedHomePage = false;
    private boolean inLoadFinishedOtherPage = false;
    /**
     * Set just before the float ad request. While it is true, startObtainBottomAd returns early,
     * so once a float ad has been requested no bottom ad request is made.
     */
    private volatile boolean floatAdRequestStarted = false;
    /**
     * True only after layoutFloatAd has sized the float ad from a valid bitmap; hideFloatAd and
     * showFloatAd do nothing before then.
     */
    private boolean floatAdLoadFinished = false;
    /**
     * Once true, showFloatAd refuses to bring the float ad back for the life of this page.
     */
    private boolean floatAdClosedByUser = false;
    /**
     * Set when a show animation ends or is cancelled; onFloatAdDelay reads it to decide whether
     * the ad ever appeared.
     */
    private boolean floatAdShown = false;

    /**
     * Percentages: the share of screen width used by the bottom ad image, and the share of the
     * bottom bar height taken by that image. Server values outside 0 to 100 fall back to these
     * defaults.
     */
    private volatile float bottomAdWidthRate = 92.0F;
    private volatile float bottomAdHeightRate = 86.0F;
    /**
     * Probabilities read from server settings just before each request.
     */
    private float bottomAdShowRate;
    private float floatAdShowRate;

    private BottomBarWebViewContainer bottomBarContainer;
    private KeyguardDetailWebView webView;
    private Handler messageHandler;
    /**
     * Taken from the bound intent; when non-empty, stats events are sent on opening and when the
     * page finishes.
     */
    private String dynamicTitleResUrl;

    // 设置
    private int sourceFromItemId;
    private int wallpaperTypeId;
    /**
     * Largest vertical scroll offset seen on the first page, and the number of scroll events
     * counted there; both values only grow.
     */
    private int maximumHeight = 0;
    private int scrollCount = 0;
    private int hotAppsScene = 0;
    private long wallpaperId;
    private String loadUrl;
    private String sourceFromItemType;
    private boolean supportCache = false;

    // 副网页
    private KeyguardDetailWebView extraWebView;
    /**
     * Cleared by loadFail and set again by refreshWebView or onGoBack. While false, loadSuccess
     * leaves the failure view in place until one of those resets it.
     */
    boolean webLoadOk = true;
    private RelativeLayout loadFailContainer;
    private FrameLayout detailPageRoot;
    private SslUntrustedView sslUntrustedView;
    private RelativeLayout loadFailContent;
    private Handler mainHandler;
    private DetailPageCallback detailPageCallback;
    /**
     * Loaded once by handleBackKey when nothing else can go back, then emptied so later back
     * presses are not consumed.
     */
    private String homeUrl;
    private boolean loadingHomeUrl;
    ImageView loadFailImg;

    /**
     * Read from server settings in bindDetailIntent; each Main variant is the intent switch
     * combined with the server switch.
     */
    private boolean zookingActiveSwitch;
    private boolean zookingDownloadSwitch;
    private boolean zookingTopMainSwitch;
    private boolean zookingTopSwitch;
    private boolean zookingBottomMainSwitch;
    private boolean zookingBottomSwitch;
    private boolean zookingFloatMainSwitch;
    private boolean zookingFloatSwitch;

    private Intent intent;
    private Activity activity;
    /**
     * Set by bindDetailIntent and cleared when handleBackKey loads the home URL; Zooking content
     * is shown only while it is true.
     */
    private boolean zookingActive;
    private ZookingScrollView zookingScrollView;
    private LinearLayout zookingContentContainer;
    private FrameLayout zookingTopViewContainer;
    private FrameLayout zookingBottomViewContainer;
    private FrameLayout zookingFloatViewContainer;
    private DetailInfo floatAdInfo;
    private DetailInfo bottomAdInfo;
    /**
     * The ad extras currently reported as shown; null means no show report is open. The register
     * and release methods pair a show report with exactly one hide report.
     */
    private Object floatAdExposureToken = null;
    private Object bottomAdExposureToken = null;
    
    /**
     * Fires on every network change but reloads only once per offline period, because
     * networkRetried stays true until registerNetworkListener resets it. The reload goes through
     * messageHandler, which also unregisters this listener.
     */
    private NetworkChangeListener networkChangeListener = new NetworkChangeListener() {
        public void onNetworkStateChange(Context context, boolean isNetworkAvailable) {
            if (NetWorkUtils.isNetworkAvailable(DetailPage.this.context) && !networkRetried) {
                messageHandler.sendEmptyMessage(MESSAGE_RELOAD_WEBVIEW);
                networkRetried = true;
            }
        }
    };
    private boolean networkListenerRegistered = false;
    private boolean networkRetried = false;
    /**
     * Created in initWebParams and used by restoreScrollPosition and release, so initWebParams
     * must run before either of them.
     */
    private WebPositionHelper scrollPositionTracker;
    /**
     * Makes the scroll restore happen at most once.
     */
    private boolean hasJumpedToPagePosition;
    private Context context;

    public DetailPage(Context context) {
        this(context, null);
    }

    public DetailPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. Views are inflated immediately, so the getters return live views
     * right after construction.
     */
    public DetailPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Makes the logo wrap its drawable and become visible; the view's parent must supply
     * RelativeLayout params or the cast throws.
     */
    private void setAdLogo(ImageView adLogoView) {
        if (adLogoView != null) {
            RelativeLayout.LayoutParams bottomLogoLp = (RelativeLayout.LayoutParams) adLogoView.getLayoutParams();
            bottomLogoLp.width = LayoutParams.WRAP_CONTENT;
            bottomLogoLp.height = LayoutParams.WRAP_CONTENT;
            adLogoView.setLayoutParams(bottomLogoLp);
            adLogoView.setBackgroundResource(R.drawable.ad_logo);
            adLogoView.setVisibility(View.VISIBLE);
        }
    }

    public View getLoadFailImg() {
        return loadFailImg;
    }

    /**
     * Largest first-page scroll offset in pixels; 0 until the user scrolls.
     */
    public int getMaximumHeight() {
        return maximumHeight;
    }

    public int getScrollCount() {
        return scrollCount;
    }

    public KeyguardDetailWebView getWebView() {
        return webView;
    }

    /**
     * Read only when layoutBottomAd runs, so set it before the bottom ad is laid out.
     */
    public void setBottomAdBgColor(String bottomAdBgColor) {
        this.bottomAdBgColor = bottomAdBgColor;
    }

    public void setDetailImgClickedCallback(DetailImgClickCallback callback) {
    }

    public void setDetailPageCallback(DetailPageCallback callback) {
        this.detailPageCallback = callback;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public void setHotAppsScene(int hotAppsScene) {
        this.hotAppsScene = hotAppsScene;
    }

    /**
     * These setters only store values; initWebParams copies them into the web view, so call them
     * before initWebParams.
     */
    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public void setShowBottomAd(boolean showBottomAd) {
        this.showBottomAd = showBottomAd;
    }

    public void setShowFloatAd(boolean showFloatAd) {
        this.showFloatAd = showFloatAd;
    }

    public void setSourceFromItemId(int sourceFromItemId) {
        this.sourceFromItemId = sourceFromItemId;
    }

    public void setSourceFromItemType(String sourceFromItemType) {
        this.sourceFromItemType = sourceFromItemType;
    }

    public void setSslUntrustViewGoBackCallback(
            SslUntrustViewGoBackCallback callback) {
    }

    public void setSupportCache(boolean supportCache) {
        this.supportCache = supportCache;
    }

    public void setWallpaperTypeId(int wallpaperTypeId) {
        this.wallpaperTypeId = wallpaperTypeId;
    }

    /**
     * Zooking bottom and float content is shown only after the home page finishes loading while
     * Zooking is active, and only for switches that passed both the intent and the server check.
     */
    private void showZookingAdsIfNeed() {
        DebugLogUtil.d(LOG, "showZookingAdsIfNeed");
        if (zookingActive && inLoadFinishedHomePage && zookingBottomMainSwitch) {
            DebugLogUtil.d(LOG, "showZookingAdsIfNeed: bottom");
            showZookingBottomAd();
        }
        if (zookingActive && inLoadFinishedHomePage && zookingFloatMainSwitch) {
            DebugLogUtil.d(LOG, "showZookingAdsIfNeed: float");
            showZookingFloatAd();
        }
    }

    /**
     * Runs on a worker thread from initAds and on the main thread from onBottomAdDelay. Checks run
     * in this order: server switch, caller flag, network, no float request started, probability.
     * It then clamps the size rates and requests ad type "3", which adLoadCallback routes to the
     * bottom bar.
     */
    private void startObtainBottomAd() {
        if (!bottomAdSwitch) {
            DebugLogUtil.d(LOG, "startObtainBottomAd mBottomAdSwitch false");
            return;
        }
        if (!showBottomAd) {
            DebugLogUtil.d(LOG, "startObtainBottomAd mShowBottomAd: " + showBottomAd);
            return;
        }
        boolean isNetworkAvailable = NetWorkUtils.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            DebugLogUtil.d(LOG, "startObtainBottomAd isNetworkAvailable: " + isNetworkAvailable);
            return;
        }
        if (floatAdRequestStarted) {
            DebugLogUtil.d(LOG, "startObtainBottomAd mIsStartLoadFloatAd");
            return;
        }
        bottomAdShowRate = ServerSettingsPreference.getBottomAdShowRate(context);
        boolean isShowByProbability = AmigoKeyguardUtils.hitProbability(bottomAdShowRate);
        if (!isShowByProbability) {
            DebugLogUtil.d(LOG, "startObtainBottomAd isShowByProbability false ");
            return;
        }
        bottomAdWidthRate = ServerSettingsPreference.getBottomAdWidthRate(context);
        // Example: a server width rate of 120 is replaced by 92, while 50 is kept.
        if (bottomAdWidthRate < 0 || bottomAdWidthRate > 100) {
            bottomAdWidthRate = 92;
        }
        bottomAdHeightRate = ServerSettingsPreference.getBottomAdHeightRate(context);
        if (bottomAdHeightRate < 0 || bottomAdHeightRate > 100) {
            bottomAdHeightRate = 86;
        }
        if (adLoader == null) {
            adLoader = new DetailAdHelper(adLoadCallback);
        }
        adLoader.requestAd(context, "3");
        DebugLogUtil.d(LOG, "startObtainBottomAd");
    }

    /**
     * Uses the same gate as the bottom ad plus a page rule. In other-page mode the request waits
     * until a non-home page has loaded, and updateBackState retries it at that point. Results of
     * type "2" are laid out as the float ad.
     */
    private void startObtainFloatAd() {
        if (!floatAdSwitch) {
            DebugLogUtil.d(LOG, "startObtainFloatAd mFloadAdSwitch false");
            return;
        }
        if (!showFloatAd) {
            DebugLogUtil.d(LOG, "startObtainFloatAd mShowFloatAd: " + showFloatAd);
            return;
        }
        if (!floatAdOnMainPage && !inLoadFinishedOtherPage) {
            DebugLogUtil.d(LOG, "startObtainFloatAd should request when in other page ");
            return;
        }
        boolean isNetworkAvailable = NetWorkUtils.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            DebugLogUtil.d(LOG, "startObtainFloatAd isNetworkAvailable: " + isNetworkAvailable);
            return;
        }
        floatAdShowRate = ServerSettingsPreference.getFloatAdShowRate(context);
        boolean isShowByProbability = AmigoKeyguardUtils.hitProbability(floatAdShowRate);
        if (!isShowByProbability) {
            DebugLogUtil.d(LOG, "startObtainBottomAd isShowByProbability false ");
            return;
        }

        if (adLoader == null) {
            adLoader = new DetailAdHelper(adLoadCallback);
        }
        // Set before the request so that a startObtainBottomAd running concurrently on another
        // thread sees it and skips the bottom ad.
        floatAdRequestStarted = true;
        adLoader.requestAd(context, "2");
        DebugLogUtil.d(LOG, "startObtainFloatAd");
    }

    /**
     * Reports hide for the open bottom show report, then clears it, so a second call, or onPause
     * with no open report, reports nothing.
     */
    private void releaseBottomAdExposure() {
        if (bottomAdExposureToken == null) {
            return;
        }
        ClientAdManager.getInstance(context).reportHide(bottomAdExposureToken);
        bottomAdExposureToken = null;

    }

    private void registerBottomAdExposure() {
        if (bottomAdInfo == null) {
            return;
        }
        // Comparing by identity against the same extra object stops a second show report when
        // onResume and the bottom bar listener both fire for one ad.
        if (bottomAdExposureToken == bottomAdInfo.getExtra()) {
            return;
        }
        bottomAdExposureToken = bottomAdInfo.getExtra();
        ClientAdManager.getInstance(context).reportShow(bottomAdExposureToken);

    }

    private void releaseFloatAdExposure() {
        if (floatAdExposureToken == null) {
            return;
        }
        ClientAdManager.getInstance(context).reportHide(floatAdExposureToken);
        floatAdExposureToken = null;

    }

    /**
     * Float counterpart of registerBottomAdExposure, called from showFloatAd and onResume.
     */
    private void registerFloatAdExposure() {
        if (floatAdInfo == null) {
            return;
        }
        if (floatAdExposureToken == floatAdInfo.getExtra()) {
            return;
        }
        floatAdExposureToken = floatAdInfo.getExtra();
        ClientAdManager.getInstance(context).reportShow(floatAdExposureToken);
    }

    /**
     * The flag ensures removal only follows a matching add.
     */
    private void unregisterNetworkListener() {
        if (networkListenerRegistered) {
            NetworkChangeManager.getInstance().removeNetworkChangeListener(networkChangeListener);
            networkListenerRegistered = false;
        }
    }

    /**
     * messageHandler codes. The two layout messages carry a Bitmap in obj, the delay messages fire
     * after an ad's delay, and reload refreshes the web view once the network returns.
     */
    private static final int MESSAGE_LAYOUT_FLOAT_AD = 1;
    private static final int MESSAGE_LAYOUT_BOTTOM_AD = 2;
    private static final int MESSAGE_BOTTOM_AD_DELAY = 3;
    private static final int MESSAGE_FLOAT_AD_DELAY = 4;
    private static final int MESSAGE_SET_AD_LOGO = 5;
    private static final int MESSAGE_RELOAD_WEBVIEW = 6;

    /**
     * Runs when a bottom ad's delay elapses. If the bar was never reported visible, it is hidden
     * and a new bottom ad is requested at most once; that request still stops if a float request
     * has started.
     */
    private void onBottomAdDelay() {
        if (!bottomBarDisplayed) {
            bottomBarContainer.setBottomBarVisibility(View.GONE);
            if (!bottomAdRequested) {
                bottomAdRequested = true;
                startObtainBottomAd();
            }
        }
    }

	/**
	 * Float counterpart. If no show animation has finished or been cancelled by now, the float ad
	 * is hidden (a no-op before it has loaded) and one new request is made.
	 */
	private void onFloatAdDelay() {
        if (!floatAdShown) {
            hideFloatAd(false);
            if (!floatAdRequested) {
                floatAdRequested = true;
                startObtainFloatAd();
            }
        }
	}
/**
 * Server switches are read off the main thread, and both requests start there. The float request
 * goes first, so when it passes its checks, floatAdRequestStarted blocks the bottom request.
 */
private void initAds() {
        DebugLogUtil.d(LOG,
                "initAd context = " + context + "  appContext = " + context.getApplicationContext()
                        + " pkgName = " + context.getPackageName());
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
            protected void runTask() {
                floatAdSwitch = ServerSettingsPreference.getIsFloadAdShowSwitchOpen(context);
                bottomAdSwitch = ServerSettingsPreference.getIsBottomAdShowSwitchOpen(context);
                floatAdOnMainPage = ServerSettingsPreference.getIsFloadAdShowOnMainPage(context);
                startObtainFloatAd();
                startObtainBottomAd();
            }
        });
    }

    /**
     * Inflates the layout into this view, builds the web view in code and places it in the
     * scrollable content container. All ad and reload work goes through a main-looper handler, so
     * callbacks from worker threads touch views only on the UI thread.
     */
    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.detail_page_layout, this);
        mainHandler = new Handler(Looper.getMainLooper());
        detailPageRoot = (FrameLayout) findViewById(R.id.detail_page_root);
        zookingScrollView = (ZookingScrollView) findViewById(R.id.zooking_scroll_view);
        zookingContentContainer = (LinearLayout) findViewById(R.id.zooking_content_container);
        zookingTopViewContainer = (FrameLayout) findViewById(R.id.zooking_top_view_container);
        zookingBottomViewContainer = (FrameLayout) findViewById(R.id.zooking_bottom_view_container);
        zookingFloatViewContainer = (FrameLayout) findViewById(R.id.zooking_float_view_container);
        bottomBarContainer = (BottomBarWebViewContainer) rootView
                .findViewById(R.id.bottomBarWebViewContainer);
        webView = new KeyguardDetailWebView(context, detailPageRoot, zookingScrollView, false,
                false);
        zookingContentContainer.addView(webView);
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_LAYOUT_FLOAT_AD:
                        layoutFloatAd((Bitmap) msg.obj);
                        break;
                    case MESSAGE_LAYOUT_BOTTOM_AD:
                        layoutBottomAd((Bitmap) msg.obj);
                        break;
                    case MESSAGE_BOTTOM_AD_DELAY:
                        onBottomAdDelay();
                        break;
                    case MESSAGE_FLOAT_AD_DELAY:
                        onFloatAdDelay();
                        break;
                    case MESSAGE_SET_AD_LOGO:
                        setAdLogo(bottomAdLogoView);
                        setAdLogo(floatAdLogoView);
                        break;
                    case MESSAGE_RELOAD_WEBVIEW:
                        webView.refreshWebView();
                        unregisterNetworkListener();
                        break;
                }
            }
        };
        loadFailContainer = (RelativeLayout) rootView.findViewById(R.id.load_fail_container);
        loadFailContent = (RelativeLayout) rootView.findViewById(R.id.load_fail_content);
        loadFailImg = (ImageView) rootView.findViewById(R.id.load_fail_img);
        floatAdLayout = (RelativeLayout) rootView.findViewById(R.id.floatAdLayout);
        closeFloatAdView = (ImageView) rootView.findViewById(R.id.closeFloatAdIV);
        floatAdLogoView = (ImageView) rootView.findViewById(R.id.floatAdLogoIV);
        loadFailContainer.setOnClickListener(this);
        floatAdLayout.setOnClickListener(this);
        closeFloatAdView.setOnClickListener(this);

        // 设置各种回调，webview回调
        webView.setWebViewCallback(webViewCallback);
        sslUntrustedView = (SslUntrustedView) rootView.findViewById(R.id.ssl_untrusted_layout);
        zookingScrollView.setContentWebView(webView);
    }

    /**
     * Registered by layoutBottomAd. The first visible report marks the bar as displayed, which
     * stops the delayed retry, and opens a show report.
     */
    private BottomBarWebViewContainer.OnBottomBarDisplayListener bottomBarDisplayListener = new BottomBarWebViewContainer.OnBottomBarDisplayListener() {
        @Override
        public void onBottomBarVisibilityChanged(boolean isVisible) {
            DebugLogUtil.d(LOG, "OnBottomBarDisplayListerner display: " + isVisible);
            if (isVisible) {
                bottomBarDisplayed = true;
                registerBottomAdExposure();
            }
        }
    };

    private KeyguardDetailWebView.WebViewCallback webViewCallback = new KeyguardDetailWebView.WebViewCallback() {

        /**
         * 取消错误页面显示
         */
        @Override
        public void onGoBack() {
            // Resetting webLoadOk here lets the next loadSuccess reveal the web view again.
            webLoadOk = true;
            loadFailContent.setVisibility(View.GONE);
            sslUntrustedView.setVisibility(View.GONE);
        }

        @Override
        public void updateForwardState(boolean isGoForward) {
            // Moving forward leaves the home page, which turns off the home-only behaviour: the
            // float ad in main-page mode, the scroll restore and Zooking ads.
            DetailPage.this.inLoadFinishedHomePage = false;
            if (floatAdSwitch && showFloatAd) {
                hideFloatAd(false);
            }
        }

        @Override
        public void loadFail(int resourceId, String description, String failUrl) {
            DebugLogUtil.d(LOG,
                    "loadFailed mLoadFailContainer.getVisibility():"
                            + loadFailContainer.getVisibility());
            // The web view is hidden behind the failure view and both ads are hidden; tapping the
            // failure container retries through onClick.
            webLoadOk = false;
            loadFailContainer.setVisibility(View.VISIBLE);
            loadFailContent.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            hideFloatAd(false);
            bottomBarContainer.setBottomBarVisibility(View.GONE);
        }

        @Override
        public void loadSuccess(String url) {
            // Reveals the page only if no failure has been reported since the last reset.
            if (webLoadOk) {
                loadFailContainer.setVisibility(View.GONE);
                loadFailContent.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(String title) {
            if ((detailPageCallback != null)) {
                detailPageCallback.onReceivedTitle(title);
            }
        }

        @Override
        public void refreshWebView() {
            webLoadOk = true;
            loadFailContent.setVisibility(View.GONE);
        }

        @Override
        public void onSslError(SslErrorHandler handler) {
            // The SSL view replaces the page; handleBackKey later hides it and reloads unless the
            // web view is on its first page.
            loadFailContent.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            sslUntrustedView.setVisibility(View.VISIBLE);
            sslUntrustedView.setSslUntrustViewBtnClickCallback(new SslUntrustedView.SslUntrustViewClickCallback() {});
        }

        @Override
        public void updateBackState(boolean isGoBack) {
            // A true argument is treated as being on the home page, and exactly one page flag is
            // set. The scroll restore runs here as well because the page may finish loading after
            // the saved position has arrived.
            inLoadFinishedHomePage = isGoBack;
            inLoadFinishedOtherPage = !isGoBack;
            restoreScrollPosition();
            // Float ad rules. In main-page mode the ad shows on the home page and hides elsewhere.
            // In other-page mode it hides on the home page; on other pages it shows if already
            // loaded, or else is requested on a worker thread.
            if (floatAdSwitch && showFloatAd) {
                if (floatAdOnMainPage && isGoBack) {
                    showFloatAd();
                } else if (floatAdOnMainPage && !isGoBack) {
                    hideFloatAd(false);
                } else if (!isGoBack && !floatAdOnMainPage) {
                    if (floatAdLoadFinished) {
                        showFloatAd();
                    } else {
                        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
                            protected void runTask() {
                                startObtainFloatAd();
                            }
                        });
                    }
                } else if (!floatAdOnMainPage && isGoBack) {
                    hideFloatAd(false);
                }

            }
            // The bottom bar follows the home-page rule with no mode setting.
            if (bottomAdSwitch && showBottomAd) {
                if (isGoBack) {
                    bottomBarContainer.setBottomBarVisibility(View.VISIBLE);
                } else {
                    bottomBarContainer.setBottomBarVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(dynamicTitleResUrl)) {
                ZookingStatsHelper.onDynamicTextEvent(getContext(),
                        wallpaperId,
                        dynamicTitleResUrl,
                        "detail_page_finish",
                        zookingTopSwitch,
                        zookingBottomSwitch,
                        zookingFloatSwitch);
            }
            // Zooking content is checked here because it depends on inLoadFinishedHomePage, which
            // was just updated.
            showZookingAdsIfNeed();
        }
    };

    private DetailAdHelper.AdMaterialListener adLoadCallback = new DetailAdHelper.AdMaterialListener() {

        // A null bitmap drops the result. The ad's timestamp is used as a delay: a delay message
        // is always sent, immediately when the delay is 0 or less, but the ad is laid out now only
        // when the delay is positive. Example: a float ad with timestamp 3000 is laid out at once
        // and onFloatAdDelay runs 3000 ms later; with timestamp 0 only onFloatAdDelay runs and
        // nothing is laid out.
        @Override
        public void onAdMaterialLoaded(DetailInfo info, String adType, Bitmap bmp) {
            if (bmp == null) {
                return;
            }
            long delayTime = info.getTimestamp();
            DebugLogUtil.d(LOG, "bottom delayTime: " + delayTime);
            sendDelayedAdMessage(adType, delayTime);
            if (delayTime <= 0) {
                return;
            }
            sendAdMessage(info, adType, bmp);
        }

        // Stores the info before posting, so layout, statistics and clicks on the main thread read
        // the matching ad. Types other than "2" and "3" send a message with what 0, which the
        // handler ignores.
        private void sendAdMessage(DetailInfo info, String adType, Bitmap bmp) {
            Message msg = messageHandler.obtainMessage();
            if ("2".equals(adType)) {
                floatAdInfo = info;
                msg.what = MESSAGE_LAYOUT_FLOAT_AD;
            } else if ("3".equals(adType)) {
                bottomAdInfo = info;
                msg.what = MESSAGE_LAYOUT_BOTTOM_AD;
            }
            msg.obj = bmp;
            messageHandler.sendMessage(msg);
        }

        // For an unknown type, what stays -1 and matches no handler case.
        private void sendDelayedAdMessage(String adType, long delayTime) {
            int what = -1;
            if ("2".equals(adType)) {
                what = MESSAGE_FLOAT_AD_DELAY;
            } else if ("3".equals(adType)) {
                what = MESSAGE_BOTTOM_AD_DELAY;
            }
            if (delayTime > 0) {
                messageHandler.sendEmptyMessageDelayed(what, delayTime);
            } else {
                messageHandler.sendEmptyMessage(what);
            }
        }
    };

    /**
     * The saved position loads asynchronously, and posting runs the restore on this view's message
     * queue. Together with the call in updateBackState, this covers either finishing order.
     */
    private PagePositionListener adScrollListener = new PagePositionListener() {
        @Override
        public void onPositionReady() {
            post(new Runnable() {
                @Override
                public void run() {
                    restoreScrollPosition();
                }
            });
        }
    };

    /**
     * Jumps to the saved offset once, only on the home page, only if the user has not scrolled
     * yet, and only for a positive saved value. Example: with a saved value of 1200 and scrollY 0
     * it scrolls to 1200; any later call returns at the first check.
     */
    private void restoreScrollPosition() {
        if (hasJumpedToPagePosition) {
            DebugLogUtil.d(LOG, "jumpToPrePositionIfNeed mHasJumpedToPagePosition");
            return;
        }
        if (!inLoadFinishedHomePage) {
            DebugLogUtil.d(LOG, "jumpToPrePositionIfNeed mInLoadFinishedHomePage");
            return;
        }
        if (webView.getScrollY() > 0) {
            DebugLogUtil.d(LOG, "jumpToPrePositionIfNeed scrollY > 0");
            return;
        }
        int prePagePosition = scrollPositionTracker.getPrePagePosition();
        if (prePagePosition <= 0) {
            DebugLogUtil.d(LOG, "jumpToPrePositionIfNeed prePagePosition <= 0");
            return;
        }
        webView.scrollTo(0, prePagePosition);
        hasJumpedToPagePosition = true;
    }

    /**
     * Each show or hide replaces the relevant set with a new one; the isRunning checks read
     * whichever set is current.
     */
    private AnimatorSet floatAdShowAnimator = new AnimatorSet();
    private AnimatorSet floatAdHideAnimator = new AnimatorSet();

    public boolean canWebGoBack() {
        return webView != null ? webView.canGoBack() : false;
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Call after the setters and before release, since it creates scrollPositionTracker. On API 23
     * and newer it records offsets only while the web view has no back history, so first-page
     * offsets are the ones saved and restored.
     */
    public void initWebParams() {
        DebugLogUtil.d(LOG, "initParams");
        webView.setSourceFromItemId(sourceFromItemId);
        webView.setWallpaperTypeId(wallpaperTypeId);
        webView.setSourceFromItemType(sourceFromItemType);
        webView.setHotAppsScene(hotAppsScene);
        webView.setLoadUrl(loadUrl);
        webView.setSupportCache(supportCache);
        webView.initView();
        scrollPositionTracker = new WebPositionHelper(context, loadUrl, adScrollListener);
        scrollPositionTracker.loadPagePositionAsync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                                           int oldScrollY) {
                    if (!webView.canGoBack()) {
                        scrollPositionTracker.setPagePosition(webView.getScrollY());
                        updateMaximumHeight(webView.getScrollY());
                        DebugLogUtil.d(LOG, "mWebPagePosition: " + webView.getScrollY());
                        scrollCount++;
                    }
                }
            });
        }
        // Ads are requested only after the web view has been configured.
        initAds();
    }

    /**
     * A null activity or intent leaves Zooking inactive. Intent switches are read now; the server
     * switches are read on a worker thread and combined with them, then a post returns to the UI
     * thread before the top content is handled.
     */
    public void bindDetailIntent(Activity activity, Intent intent, ZookingRelativeLayout zookingRelativeLayout) {
        if (activity == null || intent == null) {
            return;
        }
        zookingActive = true;
        this.activity = activity;
        this.intent = intent;
        zookingScrollView.setZookingLayout(zookingRelativeLayout);
        ((ZookingDetailWebView) webView).setZookingLayout(zookingRelativeLayout);

        wallpaperId = intent.getLongExtra("wallpaper_id", 0);
        intent.getBooleanExtra("zooking_preloaded", false);
        dynamicTitleResUrl = intent.getStringExtra("dynamic_title_res_url");
        zookingTopSwitch = intent.getBooleanExtra("zooking_top_switch", false);
        zookingBottomSwitch = intent.getBooleanExtra("zooking_bottom_switch", false);
        zookingFloatSwitch = intent.getBooleanExtra("zooking_float_switch", false);
        if (!TextUtils.isEmpty(dynamicTitleResUrl)) {
            ZookingStatsHelper.onDynamicTextEvent(getContext(),
                    wallpaperId,
                    dynamicTitleResUrl,
                    "open_detail_page",
                    zookingTopSwitch,
                    zookingBottomSwitch,
                    zookingFloatSwitch);
        }
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                // Each Main switch is true only when both the intent and the server allow it. The
                // bottom and float switches are read by showZookingAdsIfNeed when the home page
                // finishes, so their values at that moment are what count.
                zookingTopMainSwitch = zookingTopSwitch && ServerSettingsPreference.getZookingWebviewTopMainSwitcher(DetailPage.this.activity);
                zookingBottomMainSwitch = zookingBottomSwitch && ServerSettingsPreference.getZookingWebviewBottomMainSwitcher(DetailPage.this.activity);
                zookingFloatMainSwitch = zookingFloatSwitch && ServerSettingsPreference.getZookingWebviewFloatMainSwitcher(DetailPage.this.activity);
                zookingDownloadSwitch = ServerSettingsPreference.getZookingWebviewDownloadSwitcher(DetailPage.this.activity);
                zookingActiveSwitch = ServerSettingsPreference.getZookingWebviewActiveSwitcher(DetailPage.this.activity);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (zookingActive && zookingTopMainSwitch) {
                            DebugLogUtil.d(LOG, "showZookingAdsIfNeed: top");
                            handleIntent(DetailPage.this.intent);
                        }
                    }
                });
            }
        });
    }

    private void handleIntent(Intent intent) {
    }

    private void showZookingBottomAd() {
    }

    private void showZookingFloatAd() {
    }

    /**
     * The page position is saved before the web view is destroyed. Pending delay messages are
     * removed so that onBottomAdDelay and onFloatAdDelay do not run on a released page.
     */
    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (extraWebView != null) {
            ((DetailWebView) extraWebView).stopLoading();
            extraWebView.destroy();
            extraWebView = null;
        }
        scrollPositionTracker.savePagePositionAsync();
        if (webView != null) {
            ((DetailWebView) webView).stopLoading();
            ((DetailWebView) webView).destroy();
        }

        if (adLoader != null) {
            adLoader.release();
        }

        messageHandler.removeMessages(MESSAGE_FLOAT_AD_DELAY);
        messageHandler.removeMessages(MESSAGE_BOTTOM_AD_DELAY);
        removeAllViews();
    }

	/**
	 * Pauses the web view and closes any show reports; onResume reopens them for the same ads.
	 */
	public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        unregisterNetworkListener();
        releaseFloatAdExposure();
        releaseBottomAdExposure();
	}

	public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        // Listens for connectivity only if the device is offline right now.
        registerNetworkListener();
        registerFloatAdExposure();
        registerBottomAdExposure();
	}

	/**
	 * A click on the failure container retries the load. A click on the float ad reports a click
	 * and hides it as closed by the user, so it will not return; the close button hides it the
	 * same way without reporting a click. The bottom ad only reports a click.
	 */
	@Override
	public void onClick(View v) {
        if (v == loadFailContainer) {
            webView.refreshWebView();
        } else if (v == closeFloatAdView) {
            hideFloatAd(true);
        } else if (v == floatAdLayout) {
            ClientAdManager.getInstance(context).reportClick(floatAdInfo.getExtra());
            hideFloatAd(true);
        } else if (v == bottomAdLayout) {
            ClientAdManager.getInstance(context).reportClick(bottomAdInfo.getExtra());
        }
	}

    /**
     * Each registration resets networkRetried, allowing one reload per offline period.
     */
    public void registerNetworkListener() {
        boolean isConnected = NetWorkUtils.isNetworkAvailable(context);
        if (!isConnected) {
            NetworkChangeManager.getInstance().addNetworkChangeListener(networkChangeListener);
            networkListenerRegistered = true;
            networkRetried = false;
        }
    }

    /**
     * Returns true when the back press is consumed. If the SSL view is showing, it is hidden first
     * and the page reloaded, unless on the first page, where the press falls through to false.
     * Otherwise the extra web view goes back or is destroyed and removed, then the main web
     * history is tried, then the home URL once.
     */
    public boolean handleBackKey() {
        boolean sslUntrust = sslUntrustedView.getVisibility() == View.VISIBLE;
        boolean isFirstPage = webView.isFirstPage();
        if (sslUntrust) {
            sslUntrustedView.setVisibility(View.GONE);
            // 重新加载ssl未验证页面
            if (!isFirstPage) {
                webView.reload();
                return true;
            }
        } else if (extraWebView != null) {
            if (extraWebView.canGoBack()) {
                extraWebView.goBack();
                DebugLogUtil.d(LOG, "dispatchKeyEvent1");
                return true;
            } else {
                // Errors while tearing down the extra web view are ignored so that it is still
                // removed.
                try {
                    extraWebView.stopLoading();
                    extraWebView.destroy();
                } catch (Throwable e) {
                }
                DebugLogUtil.d(LOG, "dispatchKeyEvent2");
                detailPageRoot.removeView(extraWebView);
                extraWebView = null;
                return true;
            }
        } else if (canWebGoBack()) {
            goBack();
            return true;
        } else if (!TextUtils.isEmpty(homeUrl)) {
            // Loading the home URL turns Zooking off and hides its containers. homeUrl is emptied
            // afterwards, so a later back press with no history returns false.
            loadingHomeUrl = true;
            zookingActive = false;
            zookingTopViewContainer.setVisibility(View.GONE);
            zookingBottomViewContainer.setVisibility(View.GONE);
            zookingFloatViewContainer.setVisibility(View.GONE);
            webView.setClearFlag(true);
            ((DetailWebView) webView).loadUrl(homeUrl);
            webView.setLoadUrl(homeUrl);
            homeUrl = "";
            return true;
        }
        return false;
    }

    private static final String LOG = "DetailPage";

    /**
     * Example: offsets 300, 800 and 500 leave 800.
     */
    private void updateMaximumHeight(int scrollY) {
        if (scrollY > maximumHeight) {
            maximumHeight = scrollY;
        }
    }

    /**
     * Does nothing until the float ad has loaded. A user close is recorded even when a hide is
     * already running. Otherwise any show animation is cancelled, and the layout slides down by
     * its height while fading out over 300 ms, ending GONE whether the animation ends or is
     * cancelled. Each hide that starts sends a statistic event with action 0.
     */
    private void hideFloatAd(boolean isCloseByUser) {
        if (!floatAdLoadFinished) {
            return;
        }
        if (isCloseByUser) {
            floatAdClosedByUser = true;
        }
        if (floatAdHideAnimator.isRunning()) {
            return;
        }
        if (floatAdShowAnimator.isRunning()) {
            floatAdShowAnimator.cancel();
        }

        ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(floatAdLayout, "translationY", 0, floatAdLayout.getHeight());
        ObjectAnimator slideTransparentAnimator = ObjectAnimator.ofFloat(floatAdLayout, "alpha", 1.0f, 0.0f);
        floatAdLayout.setTranslationY(0);

        floatAdHideAnimator = new AnimatorSet();
        floatAdHideAnimator.setDuration(300);
        floatAdHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                floatAdLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                floatAdLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        floatAdHideAnimator.play(slideOutAnimator).with(slideTransparentAnimator);
        floatAdHideAnimator.start();

        statisticForFloatAdClick(floatAdInfo, 0);
    }

    /**
     * Sizes the bottom ad from the screen width and the bitmap's aspect ratio. Example: screen
     * 1080, width rate 92 and a 600x200 bitmap give content 993 wide and 331 high; with height
     * rate 86 the bar is 331/0.86, which is 384 high. A bitmap with a zero side returns with
     * nothing shown, and any exception is caught and logged.
     */
    private void layoutBottomAd(Bitmap bmp) {
        try {
            // The layout is inflated once and reused for later bottom ads.
            if (bottomAdLayout == null) {
                bottomAdLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.detail_bottom_ad_layout, null);
                bottomAdContentView = (ImageView) bottomAdLayout.findViewById(R.id.bottomAdContent);
                bottomAdLogoView = (ImageView) bottomAdLayout.findViewById(R.id.bottomAdLogoIV);
            }
            int width = DeviceUtils.getScreenWidth(context);
            int contentWidth = 0;
            int contentHeight = 0;
            int layoutHeight = 0;
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            if (bmpWidth > 0 && bmpHeight > 0) {
                contentWidth = (int) (width * bottomAdWidthRate / 100);
                contentHeight = (int) ((float) contentWidth * bmpHeight / bmpWidth);
                layoutHeight = (int) (contentHeight / (bottomAdHeightRate / 100));
                DebugLogUtil.d(LOG, "contentWidth: " + contentWidth + " widthRate: " + bottomAdWidthRate + " mBottomAdBgColor: " + bottomAdBgColor);
            } else {
                return;
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomAdContentView
                    .getLayoutParams();
            params.width = contentWidth;
            params.height = contentHeight;
            bottomAdContentView.setLayoutParams(params);
            bottomAdContentView.setBackground(new BitmapDrawable(bmp));

            FrameLayout.LayoutParams adLayoutLp = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, layoutHeight);
            bottomAdLayout.setLayoutParams(adLayoutLp);
            try {
                bottomAdLayout.setBackgroundColor(Color.parseColor(bottomAdBgColor));
            } catch (Exception e) {
                e.printStackTrace();
            }

            bottomBarContainer.setBottomBar(bottomAdLayout, adLayoutLp);
            bottomAdLayout.setOnClickListener(this);
            bottomBarContainer.setOnBottomBarDisplayListerner(bottomBarDisplayListener);

            DebugLogUtil.d(LOG, "mInLoadFinishedHomePage: " + inLoadFinishedHomePage);
            // The bar is shown now only on the home page; otherwise updateBackState shows it when
            // the home page is reached.
            if (inLoadFinishedHomePage) {
                bottomBarContainer.setBottomBarVisibility(View.VISIBLE);
            }
            setAdLogo(bottomAdLogoView);
            statisticForAdShow("3", bottomAdInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The float ad spans the screen width, with its height scaled from the bitmap. Example: screen
     * 1080 and a 720x180 bitmap give a height of 270. Only a bitmap with both sides positive marks
     * the ad loaded and tries to show it, and showFloatAd may still refuse because of page state.
     */
    private void layoutFloatAd(Bitmap bmp) {
        int width = DeviceUtils.getScreenWidth(context);
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        DebugLogUtil.d(LOG, "layoutFloatAd width = " + bmpWidth + "  height = " + bmpHeight);
        if (bmpWidth > 0 && bmpHeight > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatAdLayout
                    .getLayoutParams();
            int displayHeight = (int) ((float) width * bmpHeight / bmpWidth);
            params.width = LayoutParams.MATCH_PARENT;
            params.height = displayHeight;
            floatAdLayout.setLayoutParams(params);
            floatAdLayout.setBackground(new BitmapDrawable(bmp));
            floatAdLoadFinished = true;
            setAdLogo(floatAdLogoView);
            showFloatAd();
        }
    }

    /**
     * Gates, in order: the page rule for the current mode, loaded, not closed by the user, no show
     * running. A running hide is cancelled. The ad is made visible and reported shown, then slides
     * up from its height while fading in over 300 ms.
     */
    private void showFloatAd() {
        if (floatAdOnMainPage && !inLoadFinishedHomePage) {
            DebugLogUtil.d(LOG, "showFloatAd mInLoadFinishedHomePage false");
            return;
        }
        if (!floatAdOnMainPage && !inLoadFinishedOtherPage) {
            DebugLogUtil.d(LOG, "showFloatAd mInLoadFinishedOtherPage false");
            return;
        }
        if (!floatAdLoadFinished) {
            DebugLogUtil.d(LOG, "showFloatAd mFloatAdLoadFinish false");
            return;
        }
        if (floatAdClosedByUser) {
            DebugLogUtil.d(LOG, "showFloatAd mCloseByUser");
            return;
        }
        if (floatAdShowAnimator.isRunning()) {
            DebugLogUtil.d(LOG, "showFloatAd mShowAnimatorSet isRunning");
            return;
        }
        if (floatAdHideAnimator.isRunning()) {
            floatAdHideAnimator.cancel();
        }
        floatAdLayout.setVisibility(VISIBLE);
        registerFloatAdExposure();
        // The height comes from the layout params set in layoutFloatAd, since the measured height
        // may still be zero before the next layout pass.
        ViewGroup.LayoutParams adParams = floatAdLayout.getLayoutParams();
        int layoutHeight = 0;
        if (adParams != null) {
            layoutHeight = adParams.height;
        }
        DebugLogUtil.d(LOG,
                "showFloatAd height: " + floatAdLayout.getHeight() + " , "
                        + floatAdLayout.getMeasuredHeight() + " , " + layoutHeight);
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(floatAdLayout, "translationY", layoutHeight, 0);
        ObjectAnimator slideTransparentAnimator = ObjectAnimator.ofFloat(floatAdLayout, "alpha", 0.0f, 1.0f);
        floatAdLayout.setTranslationY(layoutHeight);

        floatAdShowAnimator = new AnimatorSet();
        floatAdShowAnimator.setDuration(300);
        floatAdShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                floatAdShown = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                floatAdShown = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        floatAdShowAnimator.play(slideInAnimator).with(slideTransparentAnimator);
        floatAdShowAnimator.start();
        statisticForAdShow("2", floatAdInfo);
    }

    /**
     * 运营统计 展示
     */
    private void statisticForAdShow(String adType, DetailInfo adInfo) {
        // Arguments are name, URL and description, in that order; each of the two ad types has its
        // own event id, and other types send nothing.
        List<String> args = new ArrayList<String>();
        args.add(adInfo.getName());
        args.add(adInfo.getUrl());
        args.add(adInfo.getDescription());
        DebugLogUtil.d(LOG, "statisticForAdShow adType = " + adType);
        if ("3".equals(adType)) {
            HKAgent.onCommonEvent(context, 2080003, args);
        } else if ("2".equals(adType)) {
            HKAgent.onCommonEvent(context, 2080004, args);
        }
    }

    /**
     * 运营统计 点击
     */
    private void statisticForFloatAdClick(DetailInfo adInfo, int action) {
        // Same arguments plus the action as a string; hideFloatAd passes 0.
        List<String> args = new ArrayList<String>();
        args.add(adInfo.getName());
        args.add(adInfo.getUrl());
        args.add(adInfo.getDescription());
        args.add("" + action);
        DebugLogUtil.d(LOG, "statisticForFloatAdClick ");
        HKAgent.onCommonEvent(context, 2080006, args);
    }

    public interface DetailImgClickCallback {
    }

    /**
     * Receives page titles from the web view callback; if no callback is set, titles are skipped.
     */
    public interface DetailPageCallback {
        void onReceivedTitle(String title);
    }

    public interface SslUntrustViewGoBackCallback {
    }
}
