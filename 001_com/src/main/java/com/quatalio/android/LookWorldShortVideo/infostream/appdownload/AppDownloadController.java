/*
 * Drives the download button of an app-download feed item through a set of ApkState values such as
 * idle, waiting for Wi-Fi, downloading, paused, installing and installed. A click goes through
 * onClick, which tries a deep link, then launching an installed package, then installing an APK
 * already in the download cache, and finally a network check that may show a confirmation dialog
 * before downloadApk hands the URL to DownloadHelper. DownloadHelper reports back through the
 * DownLoadCallback methods, which post state changes to the supplied Handler, and a successful
 * download leads into installApk. Touch coordinates recorded in onTouch feed the macro-replacement
 * bean used for flag-3 download URLs and for the tracking URLs sent on the WorkerPool.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.appdownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamConstants;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.StoreManager;
import com.quatalio.android.LookWorldShortVideo.infostream.appdownload.callback.DownLoadCallback;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.event.NetworkChangeListener;
import com.quatalio.android.LookWorldShortVideo.infostream.common.event.NetworkChangeManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.request.RequestApi;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils.NetWorkUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.Worker;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.WorkerPool;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.AppOperateUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FileUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.download.DownloadLayout;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamMacroBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.macroreplace.GDTMacroReplaceHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.macroreplace.MacroReplaceBean;
import com.quatalio.android.LookWorldShortVideo.infostream.macroreplace.MacroReplaceHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.ui.DownloadDialog;
import com.quatalio.android.LookWorldShortVideo.ui.KeyguardToast;

import java.io.File;
import java.util.List;

/**
 * APP下载相关管理器
 */
public class AppDownloadController implements DownLoadCallback,
        View.OnClickListener,
        View.OnTouchListener, NetworkChangeListener {

    /**
     * Log tag shared by every DebugLogUtil call in this class.
     */
    private final static String TAG = "AppDownloadController";

    /**
     * Button whose text, icon, background and text color setState rewrites; each setState call
     * replaces it with the layout passed in, and unBindLayout sets it to null, after which
     * setState only records the state.
     */
    private DownloadLayout mDownloadLayout;

    /**
     * Feed item being downloaded; stays null when the constructor returns early, which is why
     * appDownloadStatistics checks it.
     */
    private InfoStreamNewsBean streamNewsBean;

    //下载帮助类
    private DownloadHelper mDownloadHelper;

    /**
     * Context used for resources, toasts, starting activities and requests; it can be replaced
     * through setContext.
     */
    private Context mContext;

    /**
     * Background pool created in the constructor with argument 1; it runs the tracking GET
     * requests, the cached-APK path lookup and the download started from the mobile-network
     * dialog.
     */
    private WorkerPool mWorkerPool;

    /**
     * Current ApkState value; onClick acts only in NONE, PAUSE or INSTALLED, and
     * onNetworkStateChange starts a download only from WAITING_WIFI.
     */
    private int currentState = ApkState.NONE;

    /**
     * Result of the last GDT macro replacement; it starts as a fresh bean, is replaced by
     * getAppDownloadUrl for flag-3 items, and its click id is read by all four monitor methods.
     */
    private InfoStreamMacroBean mInfoStreamMacroBean = new InfoStreamMacroBean();
    /**
     * Handler that UI state changes are posted to; it is assigned before the constructor's early
     * return, so it is set even when nothing else is.
     */
    private final Handler mHandler;
    /**
     * Position id sent with every download statistic.
     */
    private String mPosId;

    /**
     * Down and up points of the last touch: the plain fields come from getX/getY relative to the
     * view, the A fields from getRawX/getRawY on screen; all stay 0 until onTouch sees the
     * matching action.
     */
    private float mDownX;
    private float mDownY;
    private float mUpX;
    private float mUpY;
    private float mDownAX;
    private float mDownAY;
    private float mUpAX;
    private float mUpAY;
    /**
     * View size taken on every touch event; it fills both the size and the request-size slots of
     * the macro bean.
     */
    private int mViewHeight;
    private int mViewWidth;

    /**
     * 广告下载构造函数
     */
    public AppDownloadController(Context context, InfoStreamNewsBean newsBean, String posId, DownloadLayout downloadButton, Handler handler) {
        // Stored first so the field is set even when the item is not a usable app download.
        this.mHandler = handler;

        // Only items with a non-null download URL that are marked as app downloads are wired up;
        // for others no listeners, helper or pool are created.
        if (newsBean.getAppDownloadUrl() == null || !newsBean.isAppDownload()) {
            return;
        }

        mContext = context;
        streamNewsBean = newsBean;
        mPosId = posId;

        mDownloadLayout = downloadButton;
        // A null layout is allowed; the controller then only tracks state.
        if (mDownloadLayout != null) {
            mDownloadLayout.setOnClickListener(this);
            mDownloadLayout.setOnTouchListener(this);
        }

        mDownloadHelper = new DownloadHelper(mContext);
        mDownloadHelper.setDownLoadCallback(this);

        // Registration lets onNetworkStateChange resume a download the user deferred with "wait
        // for Wi-Fi".
        NetworkChangeManager.getInstance().addNetworkChangeListener(this);

        mWorkerPool = new WorkerPool(1);

        String packageName = streamNewsBean.getPackageName();
        // An empty or null package name skips the check; if the package is already installed the
        // button starts in the open state instead of NONE.
        if (packageName != null && !packageName.equals("") &&
                AppOperateUtils.isAppInstalled(mContext, packageName)) {
            // 已安装，显示“打开”
            setState(ApkState.INSTALLED, mDownloadLayout);
        }
    }

    /**
     * 上报下载行为
     */
    private void appDownloadStatistics(int event) {
        // Guards against the early-return case of the constructor, where the item was never
        // stored.
        if (null != streamNewsBean) {
            InfoStreamStatisticsPolicy.downloadAppStatistis(mContext,
                    "1.29.2", mPosId, streamNewsBean.getJjChannelId(), streamNewsBean.getAccessCp(), streamNewsBean.getCpKey(), event, streamNewsBean.getPackageName());
        }
    }

    /**
     * '开始安装’宏替换回调
     */
    private void appInstallStartMonitor(InfoStreamNewsBean newsBean) {
        // Expands the item's install-start URLs with the current touch bean and the click id from
        // the last GDT replacement; each resulting URL is requested with GET on the worker pool,
        // and a failing request is logged without stopping the ones after it.
        final List<String> appInstallStart = MacroReplaceHelper.getMacroReplaceClickIdUrl(getMacroReplaceBean(newsBean), mInfoStreamMacroBean.getData().getClickId(), newsBean.getAppInstallStart());
        if (appInstallStart != null && appInstallStart.size() > 0) {
            mWorkerPool.execute(new Worker() {
                @Override
                protected void runTask() {
                    // URLs are requested one after another in list order inside a single task.
                    for (int i = 0; i < appInstallStart.size(); i++) {
                        DebugLogUtil.d(TAG, "appInstallStartMonitor：" + appInstallStart.get(i) + "\n");
                        try {
                            RequestApi.getInstance(AppDownloadController.this.mContext).requestGet(appInstallStart.get(i), null);
                        } catch (Exception e) {
                            DebugLogUtil.d(TAG, "appInstallStartMonitor: " + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * '安装成功'宏替换回调
     */
    private void appInstallSuccessMonitor(InfoStreamNewsBean newsBean) {
        // Same request pattern for the install-success URLs; it is reached only from the install
        // callback when the return code is 1.
        final List<String> appInstallSuccess = MacroReplaceHelper.getMacroReplaceClickIdUrl(getMacroReplaceBean(newsBean), mInfoStreamMacroBean.getData().getClickId(), newsBean.getAppInstallSuccess());
        if (appInstallSuccess != null && appInstallSuccess.size() > 0) {
            mWorkerPool.execute(new Worker() {
                @Override
                protected void runTask() {
                    for (int i = 0; i < appInstallSuccess.size(); i++) {
                        DebugLogUtil.d(TAG, "appInstallSuccessMonitor：" + appInstallSuccess.get(i) + "\n");
                        try {
                            RequestApi.getInstance(AppDownloadController.this.mContext).requestGet(appInstallSuccess.get(i), null);
                        } catch (Exception e) {
                            DebugLogUtil.d(TAG, "appInstallSuccessMonitor: " + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * '开始下载'宏替换回调
     */
    private void appStartDownloadMonitor(InfoStreamNewsBean newsBean) {
        // Same request pattern for the download-start URLs; downloadApk calls it from the runnable
        // it posts, after the URL has been resolved.
        final List<String> appDownloadStart = MacroReplaceHelper.getMacroReplaceClickIdUrl(getMacroReplaceBean(newsBean), mInfoStreamMacroBean.getData().getClickId(), newsBean.getAppDownloadStart());
        if (appDownloadStart != null && appDownloadStart.size() > 0) {
            mWorkerPool.execute(new Worker() {
                @Override
                protected void runTask() {
                    for (int i = 0; i < appDownloadStart.size(); i++) {
                        DebugLogUtil.d(TAG, "appStartDownloadMonitor：" + appDownloadStart.get(i) + "\n");
                        try {
                            RequestApi.getInstance(AppDownloadController.this.mContext).requestGet(appDownloadStart.get(i), null);
                        } catch (Exception e) {
                            DebugLogUtil.d(TAG, "appStartDownloadMonitor: " + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * '下载成功'宏替换回调
     */
    private void appdownloadSuccessMonitor(InfoStreamNewsBean newsBean) {
        // Same request pattern for the download-success URLs, sent from downloadSuccess after
        // installApk has been started.
        final List<String> appDownloadSuccess = MacroReplaceHelper.getMacroReplaceClickIdUrl(getMacroReplaceBean(newsBean), mInfoStreamMacroBean.getData().getClickId(), newsBean.getAppDownloadSuccess());
        if (appDownloadSuccess != null && appDownloadSuccess.size() > 0) {
            mWorkerPool.execute(new Worker() {
                @Override
                protected void runTask() {
                    for (int i = 0; i < appDownloadSuccess.size(); i++) {
                        DebugLogUtil.d(TAG, "appdownloadSuccessMonitor：" + appDownloadSuccess.get(i) + "\n");
                        try {
                            RequestApi.getInstance(AppDownloadController.this.mContext).requestGet(appDownloadSuccess.get(i), null);
                        } catch (Exception e) {
                            DebugLogUtil.d(TAG, "appdownloadSuccessMonitor: " + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * 检测网络情况
     */
    private void checkNetworkAndShowDownloadDialog(Context ctx) {
        // Decision table: no network shows a toast; Wi-Fi with download hint 1 shows a confirm
        // dialog; Wi-Fi with any other hint downloads at once; a connected non-Wi-Fi network shows
        // the dialog offering direct download or waiting for Wi-Fi.
        boolean netWorkConnected = NetWorkUtils.isNetworkAvailable(mContext);
        boolean wifiConnected = NetWorkUtils.isWifi(mContext);
        if (netWorkConnected) {
            if (wifiConnected) {
                if (streamNewsBean.getCpDownloadHint() == 1) {
                    showDownloadDialogWithWifi(ctx, streamNewsBean);
                } else {
                    downloadApk(streamNewsBean);
                }
            } else {
                showDownloadDialogWithMobileNetwork(ctx, streamNewsBean);
            }
        } else {
            //无网络提示
            String toast = mContext.getResources().getString(R.string.smart_info_no_net);
            KeyguardToast.simpleShow(mContext, toast);
        }
    }

    /**
     * 下载App
     */
    private void downloadApk(final InfoStreamNewsBean newsBean) {
        // The URL is resolved before the runnable is posted because for flag-3 items this also
        // replaces mInfoStreamMacroBean, whose click id appStartDownloadMonitor reads when the
        // runnable runs.
        String downloadUrl = getAppDownloadUrl(newsBean);
        // UI work is posted because downloadApk is also called from a worker task and from the
        // network callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setState(ApkState.DOWNLOADING, mDownloadLayout);
                KeyguardToast.simpleShow(mContext, mContext.getResources().getString(R.string.smart_info_toast_downloading));
                //App下载开始监测
                appStartDownloadMonitor(newsBean);
                appDownloadStatistics(InfoStreamStatisticsPolicy.TYPE_APP_DOWNLOAD_START);
            }
        });

        // The download is started right after posting, without waiting for the UI update; it
        // receives the resolved URL, the item's original URL and the APK MIME type.
        mDownloadHelper.download(downloadUrl, newsBean.getAppDownloadUrl(), "application/vnd.android.package-archive");
    }

    private String getAppDownloadUrl(InfoStreamNewsBean infoStreamNewsBean) {
        String downloadUrl;
        // Flag 3 items have their download URL run through the GDT macro replacement with the
        // current touch data; all other flags use the URL as given.
        if (infoStreamNewsBean.getFlag() == 3) {
            //如果是广点通，宏替换后再下载
            MacroReplaceBean macroReplaceBean = getMacroReplaceBean(infoStreamNewsBean);
            mInfoStreamMacroBean = GDTMacroReplaceHelper.getInfoStreamMacroBean(mContext, infoStreamNewsBean.getAppDownloadUrl(), macroReplaceBean);
            downloadUrl = mInfoStreamMacroBean.getData().getAppDownloadUrl();
        } else {
            downloadUrl = infoStreamNewsBean.getAppDownloadUrl();
        }
        return downloadUrl;
    }

    /**
     * Converts the touch fields to strings with String.valueOf, so a float 12.5f becomes "12.5"
     * and an untouched 0 becomes "0.0", while a width of 300 becomes "300"; the request size is
     * the same view size.
     */
    private MacroReplaceBean getMacroReplaceBean(InfoStreamNewsBean infoStreamNewsBean) {
        MacroReplaceBean macroReplaceBean = new MacroReplaceBean();
        macroReplaceBean.setDnX(String.valueOf(mDownX));
        macroReplaceBean.setDnY(String.valueOf(mDownY));
        macroReplaceBean.setUpX(String.valueOf(mUpX));
        macroReplaceBean.setUpY(String.valueOf(mUpY));
        macroReplaceBean.setDnAX(String.valueOf(mDownAX));
        macroReplaceBean.setDnAY(String.valueOf(mDownAY));
        macroReplaceBean.setUpAX(String.valueOf(mUpAX));
        macroReplaceBean.setUpAY(String.valueOf(mUpAY));
        macroReplaceBean.setWidth(String.valueOf(mViewWidth));
        macroReplaceBean.setHeight(String.valueOf(mViewHeight));
        macroReplaceBean.setRqWidth(String.valueOf(mViewWidth));
        macroReplaceBean.setRqHeight(String.valueOf(mViewHeight));
        return macroReplaceBean;
    }

    /**
     * 安装App
     *
     * @param downloadPath
     */
    private void installApk(final String downloadPath) {
        // Sets INSTALLING and sends install-start tracking before trying a silent install; the
        // callback reports code 1 as success, posting INSTALLED with success tracking and
        // statistics, and any other code posts NONE and deletes the downloaded file.
        DebugLogUtil.d(TAG, "installingApk：downloadPath：" + downloadPath);
        setState(ApkState.INSTALLING, mDownloadLayout);
        //上报安装开始监测
        appInstallStartMonitor(streamNewsBean);
        boolean isSlientInstalling = SilentInstallHelper.installApk(mContext, downloadPath, new SilentInstallHelper.InstallCallback() {
            @Override
            public void onPackageInstalled(String s, int i) {
                DebugLogUtil.d(TAG, "installed：packageName：" + s + " return code:" + i);
                if (i == 1) {
                    //上报安装成功监测
                    appInstallSuccessMonitor(streamNewsBean);
                    appDownloadStatistics(InfoStreamStatisticsPolicy.TYPE_APP_INSTALL_SUCCESS);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setState(ApkState.INSTALLED, mDownloadLayout);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setState(ApkState.NONE, mDownloadLayout);
                        }
                    });
                    //删除下载成功的APP，如果有的话
                    FileUtils.delete(downloadPath);
                }
            }
        });
        // When the silent install does not start, the system installer is opened and the button
        // goes back to NONE at once, so a later click can launch the app through tryToStartApp or
        // reinstall from the cached APK.
        if (!isSlientInstalling) {
            CommonUtils.startPackageInstaller(mContext, downloadPath);
            setState(ApkState.NONE, mDownloadLayout);
        }
    }

    /**
     * [打开应用]
     */
    private void openDeepLink() {
        // Any exception from parsing or starting the activity propagates to onClick, which falls
        // back to launching or installing; the open statistic is sent only when startActivity
        // returned normally.
        String uri = streamNewsBean.getDeepLink();
        DebugLogUtil.d(TAG, "open DeepLink:" + streamNewsBean.getDeepLink());
        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        /**
         * 上报打开动作
         */
        appDownloadStatistics(InfoStreamStatisticsPolicy.TYPE_APP_OPEN);
    }

    /**
     * 移动网络下弹出Dialog
     */
    private void showDownloadDialogWithMobileNetwork(Context ctx, final InfoStreamNewsBean newsBean) {
        // The dialog needs an Activity; if the context cannot be turned into one, nothing is shown
        // and the state stays as it was.
        Activity activity = CommonUtils.transformActivityCtx(ctx);
        if (activity == null) {
            return;
        }
        // Direct download runs downloadApk on the worker pool and shows a downloading toast here
        // as well.
        Runnable positive = new Runnable() {
            @Override
            public void run() {
                //立即下载
                mWorkerPool.execute(new Worker() {
                    @Override
                    protected void runTask() {
                        downloadApk(newsBean);
                    }
                });
                String toast = mContext.getResources().getString(R.string.smart_info_toast_downloading);
                KeyguardToast.simpleShow(mContext, toast);
            }
        };

        // Choosing to wait sets WAITING_WIFI, the only state from which onNetworkStateChange
        // starts the download.
        Runnable negative = new Runnable() {
            @Override
            public void run() {
                //等待wifi
                setState(ApkState.WAITING_WIFI, mDownloadLayout);
            }
        };
        String positiveStr = mContext.getResources().getString(R.string.smart_info_download_dialog_download_direct);
        String negativeStr = mContext.getResources().getString(R.string.smart_info_download_dialog_wait_wifi);
        String positiveMessageStr;
        long appSize = newsBean.getAppSize();
        // An app size of 0 selects the message without a size; otherwise the byte count is shown
        // converted to megabytes.
        if (appSize != 0) {
            positiveMessageStr = mContext.getString(R.string.smart_info_download_dialog_message, AppOperateUtils.convertBytesToMegaBytesStr(appSize));
        } else {
            positiveMessageStr = mContext.getString(R.string.smart_info_download_dialog_message_simple);
        }
        // The dialog shows the app name with ".apk" appended as the file name.
        DownloadDialog downloadDialog = new DownloadDialog(activity, true);
        downloadDialog.setFileName(newsBean.getAppName() + ".apk")
                .setFileDir("/smartInfo/imageCache")
                .setPositiveButton(positiveStr, positive)
                .setNegativeButton(negativeStr, negative)
                .setMessage(positiveMessageStr)
                .alert(activity);
    }

    /**
     * wifi下弹出Dialog
     */
    private void showDownloadDialogWithWifi(Context ctx, final InfoStreamNewsBean newsBean) {
        // Wi-Fi variant with only a download button; its action calls downloadApk directly on the
        // thread that runs the dialog callback.
        Activity activity = CommonUtils.transformActivityCtx(ctx);
        if (activity == null) {
            return;
        }
        Runnable positive = new Runnable() {
            @Override
            public void run() {
                //立即下载
                downloadApk(newsBean);
            }
        };
        String positiveStr = mContext.getResources().getString(R.string.smart_info_download_dialog_download);
        DownloadDialog downloadDialog = new DownloadDialog(activity, true);
        downloadDialog.setFileName(newsBean.getAppName() + ".apk")
                .setFileDir("/smartInfo/imageCache")
                .setPositiveButton(positiveStr, positive)
                .alert(activity);
    }

    /**
     * 点击启动App
     *
     * @param appPackageName
     */
    private boolean startApp(String appPackageName) {
        // Returns whatever AppOperateUtils reports for the launch attempt, which tryToStartApp
        // uses to decide whether to fall back.
        return AppOperateUtils.startApp(mContext, appPackageName);
    }

    /**
     * 如果本地已有下载完成的App，就安装它
     */
    private void tryToInstallApp(final Context activityCtx) {
        // The cache path is built on the worker pool as the download cache directory, a separator
        // and a file name derived from the item's original download URL; the existence check and
        // what follows run on the Handler's thread.
        mWorkerPool.execute(new Worker() {
            @Override
            protected void runTask() {

                final String apkFileUrl = AppDownloadConstant.getDownloadAppCache() + File.separator
                        + StoreManager.constructValidFileNameByUrl(streamNewsBean.getAppDownloadUrl());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A file already on disk goes straight to installApk; otherwise the button
                        // is reset to NONE and the network check may show a dialog, which is why
                        // the clicked view's context is passed along.
                        if (FileUtils.exists(apkFileUrl)) {
                            //如果App包已下载到本地，就安装它
                            setState(ApkState.INSTALLING, mDownloadLayout);
                            installApk(apkFileUrl);
                        } else {
                            setState(ApkState.NONE, mDownloadLayout);
                            //未下载过，点击执行下载流程
                            checkNetworkAndShowDownloadDialog(activityCtx);
                        }
                    }
                });
            }
        });
    }

    /**
     * 如果App已安装，就启动它
     *
     * @return
     */
    private boolean tryToStartApp() {
        // Returns true only when the package is installed and the launch succeeded, in which case
        // the open statistic is sent and the button set to INSTALLED; false lets onClick fall back
        // to the install path.
        String packageName = streamNewsBean.getPackageName();
        if (packageName != null && !packageName.equals("") &&
                AppOperateUtils.isAppInstalled(mContext, packageName)) {
            if (startApp(packageName)) {
                /**
                 * 上报打开动作
                 */
                appDownloadStatistics(InfoStreamStatisticsPolicy.TYPE_APP_OPEN);
                setState(ApkState.INSTALLED, mDownloadLayout);
                return true;
            }
        }
        return false;
    }

    /**
     * 下载失败回调
     */
    @Override
    public void downloadFail() {
        // Resetting to NONE makes the button clickable again, so the next click restarts the flow.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setState(ApkState.NONE, mDownloadLayout);
            }
        });
    }

    /**
     * 下载暂停回调
     */
    @Override
    public void downloadPause() {
        // PAUSE is one of the states onClick accepts, so a click after a pause goes through the
        // same launch, install or download path.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setState(ApkState.PAUSE, mDownloadLayout);
            }
        });
    }

    /**
     * 下载进度更新回调
     */
    @Override
    public void downloadProgressChanged() {
        // One shared runnable is posted for every progress event instead of a new object each
        // time.
        mHandler.post(mDownloadProgressChangeRunnable);
    }

    /**
     * Progress events only reapply the DOWNLOADING appearance.
     */
    Runnable mDownloadProgressChangeRunnable = new Runnable() {
        @Override
        public void run() {
            setState(ApkState.DOWNLOADING, mDownloadLayout);

        }
    };

    /**
     * 下载成功
     *
     * @param downloadPath
     */
    @Override
    public void downloadSuccess(final String downloadPath, boolean autoInstall) {
        // Installation is started on the Handler's thread first, then download-success tracking
        // and the statistic follow in the same runnable.
        DebugLogUtil.d(TAG, "downloadSuccess:downloadPath:" + downloadPath);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                installApk(downloadPath);
                /**
                 * 监测下载成功
                 */
                appdownloadSuccessMonitor(streamNewsBean);
                appDownloadStatistics(InfoStreamStatisticsPolicy.TYPE_APP_DOWNLOAD_SUCCESS);
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Current ApkState value as last set by setState.
     */
    public int getCurrentState() {
        return currentState;
    }

    public DownloadLayout getDownloadLayout() {
        return mDownloadLayout;
    }

    public InfoStreamNewsBean getInfoStreamNewsBean() {
        return streamNewsBean;
    }

    @Override
    public void onClick(View v) {

        // Clicks are ignored in WAITING, WAITING_WIFI, DOWNLOADING and INSTALLING so an ongoing
        // download or install is not started twice.
        DebugLogUtil.d(TAG, "currentState:" + currentState);
        //若非空闲、暂停（继续下载）或完成安装，则不执行任何操作
        if (currentState != ApkState.NONE
                && currentState != ApkState.PAUSE
                && currentState != ApkState.INSTALLED) {
            return;
        }

        //有deeplink，尝试通过deeplink打开App
        if (!"".equals(streamNewsBean.getDeepLink())) {
            try {
                openDeepLink();
            } catch (Exception e) {
                DebugLogUtil.d(TAG, "open DeepLink Fail:" + e.getMessage());
                if (!tryToStartApp()) {
                    // The clicked view's context is used rather than mContext so the download
                    // dialog can find an Activity.
                    tryToInstallApp(v.getContext());
                }
            }
        } else {
            DebugLogUtil.d(TAG, "DeepLink is null");
            if (!tryToStartApp()) {
                tryToInstallApp(v.getContext());
            }
        }
    }

    @Override
    public void onNetworkStateChange(Context context, boolean connected) {
        //处于wifi下 且 在Dialog中点击了“等待wifi”
        if (connected && NetWorkUtils.isWifi(mContext) && currentState ==
                ApkState.WAITING_WIFI) {
            downloadApk(streamNewsBean);
        }
    }

    /**
     * 解绑下载layout
     */
    public void unBindLayout() {
        // Posted state changes that run after this call pass the null layout to setState, which
        // then only records the state.
        mDownloadLayout = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Size is refreshed on every event so the macro bean reflects the view at the time of the
        // touch.
        mViewWidth = v.getWidth();
        mViewHeight = v.getHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = event.getX();
                mDownY = event.getY();
                mDownAX = event.getRawX();
                mDownAY = event.getRawY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                mUpX = event.getX();
                mUpY = event.getY();
                mUpAX = event.getRawX();
                mUpAY = event.getRawY();
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the click listener still fires and
        // onClick runs after the up event.
        return false;
    }

    /**
     * Runs the click logic with the bound layout as the clicked view, whose context is then used
     * for any dialog.
     */
    public void performClick() {
        onClick(mDownloadLayout);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Both the state and the layout are stored; callers in this class pass mDownloadLayout, so the
     * bound layout is kept, and with a null layout the state is recorded and the view is left
     * alone.
     */
    public void setState(int state, DownloadLayout downloadButton) {
        this.currentState = state;
        this.mDownloadLayout = downloadButton;

        if (mDownloadLayout == null) {
            return;
        }

        // INSTALLED hides the left part and uses white text on the launch background, INSTALLING
        // shows the progress bar, and the other listed states show the download icon on the orange
        // download style; a state not listed leaves the view unchanged.
        switch (state) {
            // 空闲，可下载
            case ApkState.NONE: {
                mDownloadLayout.setText(mContext.getString(R.string.smart_info_page_download));
                mDownloadLayout.showDownloadIcon();
                mDownloadLayout.setBackgroundResource(R.drawable.smart_info_app_button_download_ripple_bg);
                mDownloadLayout.setTextColor(InfoStreamConstants.COLORE_ORANGE);
                break;
            }
            // 已安装，可打开
            case ApkState.INSTALLED: {
                mDownloadLayout.setText(mContext.getString(R.string.smart_info_page_download_open));
                mDownloadLayout.hideDownloadLeftPart();
                mDownloadLayout.setBackgroundResource(R.drawable.smart_info_app_button_launch_ripple_bg);
                mDownloadLayout.setTextColor(Color.WHITE);
                break;
            }
            // 暂停
            case ApkState.PAUSE: {
                String pauseStr = mContext.getString(R.string.smart_info_page_download_continue);
                mDownloadLayout.setText(pauseStr);
                mDownloadLayout.showDownloadIcon();
                mDownloadLayout.setBackgroundResource(R.drawable.smart_info_app_button_download_ripple_bg);
                mDownloadLayout.setTextColor(InfoStreamConstants.COLORE_ORANGE);
                break;
            }
            // 等待下载
            case ApkState.WAITING: {
                String text = mContext.getString(R.string.smart_info_page_download_wait);
                mDownloadLayout.setText(text);
                mDownloadLayout.showDownloadIcon();
                mDownloadLayout.setBackgroundResource(R.drawable.smart_info_app_button_download_ripple_bg);
                mDownloadLayout.setTextColor(InfoStreamConstants.COLORE_ORANGE);
                break;
            }
            // 等待wifi
            case ApkState.WAITING_WIFI: {
                String text = mContext.getString(R.string.smart_info_page_download_wait_wifi);
                mDownloadLayout.setText(text);
                mDownloadLayout.showDownloadIcon();
                mDownloadLayout.setBackgroundResource(R.drawable.smart_info_app_button_download_ripple_bg);
                mDownloadLayout.setTextColor(InfoStreamConstants.COLORE_ORANGE);
                break;
            }
            // 下载中
            case ApkState.DOWNLOADING: {
                mDownloadLayout.setText(mContext.getResources().getString(R.string.smart_info_page_downloading), false);
                mDownloadLayout.showDownloadIcon();
                mDownloadLayout.setBackgroundResource(R.drawable.smart_info_app_button_download_ripple_bg);
                mDownloadLayout.setTextColor(InfoStreamConstants.COLORE_ORANGE);
                break;
            }
            // 安装中
            case ApkState.INSTALLING: {
                mDownloadLayout.setText(mContext.getResources().getString(R.string.smart_info_page_installing));
                mDownloadLayout.showProgressBar();
                mDownloadLayout.setBackgroundResource(R.drawable.smart_info_app_button_download_ripple_bg);
                mDownloadLayout.setTextColor(InfoStreamConstants.COLORE_ORANGE);
                break;
            }
        }
    }
}
