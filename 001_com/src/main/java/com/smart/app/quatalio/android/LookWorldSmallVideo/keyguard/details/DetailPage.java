/*
 * Shows a detail screen that hosts a KeyguardDetailWebView inside a scroll view, along with a
 * load-failure panel, an SSL warning view, a bottom-bar ad and a sliding float ad. Callers set the
 * URL and ids, then call initParams, which configures the web view, starts the PrePositionManager
 * that restores the last scroll position, and starts ad setup. Web view page events decide what is
 * shown: a failure hides the ads and shows the retry panel, and a finished load restores the
 * scroll position and decides whether each ad appears. Ad images arrive through AdLoader and
 * AdListenerRegistry callbacks and reach the main thread as messageHandler messages, which lay out
 * and animate the ad views. If the network is down at pause time, a network listener queues a
 * reload for when connectivity returns.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details;

import util.IntentUtils;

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

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.zookingsoft.ZookingStatsHelper;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.DeviceUtils;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view.BottomBarWebViewContainer;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view.KeyguardDetailWebView;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view.SslUntrustedView;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view.ZookingDetailWebView;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view.ZookingRelativeLayout;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view.ZookingScrollView;
import com.smart.system.keyguard.R;

import java.util.ArrayList;

import registry.AdListenerRegistry;

import support.AdLoader;

import support.PrePositionListener;

import support.PrePositionManager;

import adapter.WallpaperGridAdapter;

import AppLog.Logger;

/**
 * <p>
 * 详情页、包括顶部容器、底部工具栏容器、浮层广告
 *
 */
public class DetailPage extends FrameLayout implements View.OnClickListener {
  private static final String TAG = "DetailPage";

  //底部自定义工具栏
  private BottomBarWebViewContainer bottomBarContainer;
  //详情页WebView
  private KeyguardDetailWebView webView;
  /**
   * Written by the bottom-ad image callback and read by layoutBottomAd on the main thread, hence
   * volatile; it is fed to Color.parseColor, and parse failures are caught there.
   */
  private volatile String bottomAdBgColor;

  ImageView loadFailImg;
  private RelativeLayout loadFailContainer;
  private RelativeLayout loadFailContent;
  private String loadUrl;

  private int wallpaperTypeId;
  private int sourceFromItemId;
  private String sourceFromItemType;
  //主页Url
  private String homeUrl;

  /**
   * Passed to webView.setFilterMode in initParams, so it must be set before that call.
   */
  private int hotAppsScene = 0;
  /**
   * Secondary web view; handleBackPressed walks its history before the main web view's and removes
   * it from rootLayout once it has no page to go back to.
   */
  private KeyguardDetailWebView extraWebView;
  /**
   * Passed to webView.setFullScreen in initParams, so it must be set beforehand.
   */
  private boolean supportCache = false;
  private boolean trustUntrustedSsl; //是否信任不安全的ssl
  private SslUntrustedView sslUntrustedView;

  /**
   * Largest scrollY seen while the web view has no back history; it only grows, see
   * updateMaximumHeight.
   */
  private int maximumHeight = 0;

  private ZookingScrollView scrollView;
  private LinearLayout contentContainer;

  private FrameLayout topViewContainer;
  private FrameLayout bottomViewContainer;
  private FrameLayout floatViewContainer;

  /**
   * Main-looper handler whose pending callbacks are cleared and which is nulled in destroy.
   */
  private Handler handler;

  private PrePositionManager prePositionManager;
  /**
   * Counts scroll callbacks on the initial page; it is only updated on API 23 and above, where the
   * scroll listener is installed.
   */
  private int scrollCount = 0;
  //是否跳转到上次浏览过的位置
  private boolean hasJumpedToPosition;
  //标记webview是否加载成功
  boolean pageReady = true;
  //浮层广告
  private RelativeLayout floatAdLayout;
  ImageView closeFloatButton;
  /**
   * Float-ad logic in onPageFinished2 and startObtainFloatAd runs only when both this switch and
   * showFloatAd are true.
   */
  private volatile boolean floatAdSwitch = false;
  private volatile boolean showFloatAd = false;
  /**
   * Set by hideFloatAd(true) after a click on the float ad; showFloatAd refuses to run again
   * afterwards.
   */
  private boolean floatAdClosedByUser = false;
  /**
   * Server-configured rate passed to IntentUtils.isShowByProbability to decide whether a float ad
   * is requested at all.
   */
  private float floatAdShowRate;
  private ImageView floatAdLogo;

  private WallpaperGridAdapter floatAdInfo;
  //底部广告
  private RelativeLayout bottomAdLayout;
  private ImageView bottomAdImage;
  private ImageView bottomAdLogo;
  private volatile boolean bottomAdSwitch = false;

  /**
   * Set once layoutFloatAd has sized the float layout with a bitmap; hideFloatAd and showFloatAd
   * do nothing until then.
   */
  private boolean floatAdLoaded = false;
  /**
   * Becomes true when the show animation ends or is cancelled; onFloatAdTimeout checks it to tell
   * whether the ad ever finished appearing.
   */
  private boolean floatAdAnimEnded = false;
  /**
   * Ensures the float-ad timeout path starts a request at most once.
   */
  private boolean floatAdRequested = false;
  /**
   * True from the start of a float-ad load until a failed result arrives; while true,
   * startObtainBottomAd skips its request.
   */
  private volatile boolean floatAdLoading = false;
  /**
   * One AdLoader, created lazily by whichever start method runs first, serves both position "3"
   * (bottom) and position "2" (float).
   */
  private AdLoader bottomAdLoader;
  /**
   * Starts true; onPageFinished2 compares it with the finished page's isHomePage flag to choose
   * between showing, hiding or requesting the float ad.
   */
  private volatile boolean onHomePage = true;
  //page是否加载完成
  private boolean homePageLoaded = false;
  private boolean otherPageLoaded = false;
  /**
   * Set by bottomBarDisplayListener; once true, onBottomAdTimeout leaves the bar alone.
   */
  private boolean bottomBarDisplayed = false;
  private volatile boolean showBottomAd = false;
  private float bottomAdShowRate;

  /**
   * Width and height percentages for the bottom ad, replaced from server settings in
   * startObtainBottomAd; 92 and 86 are the defaults and are used again when the server value is
   * outside 0..100.
   */
  private volatile float bottomAdWidthRate = 92;
  private volatile float bottomAdHeightRate = 86;
  private WallpaperGridAdapter bottomAdInfo;
  /**
   * Registration tokens from AdListenerRegistry, kept so onResume can detach the image listeners;
   * null means nothing is registered.
   */
  private Object bottomAdListenerToken = null;
  private Object floatAdListenerToken = null;

  /**
   * Cleared when a bottom-ad load fails, so a later timeout can start a new request.
   */
  private boolean bottomAdStarted = false;

  /**
   * Tracks whether networkChangeListener is currently added, so stopNetworkListening removes it
   * only once.
   */
  private boolean networkListenerRegistered = false;
  private boolean networkListenerFlag = false;

  /**
   * Set by openZooking and cleared when back navigation reloads homeUrl; showZookingAdsIfNeed
   * requires it.
   */
  private boolean zookingEntered;
  private Activity activity;
  private Intent intent;
  /**
   * Both values come from openZooking's intent extras, with defaults of 0 and false.
   */
  private long wallpaperId;
  private boolean zookingPreloaded;

  /**
   * When non-empty, ZookingStatsHelper events are sent both when the page opens and when each page
   * finishes loading.
   */
  private String dynamicTitleUrl;


  //动态插件：顶部文字
  private boolean zookingTopSwitch;
  //动态插件：底部文字
  private boolean zookingBottomSwitch;
  //动态插件：浮层文字
  private boolean zookingFloatSwitch;

  /**
   * Each flag must be true together with zookingEntered and homePageLoaded before
   * showZookingAdsIfNeed calls the matching show method.
   */
  private boolean zookingBottomReady;
  private boolean zookingFloatReady;

  /**
   * Bound to the main looper so that bitmaps and events from image-load and network callbacks
   * touch views only on the UI thread; the message codes are 1 float bitmap, 2 bottom bitmap, 3
   * bottom timeout, 4 float timeout, 5 logos and 6 reload.
   */
  private Handler messageHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          layoutFloatAd((Bitmap) msg.obj);
          break;
        case 2:
          layoutBottomAd((Bitmap) msg.obj);
          break;
        // Codes 3 and 4 are the only messages destroy removes explicitly.
        case 3:
          onBottomAdTimeout();
          break;
        case 4:
          onFloatAdTimeout();
          break;
        case 5:
          setAdLogo(bottomAdLogo);
          setAdLogo(floatAdLogo);
          break;
        case 6:
          //重新加载
          webView.refreshPage();
          //清除网络监听
          stopNetworkListening();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Example: a page fails while offline, onPause registers this listener, then Wi-Fi connects; the
   * status is known and pageReady is false, so message 6 is queued and the listener removes
   * itself, and message 6 then calls refreshPage.
   */
  private NetworkChangeListener networkChangeListener = new NetworkChangeListener() {
    @Override
    public void onNetworkChanged(NetWorkUtils.NetStatus netStatus) {
      // An unknown status cancels any reload still queued, and the listener stays registered.
      if (NetWorkUtils.NetStatus.NET_STATUS_UNKNOWN == netStatus) {
        if (messageHandler != null) {
          messageHandler.removeMessages(6);
        }
        return;
      }
      // The page loaded fine, so there is nothing to reload; the listener stays until onResume or
      // a later reload removes it.
      if (pageReady) return;
      if (messageHandler != null) {
        messageHandler.sendEmptyMessage(6);
        //停止监听网络变换
        stopNetworkListening();
      }
    }
  };

  /**
   * Marks the bottom bar as shown so that onBottomAdTimeout won't hide it afterwards.
   */
  private BottomBarWebViewContainer.BottomBarDisplayListener bottomBarDisplayListener = new BottomBarWebViewContainer.BottomBarDisplayListener() {
    @Override
    public void onDisplayChanged(boolean display) {
      DebugLogUtil.d(TAG, "OnBottomBarDisplayListerner display: " + display);
      if (display) {
        bottomBarDisplayed = true;
        handleBottomAdExposure();
      }
    }
  };

  private KeyguardDetailWebView.PageListener webViewListener = new KeyguardDetailWebView.PageListener() {
    @Override
    public void onGoBack() {
      // Going back clears the failure state and hides both the failure and the SSL views.
      pageReady = true;
      loadFailContent.setVisibility(View.GONE);
      sslUntrustedView.setVisibility(View.GONE);
    }

    @Override
    public void loadFail(int errorCode, String description, String failingUrl) {
      DebugLogUtil.d(TAG, "loadFailed mLoadFailContainer.getVisibility():" + loadFailContainer.getVisibility());
      // pageReady must become false before any later loadSuccess, so that a success for the failed
      // load doesn't reveal the web view.
      pageReady = false;
      loadFailContainer.setVisibility(View.VISIBLE);
      loadFailContent.setVisibility(View.VISIBLE);
      webView.setVisibility(View.GONE);

      // hideFloatAd returns at once if no float ad was ever laid out, so this is harmless before
      // an ad exists.
      hideFloatAd(false);
      bottomBarContainer.setBottomBarVisibility(View.GONE);
    }

    @Override
    public void loadSuccess(String url) {
      // After a failure the web view stays hidden until refreshWebView or onGoBack has set
      // pageReady back to true.
      if (pageReady) {
        loadFailContainer.setVisibility(View.GONE);
        loadFailContent.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onReceivedTitle(String title) {
      if (pageCallback != null) {
        pageCallback.onReceivedTitle(title);
      }
    }

    @Override
    public void refreshWebView() {
      pageReady = true;
      loadFailContent.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted2(boolean isHomePage) {
      // Clearing the flag makes jumpToPrePositionIfNeed and showFloatAd wait for the next
      // onPageFinished2.
      homePageLoaded = false;
      //隐藏浮层广告
      if (floatAdSwitch && showFloatAd) {
        hideFloatAd(false);
      }
    }

    @Override
    public void onSslError(SslErrorHandler handler) {
      loadFailContent.setVisibility(View.GONE);
      webView.setVisibility(View.GONE);
      sslUntrustedView.setVisibility(View.VISIBLE);
      // The callback is installed anew on every SSL error, so the buttons always act on the latest
      // error's handler.
      sslUntrustedView.setSslUntrustViewBtnClickCallback(new SslUntrustedView.SslUntrustedViewClickListener() {
        @Override
        public void onYesButtonClick() {
          // handler here is the SslErrorHandler parameter, which shadows the field of the same
          // name.
          handler.proceed();
        }

        @Override
        public void onGoBackButtonClick() {
          // goBackWebView runs only when a go-back callback has been set through
          // setSslUntrustViewGoBackCallback.
          if (sslGoBackCallback != null) {
            goBackWebView();
          }
          sslUntrustedView.setVisibility(View.GONE);
        }
      });
    }

    @Override
    public void onPageFinished2(boolean isHomePage) {
      // After a finish exactly one of the two flags is true; showFloatAd and startObtainFloatAd
      // read the one that matches onHomePage.
      homePageLoaded = isHomePage;
      otherPageLoaded = !isHomePage;
      // The jump is also attempted from positionListener, so whichever of page finish and position
      // load comes second does the scroll.
      jumpToPrePositionIfNeed();

      // Four cases follow from onHomePage and isHomePage: home to home shows the ad, home to
      // another page hides it, another page to another page shows it or requests it, and another
      // page back to home hides it.
      if (floatAdSwitch && showFloatAd) {
        if (onHomePage && isHomePage) {
          showFloatAd();
        } else if (onHomePage && !isHomePage) {
          //从首页跳转到浏览页面时
          hideFloatAd(false);
        } else if (!isHomePage && !onHomePage) {
          //本来就在浏览页面时跳转下一页
          if (floatAdLoaded) {
            showFloatAd();
          } else {
            // The float ad isn't laid out yet, so it is requested on a worker thread instead of
            // the UI thread.
            ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
              @Override
              public void onRun() {
                requestAd(floatAdInfo, 0);
              }
            });
          }
        } else if (!onHomePage && isHomePage) {
          //从浏览页面返回到首页时
          hideFloatAd(false);
        }
      }
      // The bottom bar is shown only while the finished page is the home page.
      if (bottomAdSwitch && showBottomAd) {
        if (isHomePage) {
          bottomBarContainer.setBottomBarVisibility(View.VISIBLE);
        } else {
          bottomBarContainer.setBottomBarVisibility(View.GONE);
        }
      }
      if( !TextUtils.isEmpty( dynamicTitleUrl)) {
          ZookingStatsHelper.onDynamicTextEvent(getContext(),
                  wallpaperId,
                  dynamicTitleUrl,
                  "detail_page_finish", zookingTopSwitch,zookingBottomSwitch,zookingFloatSwitch );
      }

      // Runs on every finished page, but acts only once zookingEntered and homePageLoaded hold.
      showZookingAdsIfNeed();
    }
  };

  /**
   * Shared result listener for both positions: "2" is the float ad and "3" is the bottom ad, as
   * the branch comments state.
   */
  private AdLoader.Listener adLoaderListener = new AdLoader.Listener() {
    @Override
    public void onLoadResult(String adPositionId, WallpaperGridAdapter[] adInfo, String errorCode) {
      // A failure clears the matching in-progress flag, so the float-ad loading guard or the
      // bottom-ad timeout path can try again.
      if (!TextUtils.isEmpty(errorCode) || adInfo == null || adInfo.length == 0) {
        DebugLogUtil.e("DetailPage", "adLoaderListener onAdFailed");
        if ("2".equals(adPositionId)) {
          //浮层广告
          floatAdLoading = false;
        } else if ("3".equals(adPositionId)) {
          //底部广告
          bottomAdStarted = false;
        }
        return;
      }

      // Only the first returned ad is used.
      WallpaperGridAdapter info = adInfo[0];
      // A bottom ad without an image URL is still registered, with a fixed background color; float
      // and other ads without an image are dropped.
      if (TextUtils.isEmpty(info.imgUrl)) {
        if ("2".equals(adPositionId)) {
          return;
        } else if ("3".equals(adPositionId)) {
          info.bgColor = "#500078e7";
        } else {
          return;
        }
      }

      if ("2".equals(adPositionId)) {
        //浮层广告
        floatAdListenerToken = AdListenerRegistry.getInstance(context).register(info.imgUrl, new AdImageLoadListener() {
          public void onLoadingComplete(String url, Bitmap bitmap) {
            DebugLogUtil.d("DetailPage", "onLoadingComplete");
            // The check uses the ad's own adPositionId, not the id the loader reported.
            if ("2".equals(info.adPositionId)) {
              //进行浮层广告
              floatAdInfo = info;
              Message msg = Message.obtain();
              msg.what = 1;
              msg.obj = bitmap;
              if (messageHandler != null) {
                messageHandler.sendMessage(msg);
              }
              //执行一次图片缓存上报
              info.reportImageCache();
            }
          }

          @Override
          public void onLoadingFailed(String url, Throwable e) {

          }
        });
      } else if ("3".equals(adPositionId)) {
        //底部广告
        bottomAdListenerToken = AdListenerRegistry.getInstance(context).register(info.imgUrl, new AdImageLoadListener() {
          public void onLoadingComplete(String url, Bitmap bitmap) {
            DebugLogUtil.d("DetailPage", "onLoadingComplete");
            if ("3".equals(info.adPositionId)) {
              //进行底部广告
              bottomAdInfo = info;
              bottomAdBgColor = info.bgColor;
              Message msg = Message.obtain();
              msg.what = 2;
              msg.obj = bitmap;
              if (messageHandler != null) {
                messageHandler.sendMessage(msg);
              }
              //执行一次图片缓存上报
              info.reportImageCache();
            }
          }

          @Override
          public void onLoadingFailed(String url, Throwable e) {

          }
        });
      }
    }
  };

  /**
   * post() moves the jump onto the view's UI thread, because it scrolls the web view.
   */
  private PrePositionListener positionListener = new PrePositionListener() {
    @Override
    public void onPrePositionLoaded() {
      post(new Runnable() {
        @Override
        public void run() {
          jumpToPrePositionIfNeed();
        }
      });
    }
  };

  /**
   * Both sets are reused across calls; showFloatAd and hideFloatAd use isRunning on them to detect
   * an animation in progress.
   */
  private AnimatorSet floatAdShowAnimator = new AnimatorSet();
  private AnimatorSet floatAdHideAnimator = new AnimatorSet();

  public DetailPage(Context context) {
    this(context, null);
  }

  public DetailPage(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * context is stored before initViews because inflation and web view creation use it.
   */
  public DetailPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;

    initViews();
  }

  private Context context;
  private DetailImgClickedListener imgClickedCallback;
  private DetailPageCallback pageCallback;
  private SslUntrustedGoBackCallback sslGoBackCallback;

  private final int idleState = 0;
  private final int activeState = 1;

  private FrameLayout rootLayout;

  private void loadAd(String adPositionId, final WallpaperGridAdapter requestedInfo) {
    new ArrayList<WallpaperGridAdapter>();
    throw null;
  }

  private void requestAd(final WallpaperGridAdapter adInfo, final int code) {
    new ArrayList<WallpaperGridAdapter>();
    throw null;
  }

  public void setDetailPageCallback(DetailPageCallback callback) {
    pageCallback = callback;
  }

  /**
   * @return 是否可以返回网页上一级
   */
  public boolean canWebViewGoBack() {
    if (null != webView) {
      return webView.canGoBack();
    } else {
      return false;
    }
  }

  /**
   * @return true 表示系统需要拦截back键 false表示系统不做处理
   */
  public boolean handleBackPressed() {

    // With the SSL warning showing, it is hidden; off the first page the web view is reloaded and
    // the key is consumed, while on the first page the method returns false.
    boolean errorReported = (sslUntrustedView.getVisibility() == VISIBLE) ? true : false;
    boolean currentFirstPage = webView.isFirstPage();
    if (errorReported) {
      sslUntrustedView.setVisibility(GONE);
      if (!currentFirstPage) {
        webView.reload();
        return true;
      }
    } else if (extraWebView != null) {
      if (extraWebView.canGoBack()) {
        // 显示上一页
        extraWebView.goBackAndNotify();
        DebugLogUtil.d(TAG, "dispatchKeyEvent1");
        return true;
      } else {
        // Release errors are ignored so that the view is still removed and the reference cleared.
        try {
          extraWebView.stopLoading();
          extraWebView.release();
        } catch (Throwable e) {
        }
        DebugLogUtil.d(TAG, "dispatchKeyEvent2");
        rootLayout.removeView(extraWebView);
        extraWebView = null;
        return true;
      }
    } else if (canWebViewGoBack()) {
      // 显示上一页
      goBackWebView();
      return true;
    } else if (!TextUtils.isEmpty(homeUrl)) {
      trustUntrustedSsl = true;
      zookingEntered = false;
      topViewContainer.setVisibility(View.GONE);
      bottomViewContainer.setVisibility(View.GONE);
      floatViewContainer.setVisibility(View.GONE);
      // Pending history clearing makes homeUrl the new first page, so back doesn't return to the
      // page that was left.
      webView.setClearHistoryPending(true);
      webView.loadUrl(homeUrl);
      webView.setInitialUrl(homeUrl);
      homeUrl = "";
      return true;
    }
    return false;
  }

  public void goBackWebView() {
    if (webView != null) {
      webView.goBackAndNotify();
    }
  }

  /**
   * 初始化UI
   */
  private void initViews() {
    View rootView = LayoutInflater.from(context).inflate(R.layout.lwsv_detail_page_layout, this);

    handler = new Handler(Looper.getMainLooper());
    rootLayout = (FrameLayout) findViewById(R.id.detail_page_root);
    scrollView = (ZookingScrollView) findViewById(R.id.zooking_scroll_view);
    contentContainer = (LinearLayout) findViewById(R.id.zooking_content_container);
    topViewContainer = (FrameLayout) findViewById(R.id.zooking_top_view_container);
    bottomViewContainer = (FrameLayout) findViewById(R.id.zooking_bottom_view_container);
    floatViewContainer = (FrameLayout) findViewById(R.id.zooking_float_view_container);

    bottomBarContainer = (BottomBarWebViewContainer) rootView.findViewById(R.id.bottomBarWebViewContainer);

    // The web view is created here, not inflated, and lives inside the scroll view's content
    // container.
    webView = new KeyguardDetailWebView(context, rootLayout, scrollView, false, false);
    contentContainer.addView(webView);

    loadFailContainer = (RelativeLayout) rootView.findViewById(R.id.load_fail_container);
    loadFailContent = (RelativeLayout) rootView.findViewById(R.id.load_fail_content);
    loadFailImg = (ImageView) rootView.findViewById(R.id.load_fail_img);

    floatAdLayout = (RelativeLayout) rootView.findViewById(R.id.floatAdLayout);
    closeFloatButton = (ImageView) rootView.findViewById(R.id.closeFloatAdIV);
    floatAdLogo = (ImageView) rootView.findViewById(R.id.floatAdLogoIV);

    loadFailContainer.setOnClickListener(this);
    floatAdLayout.setOnClickListener(this);
    closeFloatButton.setOnClickListener(this);

    // The page listener is attached before any URL is loaded, so no page event is missed.
    webView.setPageListener(webViewListener);
    sslUntrustedView = (SslUntrustedView) rootView.findViewById(R.id.ssl_untrusted_layout);
    scrollView.setContentWebView(webView);
  }

  /**
   * 直接设置URL或者通过{@link DetailPage#setHomeUrl(String)}赋值URL
   */
  public void setLoadUrl(String url) {
    loadUrl = url;
  }

  public void setWallpaperTypeId(int typeId) {
    wallpaperTypeId = typeId;
  }

  public void setSourceFromItemId(int itemId) {
    sourceFromItemId = itemId;
  }

  public void setSourceFromItemType(String itemType) {
    sourceFromItemType = itemType;
  }

  public void setHomeUrl(String url) {
    homeUrl = url;
  }

  public void setHotAppsScene(int scene) {
    hotAppsScene = scene;
  }

  /**
   * Call after the setters: it copies them into the web view, initializes its clients, starts
   * position restoring and starts ad setup.
   */
  public void initParams() {

    DebugLogUtil.d("DetailPage", "initParams");

    webView.setPositionId(sourceFromItemId);
    webView.setSourceId(wallpaperTypeId);
    webView.setSourceTag(sourceFromItemType);
    webView.setFilterMode(hotAppsScene);
    webView.setInitialUrl(loadUrl);
    webView.setFullScreen(supportCache);
    webView.initWebClients();

    // The stored scroll position is looked up per loadUrl; positionListener fires when it is
    // ready.
    prePositionManager = new PrePositionManager(context, loadUrl, positionListener);
    prePositionManager.start();
    // View.setOnScrollChangeListener exists only from API 23, so on older devices the position,
    // maximum height and scroll count are not tracked.
    if (Build.VERSION.SDK_INT >= 23) {
      //滚动监听
      webView.setOnScrollChangeListener(new OnScrollChangeListener() {
        @Override
        public void onScrollChange(View arg0, int arg1, int arg2, int arg3, int arg4) {
          // Tracking happens only while there is no back history, so the saved position always
          // belongs to the initial page.
          if (!webView.canGoBack()) {
            prePositionManager.updatePosition(webView.getScrollY());
            updateMaximumHeight(webView.getScrollY());
            DebugLogUtil.d(TAG, "mWebPagePosition: " + webView.getScrollY());
            scrollCount++;
          }
        }
      });
    }

    initAd();
  }

  /**
   * Example: scrolls to 120 and then to 80 leave maximumHeight at 120.
   */
  private void updateMaximumHeight(int height) {
    if (height > maximumHeight) {
      maximumHeight = height;
    }
  }

  /**
   * Does nothing when activity or intent is null; otherwise it marks the page as entered, binds
   * the zooking layout to the scroll view and the web view, and reads the extras.
   */
  public void openZooking(Activity activity, Intent intent, ZookingRelativeLayout zookingLayout) {
    if (activity == null || intent == null) {
      return;
    }
    zookingEntered = true;
    this.activity = activity;
    this.intent = intent;
    scrollView.setZookingLayout(zookingLayout);
    ((ZookingDetailWebView) webView).bindZookingLayout(zookingLayout);

    // Missing extras fall back to 0, false and null; a null title URL turns off the stats events.
    wallpaperId = intent.getLongExtra("wallpaper_id",0);
    zookingPreloaded = intent.getBooleanExtra("zooking_preloaded",false);
    dynamicTitleUrl = intent.getStringExtra("dynamic_title_res_url");

    zookingTopSwitch = intent.getBooleanExtra("zooking_top_switch",false);
    zookingBottomSwitch = intent.getBooleanExtra("zooking_bottom_switch",false);
    zookingFloatSwitch = intent.getBooleanExtra("zooking_float_switch",false);

    if( !TextUtils.isEmpty( dynamicTitleUrl)) {
        ZookingStatsHelper.onDynamicTextEvent(getContext(),
                wallpaperId,
                dynamicTitleUrl,
                "open_detail_page", zookingTopSwitch,zookingBottomSwitch,zookingFloatSwitch );
    }

    ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
      @Override
      public void onRun() {
      }
    });
  }

  /**
   * initParams must have run first, since prePositionManager is used without a null check; after
   * this call the page's views are removed.
   */
  public void destroy() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }

    if (extraWebView != null) {
      extraWebView.stopLoading();
      extraWebView.release();
      extraWebView = null;
    }
    prePositionManager.release();
    if (webView != null) {
      webView.stopLoading();
      webView.release();
    }
    if (bottomAdLoader != null) {
      bottomAdLoader.release();
    }
    // Cancels the pending ad timeouts so they don't run against released views.
    messageHandler.removeMessages(4);
    messageHandler.removeMessages(3);
    removeAllViews();
  }

  /**
   * Removes the network listener and both ad image listeners; image loads registered earlier no
   * longer reach this page.
   */
  public void onResume() {
    if (webView != null) {
      webView.pauseTracking();
    }
    stopNetworkListening();
    removeBottomAdListener();
    removeFloatAdListener();
  }

  /**
   * Starts listening for connectivity only if the network is down right now.
   */
  public void onPause() {
    if (webView != null) {
      webView.resumeTracking();
    }
    registerNetworkListenerIfNeed();
    handleFloatAdExposure();
    handleBottomAdExposure();
  }

  /**
   * Registers the listener only when offline; a later connection triggers the reload in
   * networkChangeListener.
   */
  public void registerNetworkListenerIfNeed() {

    if (!NetWorkUtils.isNetworkAvailable(context)) {
      NetworkChangeManager.getInstance().addNetworkChangeListener(networkChangeListener);
      networkListenerRegistered = true;
      networkListenerFlag = false;
    }
  }

  /**
   * If the float ad never finished its show animation, it is hidden and a fresh request starts, at
   * most once per page.
   */
  private void onFloatAdTimeout() {
    if (!floatAdAnimEnded) {
      hideFloatAd(false);
      if (!floatAdRequested) {
        floatAdRequested = true;
        startObtainFloatAd();
      }
    }
  }

  /**
   * If the bottom bar never became visible, it is hidden and a bottom-ad request starts, at most
   * once unless a failure resets bottomAdStarted.
   */
  private void onBottomAdTimeout() {
    if (!bottomBarDisplayed) {
      bottomBarContainer.setBottomBarVisibility(View.GONE);
      if (!bottomAdStarted) {
        bottomAdStarted = true;
        startObtainBottomAd();
      }
    }
  }

  private void showZookingFloatAd() {
    if (!floatAdSwitch) {
      DebugLogUtil.d("DetailPage", "showFloatAd mFloatAdSwitch close");
    }
  }

  private void showZookingBottomAd() {
    if (!bottomAdSwitch) {
      DebugLogUtil.d("DetailPage", "showBottomAd mBottomAdSwitch close");
    }
  }

  /**
   * Both checks need zookingEntered and a finished home page, plus the matching ready flag.
   */
  private void showZookingAdsIfNeed() {
    Logger.d(TAG, "showZookingAdsIfNeed");
    if( zookingEntered && homePageLoaded && zookingBottomReady) {
      Logger.d(TAG, "showZookingAdsIfNeed: bottom");
      showZookingBottomAd();
    }
    if( zookingEntered && homePageLoaded && zookingFloatReady) {
      Logger.d(TAG, "showZookingAdsIfNeed: float");
      showZookingFloatAd();
    }
  }

  private void handleBottomAdExposure() {
  }

  private void handleFloatAdExposure() {
  }

  /**
   * 停止监听网络变换
   */
  private void stopNetworkListening() {
    if (networkListenerRegistered) {
      //移除网络变换监听
      NetworkChangeManager.getInstance().removeNetworkChangeListener(networkChangeListener);
      networkListenerRegistered = false;
    }
  }

  /**
   * Clearing the token makes a repeated call a no-op.
   */
  private void removeBottomAdListener() {
    if (bottomAdListenerToken == null) {
      return;
    }
    AdListenerRegistry.getInstance(context).removeListener(bottomAdListenerToken);
    bottomAdListenerToken = null;
  }

  private void removeFloatAdListener() {
    if (floatAdListenerToken == null) {
      return;
    }
    AdListenerRegistry.getInstance(context).removeListener(floatAdListenerToken);
    floatAdListenerToken = null;
  }

  public void setBottomAdBgColor(String color) {
    bottomAdBgColor = color;
  }

  public void setSupportCache(boolean support) {
    supportCache = support;
  }

  public void setSslUntrustViewGoBackCallback(SslUntrustedGoBackCallback callback) {
    sslGoBackCallback = callback;
  }

  public View getLoadFailImg() {
    return loadFailImg;
  }

  public int getMaximumHeight() {
    return maximumHeight;
  }

  public int getScrollCount() {
    return scrollCount;
  }

  public KeyguardDetailWebView getWebView() {
    return webView;
  }

  public void setShowBottomAd(boolean showBottomAd) {
    this.showBottomAd = showBottomAd;
  }

  public void setShowFloatAd(boolean showFloatAd) {
    this.showFloatAd = showFloatAd;
  }

  public void setDetailImgClickedCallback(DetailImgClickedListener callback) {
    imgClickedCallback = callback;
  }

  public interface DetailImgClickedListener {
    void openDownloadPage(int id, String type, String imgUrl);

    void openDetailPage(int id, String type, String imgUrl);
  }

  public interface SslUntrustedGoBackCallback {
    void goBackCallback();
  }

  public interface DetailPageCallback {
    void onReceivedTitle(String title);
  }

  /**
   * Returns early unless the switch and show flag are on, the network is up, no float-ad load is
   * in progress and the probability check passes; then it loads position "3".
   */
  private void startObtainBottomAd() {
    if (!bottomAdSwitch) {
      DebugLogUtil.d("DetailPage", "startObtainBottomAd mBottomAdSwitch false");
      return;
    }

    if (!showBottomAd) {
      DebugLogUtil.d("DetailPage", "startObtainBottomAd mShowBottomAd: " + showBottomAd);
      return;
    }

    boolean isNetworkAvailable = NetWorkUtils.isNetworkAvailable(context);
    if (!isNetworkAvailable) {
      DebugLogUtil.d("DetailPage", "startObtainBottomAd isNetworkAvailable: " + isNetworkAvailable);
      return;
    }

    if (floatAdLoading) {
      DebugLogUtil.d("DetailPage", "startObtainBottomAd mIsStartLoadFloatAd");
      return;
    }
    bottomAdShowRate = ServerSettingsPreference.getBottomAdShowRate(context);
    if (!IntentUtils.isShowByProbability(bottomAdShowRate)) {
      DebugLogUtil.d("DetailPage", "startObtainBottomAd isShowByProbability false ");
      return;
    }

    // Example: a server width of 150 becomes 92, 50 stays 50 and -1 becomes 92; the height uses
    // the same 0..100 check with a default of 86.
    float widthRate = ServerSettingsPreference.getBottomAdWidthRate(context);
    bottomAdWidthRate = widthRate < 0 || widthRate > 100 ? 92 : widthRate;
    float heightRate = ServerSettingsPreference.getBottomAdHeightRate(context);
    bottomAdHeightRate = heightRate < 0 || heightRate > 100 ? 86 : heightRate;
    //底部广告
    if (bottomAdLoader == null) {
      bottomAdLoader = new AdLoader(adLoaderListener);
    }
    bottomAdLoader.load(context, "3");

    DebugLogUtil.d("DetailPage", "startObtainBottomAd");
  }

  /**
   * Same gate chain as the bottom ad, except that off the home page the other page must have
   * finished loading first.
   */
  private void startObtainFloatAd() {
    if (!floatAdSwitch) {
      DebugLogUtil.d("DetailPage", "startObtainFloatAd mFloadAdSwitch false");
      return;
    }

    if (!showFloatAd) {
      DebugLogUtil.d("DetailPage", "startObtainFloatAd mShowFloatAd: " + showFloatAd);
      return;
    }

    if (!onHomePage) {
      if (!otherPageLoaded) {
        DebugLogUtil.d("DetailPage", "startObtainFloatAd should request when in other page ");
        return;
      }
    }

    boolean isNetworkAvailable = NetWorkUtils.isNetworkAvailable(context);
    if (!isNetworkAvailable) {
      DebugLogUtil.d("DetailPage", "startObtainFloatAd isNetworkAvailable: " + isNetworkAvailable);
      return;
    }

    floatAdShowRate = ServerSettingsPreference.getFloatAdShowRate(context);
    if (!IntentUtils.isShowByProbability(floatAdShowRate)) {
      DebugLogUtil.d("DetailPage", "startObtainBottomAd isShowByProbability false ");
      return;
    }

    //浮层广告
    if (bottomAdLoader == null) {
      bottomAdLoader = new AdLoader(adLoaderListener);
    }
    // Set before load so that a bottom-ad request made meanwhile is skipped; in this class only a
    // failed result clears it.
    floatAdLoading = true;
    bottomAdLoader.load(context, "2");

    DebugLogUtil.d("DetailPage", "startObtainFloatAd");
  }

  /**
   * Shows the ad only when the current page has finished loading, the bitmap is laid out, the user
   * hasn't closed it and no show animation is already running.
   */
  private void showFloatAd() {
    if (onHomePage && !homePageLoaded) {
      DebugLogUtil.d(TAG, "showFloatAd mInLoadFinishedHomePage false");
      return;
    }

    if (!onHomePage && !otherPageLoaded) {
      DebugLogUtil.d(TAG, "showFloatAd mInLoadFinishedOtherPage false");
      return;
    }

    if (!floatAdLoaded) {
      DebugLogUtil.d(TAG, "showFloatAd mFloatAdLoadFinish false");
      return;
    }

    if (floatAdClosedByUser) {
      DebugLogUtil.d(TAG, "showFloatAd mCloseByUser");
      return;
    }

    if (floatAdShowAnimator.isRunning()) {
      DebugLogUtil.d(TAG, "showFloatAd mShowAnimatorSet isRunning");
      return;
    }

    // The hide animation is cancelled before VISIBLE is set, because its cancel callback sets GONE
    // and would otherwise hide the ad again.
    if (floatAdHideAnimator.isRunning()) {
      floatAdHideAnimator.cancel();
    }

    floatAdLayout.setVisibility(VISIBLE);

    handleFloatAdExposure();

    // The slide distance is the LayoutParams height that layoutFloatAd set, for example 360 for a
    // 720x240 image on a 1080-wide screen, so the ad slides up 360 pixels to rest while fading in
    // over 300 ms.
    int height = 0;
    ViewGroup.LayoutParams lp = floatAdLayout.getLayoutParams();
    if (lp != null) {
      height = lp.height;
    }
    DebugLogUtil.d(TAG, "showFloatAd height: " + floatAdLayout.getHeight() + " , " + floatAdLayout.getMeasuredHeight() + " , " + height);

    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(floatAdLayout, "translationY", height, 0);
    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(floatAdLayout, "alpha", 0f, 1f);
    // Setting the offset before start makes the first frame begin below the rest position.
    floatAdLayout.setTranslationY(height);
    floatAdShowAnimator.setDuration(300);
    floatAdShowAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        floatAdAnimEnded = true;
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        floatAdAnimEnded = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    floatAdShowAnimator.play(translateAnimator).with(alphaAnimator);
    floatAdShowAnimator.start();

    WallpaperGridAdapter info = floatAdInfo;
    loadAd("2", info);
  }

  /**
   * 退出不消除数据
   */

  private void hideFloatAd(boolean closeByUser) {
    if (!floatAdLoaded) {
      return;
    }
    if (closeByUser) {
      floatAdClosedByUser = true;
    }
    if (floatAdHideAnimator.isRunning()) {
      return;
    }

    // Cancelling the show animation fires its cancel callback, which marks floatAdAnimEnded true.
    if (floatAdShowAnimator.isRunning()) {
      floatAdShowAnimator.cancel();
    }

    // Slides down by the measured on-screen height while fading out, and the layout becomes GONE
    // when the animation ends or is cancelled.
    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(floatAdLayout, "translationY", 0, floatAdLayout.getHeight());
    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(floatAdLayout, "alpha", 1f, 0f);
    floatAdLayout.setTranslationY(0f);
    floatAdHideAnimator.setDuration(300);
    floatAdHideAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        floatAdLayout.setVisibility(GONE);
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        floatAdLayout.setVisibility(GONE);
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    floatAdHideAnimator.play(translateAnimator).with(alphaAnimator);
    floatAdHideAnimator.start();

    WallpaperGridAdapter info = floatAdInfo;
    requestAd(info, 0);
  }

  /**
   * Scrolls once to the saved position, and only after the home page has finished loading, while
   * the user hasn't scrolled yet and the saved value is positive.
   */
  private void jumpToPrePositionIfNeed() {
    if (hasJumpedToPosition) {
      DebugLogUtil.d(TAG, "jumpToPrePositionIfNeed mHasJumpedToPagePosition");
      return;
    }
    if (!homePageLoaded) {
      DebugLogUtil.d(TAG, "jumpToPrePositionIfNeed mInLoadFinishedHomePage");
      return;
    }
    if (webView.getScrollY() > 0) {
      DebugLogUtil.d(TAG, "jumpToPrePositionIfNeed scrollY > 0");
      return;
    }

    int prePosition = prePositionManager.getPrePosition();

    if (prePosition <= 0) {
      DebugLogUtil.d(TAG, "jumpToPrePositionIfNeed prePagePosition <= 0");
      return;
    }
    webView.scrollTo(0, prePosition);
    hasJumpedToPosition = true;
  }

  /**
   * Example: a 1080-wide screen at 92 gives a width of 993; a 600x100 image gives a height of 165
   * (993*100/600); at 86 the bar is 191 (165/0.86), leaving a strip around the image.
   */
  private void layoutBottomAd(Bitmap bitmap) {
    try {
      if (bottomAdLayout == null) {
        bottomAdLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.lwsv_detail_bottom_ad_layout, null);
        bottomAdImage = (ImageView) bottomAdLayout.findViewById(R.id.bottomAdContent);
        bottomAdLogo = (ImageView) bottomAdLayout.findViewById(R.id.bottomAdLogoIV);
      }

      int screenWidth = DeviceUtils.getScreenWidth(context);
      int imgWidth = bitmap.getWidth();
      int imgHeight = bitmap.getHeight();

      // Zero-sized bitmaps return before the divisions below.
      if (imgWidth <= 0 || imgHeight <= 0) {
        return;
      }

      int layoutWidth = (int) (screenWidth * bottomAdWidthRate / 100f);
      int layoutHeight = (int) (((float) layoutWidth) * imgHeight / imgWidth);
      int bottomBarHeight = (int) (layoutHeight / (bottomAdHeightRate / 100f));
      DebugLogUtil.d("DetailPage", "contentWidth: " + layoutWidth + " widthRate: " + bottomAdWidthRate + " mBottomAdBgColor: " + bottomAdBgColor);

      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomAdImage.getLayoutParams();
      lp.width = layoutWidth;
      lp.height = layoutHeight;
      bottomAdImage.setLayoutParams(lp);
      bottomAdImage.setBackground(new BitmapDrawable(bitmap));

      FrameLayout.LayoutParams barLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);

      bottomAdLayout.setLayoutParams(barLP);
      // An unparsable color leaves the layout's inflated background in place.
      try {
        bottomAdLayout.setBackgroundColor(Color.parseColor(bottomAdBgColor));
      } catch (Exception e) {
        e.printStackTrace();
      }
      bottomBarContainer.setBottomBar(bottomAdLayout, barLP);
      bottomAdLayout.setOnClickListener(this);
      bottomBarContainer.setOnBottomBarDisplayListerner(bottomBarDisplayListener);
      DebugLogUtil.d(TAG, "mInLoadFinishedHomePage: " + homePageLoaded);
      // If the home page is already loaded the bar shows now; otherwise onPageFinished2 shows it
      // later.
      if (homePageLoaded) {
        bottomBarContainer.setBottomBarVisibility(View.VISIBLE);
      }
      setAdLogo(bottomAdLogo);
      //加载数据
      WallpaperGridAdapter info = bottomAdInfo;
      loadAd("3", info);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initAd() {

    DebugLogUtil.d("DetailPage", "initAd context = " + context + "  appContext = " +
        context.getApplicationContext() + " pkgName = " + context.getPackageName());
    ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
      @Override
      public void onRun() {
      }
    });
  }

  /**
   * Null-safe, and expects the logo's parent to be a RelativeLayout because of the LayoutParams
   * cast.
   */
  private void setAdLogo(ImageView adLogoIV) {
    if (adLogoIV != null) {
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adLogoIV.getLayoutParams();
      lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
      lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
      adLogoIV.setLayoutParams(lp);
      adLogoIV.setBackgroundResource(R.drawable.ad_logo);
      adLogoIV.setVisibility(View.VISIBLE);
    }
  }

  //浮层广告图片加载完成后，显示浮层广告
  private void layoutFloatAd(Bitmap bitmap) {
    int screenWidth = DeviceUtils.getScreenWidth(context);

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    Logger.d("DetailPage", "layoutFloatAd width = " + width + "  height = " + height);

    if (width <= 0 || height <= 0) {
      return;
    }

    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) floatAdLayout.getLayoutParams();
    lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;

    int layoutHeight = (int) (((float) screenWidth) * height / width);

    lp.height = layoutHeight;
    floatAdLayout.setLayoutParams(lp);

    floatAdLayout.setBackground(new BitmapDrawable(bitmap));

    // The flag is set before showFloatAd, because showFloatAd returns early without it.
    floatAdLoaded = true;

    setAdLogo(floatAdLogo);

    showFloatAd();
  }

  /**
   * Acts only when a click callback is set; clicks on other registered views match neither branch.
   */
  @Override
  public void onClick(View v) {
    DebugLogUtil.d(TAG, "handleEvent");

    if (imgClickedCallback == null) {
      return;
    }

    int imgId = 0;
    String imgType = "";
    String imgUrl = "";
    if (v == bottomAdLayout) {
      // bottomAdInfo is set before message 2 attaches this click listener, so it is non-null here.
      imgId = bottomAdInfo.adId;
      imgUrl = "withoutUrlParam://";
      imgType = "ad";
      imgClickedCallback.openDownloadPage(imgId, imgType, imgUrl);
      WallpaperGridAdapter info = bottomAdInfo;
      info.reportAdClick();
      DebugLogUtil.d(TAG, "mBottomAdLayout report");
    } else if (v == floatAdLayout) {
      imgId = floatAdInfo.adId;
      imgUrl = "withoutUrlParam://";
      imgType = "ad";
      imgClickedCallback.openDownloadPage(imgId, imgType, imgUrl);
      //隐藏浮层广告
      hideFloatAd(true);
      WallpaperGridAdapter info = floatAdInfo;
      info.reportAdClick();
      DebugLogUtil.d(TAG, "mAdLayout report");

    }
  }
}
