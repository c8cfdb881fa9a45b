/*
 * Drives the lock-screen "new wallpaper" entry: it receives download callbacks as a
 * TodayWallpaperListener, reacts to taps on the entry, and keeps the shown text, icon and progress
 * in step with an UpdateState machine. Each download callback is packed into a Message for a
 * main-looper Handler, so state changes and view updates happen on the main thread. A tap either
 * starts the download on Wi-Fi or asks for the wallpaper size on a single worker thread and then
 * shows a mobile-data confirmation dialog. A broadcast receiver is registered while an update is
 * pending or stopped and unregistered on success or dismissal. Its store-complete broadcast
 * refreshes the cached guide icon and words.
 */
package com.pritevik.navi.keyguard.ui.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.dialog.DownloadUnWlanDialog;
import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.navi.keyguard.download.TodayWallpaperListener;
import com.pritevik.navi.keyguard.gnpush.DownloadGuideIconStoreHelper;
import com.pritevik.navi.keyguard.gnpush.DownloadGuideIconStoreHelper.GuideIconData;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.ui.update.UpdateContract.UpdateState;
import com.pritevik.navi.keyguard.ui.update.UpdateContract.UpdateView;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.FileUtils;
import com.smart.system.keyguard.R;

public class WallpaperUpdatePresenter implements TodayWallpaperListener {
    private static final String TAG = "b";
    private GuideIconData wallpaperInfo;
    /**
     * Set when the completion toast could not be shown because the screen was off or the keyguard
     * was hidden; showDeferredToast consumes it.
     */
    private boolean toastPending = false;
    /**
     * Becomes true once the user accepts a mobile-data download in a dialog, so later taps in
     * onSwitchChanged skip the dialog and download at once. It is reset on a successful download,
     * on a fresh prepare with progress 0, and when the user declines off Wi-Fi.
     */
    private boolean useMobileData = false;

    /**
     * What codes for the main-thread handler; each callback or worker result is posted with one of
     * these so that handleMessage picks the matching step.
     */
    private static final int MSG_PREPARE = 1001;
    private static final int MSG_CONFIRM_UPDATE = 1002;
    private static final int MSG_CONFIRM_UPDATE_AND_SWITCHTOON = 1003;
    private static final int MSG_WALLPAPER_DOWNLOAD_PREPARES = 1004;
    private static final int MSG_WALLPAPER_DOWNLOAD_PROGRESS_UPDATE = 1005;
    private static final int MSG_WALLPAPER_DOWNLOAD_COMPLETE = 1006;
    private static final int MSG_WALLPAPER_DOWNLOAD_DISMISS = 1008;
    private static final int MSG_WALLPAPER_SWITCH_ON = 1009;
    private static final int MSG_SHOW_COMPLETE_TOAST = 1010;
    private static final int MSG_STOP_DOWNLOAD = 1011;
    private static final int MSG_STOP_NEW_WALLPAPER = 1012;
    private static final int MSG_WALLPAPER_DOWNLOAD_DISMISS_FORCE = 1013;

    private final UpdateView view;
    private Context context;
    private int progress;
    private int total;
    /**
     * One worker, so wallpaper-size requests run one after another and not in parallel.
     */
    private WorkerPool workerPool = new WorkerPool(1);
    private UpdateState state = UpdateState.NONE;
    /**
     * Snapshot taken in handlePrepare before it changes state; onWallpaperInfoReady uses it to
     * drop guide info when the prepare call left the state unchanged.
     */
    private UpdateState previousState = state;
    private BroadcastReceiver storeCompleteReceiver;

    /**
     * Registers itself with the RequestWallpaper singleton at once, so download callbacks can
     * arrive as soon as construction ends.
     */
    public WallpaperUpdatePresenter(Context context,UpdateView view) {
        this.context = context;
        this.view = view;
        registerRequestListener();
    }

    private Context getContext() {
        return context;
    }

    /**
     * The two preference writes run on a pooled worker, not on the caller's thread; the switch
     * reads in onUpdateClick therefore may not see them yet.
     */
    private void enableWallpaperUpdate() {
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                UserSettingsPreference.setWallpaperUpdateState(getContext(),true);
                MultiProcessPrefs.setWallpaperUpdateOpenedOnce(getContext(), true);
            }
        });
    }

    private void registerRequestListener() {
        RequestWallpaper.getInstance(getContext()).setTodayWallpaperListener(this);
    }

    /**
     * Turns a clicked state back into its base state and shows the matching text. For example,
     * PREPARE_CLICK becomes PREPARE and shows the guide words, or the default new-wallpaper string
     * when the words are empty. For NONE or DOWNLOADING it returns without touching the view.
     */
    private void refreshUpdateView() {
        switch (state) {
            case STOP:
            case STOP_CLICK:
                setState(UpdateState.STOP);
                view.setUpdateText(context.getResources().getString(R.string.update_stop));
                break;
            case WAITING_WIFI:
            case WAITING_WIFI_ClLICK:
                setState(UpdateState.WAITING_WIFI);
                view.setUpdateText(context.getResources().getString(R.string.wait_wifi));
                break;

            case PREPARE_CLICK:
            case PREPARE:
                setState(UpdateState.PREPARE);
                if(wallpaperInfo != null &&!TextUtils.isEmpty(wallpaperInfo.getWords())){
                    view.setUpdateText(wallpaperInfo.getWords());
                } else {
                    view.setUpdateText(context.getResources().getString(R.string.update_new_wallpaper));
                }
                break;
            default:
                return;
        }
        // Icon is null when no guide info has arrived yet; the view gets that null as is.
        final Bitmap icon = wallpaperInfo!=null? wallpaperInfo.getBitmap() : null;
        view.setUpdateIcon(icon);
        view.setWallpaperUpdateShowIfNeed();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DebugLogUtil.d(TAG,"handleMessage,msg:" + msg.what );
            switch (msg.what) {
                case MSG_PREPARE:
                    GuideIconData info = msg.obj instanceof GuideIconData ? (GuideIconData) msg.obj : null;
                    onWallpaperInfoReady(true, info);
                    break;
                case MSG_CONFIRM_UPDATE_AND_SWITCHTOON:
                    // msg.obj holds the boxed Long set in requestWallpaperSize, so this unboxing
                    // cast depends on that sender.
                    long wallpaperSize = (long) msg.obj;
                    alertConfirmUpdateAndSwitchOn(wallpaperSize);
                    break;
                case MSG_CONFIRM_UPDATE:
                    long confirmWallpaperSize = (long) msg.obj;
                    alertConfirmUpdate(confirmWallpaperSize);
                    break;
                case MSG_WALLPAPER_DOWNLOAD_PREPARES:
                    // Boolean boxed by onResultWithCounts; arg1 and arg2 carry progress and total.
                    boolean isPrepares = (boolean) msg.obj;
                    handlePrepare(isPrepares, msg.arg1, msg.arg2);
                    break;
                case MSG_WALLPAPER_DOWNLOAD_PROGRESS_UPDATE:
                    setDownloadingState(msg.arg1, msg.arg2);
                    break;
                case MSG_WALLPAPER_DOWNLOAD_COMPLETE:
                    final boolean result = (boolean) msg.obj;
                    handleComplete(result);
                    break;
                case MSG_WALLPAPER_SWITCH_ON:
                    Bundle bundle = msg.getData();
                    // These keys must match the ones written in onUpdateClick, or getBoolean
                    // returns false.
                    boolean isWallpaperUpdate_On = bundle.getBoolean("key_wallpaper_upadte");
                    boolean isOnlyWlan_On = bundle.getBoolean("key_only_wlan");
                    onWallpaperSwitchOn(isWallpaperUpdate_On, isOnlyWlan_On);
                    break;
                case MSG_WALLPAPER_DOWNLOAD_DISMISS:
                    Bundle bundleSwitch = msg.getData();
                    // Same keys as above; this branch comes from a tap made off Wi-Fi and hands
                    // the switch states to onSwitchChanged.
                    boolean isWallpaperUpdate = bundleSwitch.getBoolean("key_wallpaper_upadte");
                    boolean isOnlyWlan = bundleSwitch.getBoolean("key_only_wlan");
                    onSwitchChanged(isWallpaperUpdate, isOnlyWlan);
                    break;
                case MSG_WALLPAPER_DOWNLOAD_DISMISS_FORCE:
                    handleDismiss();
                    break;
                case MSG_SHOW_COMPLETE_TOAST:
                    showUpdateCompleteToast();
                    break;
                case MSG_STOP_DOWNLOAD:
                    GuideIconData stoppedInfo = msg.obj instanceof GuideIconData ? (GuideIconData) msg.obj : null;
                    onWallpaperInfoReady(false, stoppedInfo);
                    break;
                case MSG_STOP_NEW_WALLPAPER:
                    GuideIconData newWallpaperInfo = msg.obj instanceof GuideIconData ? (GuideIconData) msg.obj : null;
                    updateWallpaperInfo(newWallpaperInfo);
            }
        }
    };


    /**
     * Shows the completion toast only while the screen is on and the keyguard is showing.
     * Otherwise it records the toast as pending for showDeferredToast.
     */
    protected void showUpdateCompleteToast()
    {
        if (KeyguardViewHostManager.getInstance().isScreenOn() && KeyguardViewHostManager.getInstance().isShowing())
        {
            showToast(R.string.update_toast_complete);
        }
        else
        {
            toastPending = true;
        }
    }

    /**
     * Posts a pending completion toast after one second and clears the flag, so each pending toast
     * is shown once. The delayed handler call rechecks the screen and keyguard and may defer the
     * toast again.
     */
    public void showDeferredToast()
    {
        if (toastPending)
        {
            Message msg = handler.obtainMessage(MSG_SHOW_COMPLETE_TOAST);
            handler.sendMessageDelayed(msg,1000);
            toastPending = false;
        }
    }

    protected void unregisterStoreReceiver() {
        if (storeCompleteReceiver != null){
            // Nulling the field lets registerStoreReceiver create and register a new receiver
            // later.
            getContext().unregisterReceiver(storeCompleteReceiver);
            storeCompleteReceiver = null;
        }
    }

    /**
     * Hides the entry, returns to NONE and stops listening for store broadcasts; reached through
     * onFinished.
     */
    protected void handleDismiss() {
        DebugLogUtil.d(TAG, "handleWallpaperDownloadDismiss is called.");
        setState(UpdateState.NONE);
        view.hideUpdate();
        unregisterStoreReceiver();
    }

    protected boolean isNetworkConnected() {
        return NetWorkUtils.isNetworkAvailable(getContext());
    }

    /**
     * The null check makes repeated calls harmless: handlePrepare and a failed handleComplete can
     * both call this while one receiver is already registered.
     */
    protected void registerStoreReceiver() {
        if (storeCompleteReceiver == null){
            storeCompleteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    DebugLogUtil.d(TAG, String.format("ACTION:%s", intent.getAction()));
                    if("com.pritevik.keyguard.ACTION_STORE_COMPLETE".equals(intent.getAction())){
                        // The message is handed to readGuideIconInfo; its MSG_STOP_NEW_WALLPAPER
                        // handling ends in updateWallpaperInfo, which refreshes the icon and
                        // words.
                        Message msg = handler.obtainMessage(MSG_STOP_NEW_WALLPAPER);
                        DownloadGuideIconStoreHelper.readGuideIconInfo(getContext(), msg);
                    }
                }
            };
            IntentFilter filter = new IntentFilter("com.pritevik.keyguard.ACTION_STORE_COMPLETE");
            getContext().registerReceiver(storeCompleteReceiver,filter);
        }
    }

    public void onNetworkDisconnected() {
        // Only the PREPARE state is hidden on loss of network; STOP, WAITING_WIFI and DOWNLOADING
        // keep their entry.
        if (state == UpdateState.PREPARE && !isNetworkConnected()) {
            setState(UpdateState.NONE);
            view.hideUpdate();
        }
    }

    private void setTotal(int total) {
        this.total = total;
    }

    public UpdateState getState() {
        return state;
    }

    /**
     * The user taps the update shown: on Wi-Fi the download starts (turning the update switch on);
     * else the switches decide whether the mobile-data dialogs ask first.
     */
    public void onUpdateClick() {
        // Each tappable state moves to its _CLICK twin so refreshUpdateView can later restore it.
        // Taps in NONE, DOWNLOADING or a _CLICK state are ignored.
        if (state == UpdateState.PREPARE) {
            setState(UpdateState.PREPARE_CLICK);
        } else if (state == UpdateState.STOP) {
            setState(UpdateState.STOP_CLICK);
        } else if (state == UpdateState.WAITING_WIFI) {
            setState(UpdateState.WAITING_WIFI_ClLICK);
        } else {
            return;
        }
        // On Wi-Fi the tap goes straight to onWallpaperSwitchOn. Off Wi-Fi it goes to
        // onSwitchChanged, which may ask about mobile data first.
        Message msg = handler.obtainMessage(NetWorkUtils.isWifi(context) ? MSG_WALLPAPER_SWITCH_ON
                : MSG_WALLPAPER_DOWNLOAD_DISMISS);
        Bundle bundle = new Bundle();
        // Both switch values are read at tap time and travel in the message bundle, so the handler
        // sees the values from the moment of the tap.
        bundle.putBoolean("key_wallpaper_upadte", UserSettingsPreference.getWallpaperUpdateState(context));
        bundle.putBoolean("key_only_wlan", UserSettingsPreference.getOnlyWlanState(context));
        msg.setData(bundle);
        handler.sendMessage(msg);
    }


    /**
     * On Wi-Fi no dialog is needed. The update switch is turned on, with a toast, only when it was
     * off, and the manual download always starts.
     */
    private void onWallpaperSwitchOn(boolean isWallpaperUpdate, boolean isOnlyWlan) {
        DebugLogUtil.d(TAG, String.format("Wallpaper Upadte SwitchOn[%s], OnlyWlan SwitchOn[%s]", isWallpaperUpdate, isOnlyWlan));
        if (!isWallpaperUpdate) {
            enableWallpaperUpdate();
            showToast(R.string.update_switch_opened);
        }
        RequestWallpaper.getInstance(getContext()).startManualDownload();
    }

    /**
     * Decision for a tap off Wi-Fi. Update on and Wi-Fi-only on: the user must confirm through
     * MSG_CONFIRM_UPDATE unless mobile data was already accepted. Update on and Wi-Fi-only off:
     * download at once. Update off: confirm through MSG_CONFIRM_UPDATE_AND_SWITCHTOON, or, if
     * mobile data was accepted, download, switch on and toast.
     */
    private void onSwitchChanged(boolean isWallpaperUpdate, boolean isOnlyWlan) {
        DebugLogUtil.d(TAG, String.format("Wallpaper Upadte SwitchOn[%s], OnlyWlan SwitchOn[%s]", isWallpaperUpdate, isOnlyWlan));
        if (isWallpaperUpdate) {
            if (isOnlyWlan){
                if(!useMobileData){
                    requestWallpaperSize(MSG_CONFIRM_UPDATE);
                } else {
                    RequestWallpaper.getInstance(getContext()).startManualDownload();
                }
            } else {
                RequestWallpaper.getInstance(getContext()).startManualDownload();
            }

        } else {
            if (!useMobileData) {
                requestWallpaperSize(MSG_CONFIRM_UPDATE_AND_SWITCHTOON);
            } else {
                RequestWallpaper.getInstance(getContext()).startManualDownload();
                enableWallpaperUpdate();
                showToast(R.string.update_switch_opened);
            }
        }
    }

    private void setProgress(int current) {
        this.progress = current;
    }

    /**
     * Progress fraction clamped to [0, 1]. For example, 30 of 120 gives 0.25, 150 of 120 gives
     * 1.0, and a negative current gives 0. A max of 0 gives 0 and avoids dividing by zero.
     */
    protected float computeRatio(int current, int max){
        float ratio = 0.0F;
        if(max != 0) {
            ratio = Math.max(Math.min(1.0F, current / (float) max), 0.0F);
        }
        return ratio;
    }

    /**
     * Fetches the download size on the one-thread pool and returns it to the handler under the
     * given what code, which chooses the dialog variant.
     */
    private void requestWallpaperSize(final int msg_what) {
        workerPool.execute(new Worker("request_wallpaper_size") {
            @Override
            protected void runTask() {
                final long wallpaperSize = RequestWallpaper.getInstance(getContext()).getRequestWallpapersSize();
                Message msg = handler.obtainMessage(msg_what);
                msg.obj = wallpaperSize;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The state is checked again because the size arrives later. DOWNLOADING or NONE means the
     * download started or the entry was hidden meanwhile, so no dialog is shown. A screen-off
     * check likewise stops the dialog from popping up unseen.
     */
    private void alertConfirmUpdateAndSwitchOn(final long wallpaperSize) {
        DebugLogUtil.d(TAG, String.format("alertConfirmUpdateAndSwithToOn UpdateState[%s], size[%d]",  state, wallpaperSize));
        if (state == UpdateState.DOWNLOADING || state == UpdateState.NONE) {
            return;
        }
        if(!KeyguardViewHostManager.getInstance().isScreenOn()) {
            DebugLogUtil.d(TAG,"alertConfirmUpdateAndSwithToOn isScreenOn[false]");
            return;
        }
        // A size of -1 shows no dialog and only restores the base state and text after the click.
        if (wallpaperSize == -1) {
            refreshUpdateView();
            return;
        }
        // Positive accepts mobile data and also turns the update switch on. Negative waits for
        // Wi-Fi, unless Wi-Fi has come up while the dialog was open. Cancel only restores the
        // clicked state.
        showDownloadDialog(wallpaperSize,new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "click positive");
                useMobileData = true;
                RequestWallpaper.getInstance(getContext()).startManualDownloadWithCache();
                enableWallpaperUpdate();
                showToast(R.string.update_switch_opened);

            }
        }, new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "click Negative");
                if(NetWorkUtils.isWifi(context)){
                    RequestWallpaper.getInstance(getContext()).startManualDownloadWithCache();
                    enableWallpaperUpdate();
                    showToast(R.string.update_switch_opened);
                } else {
                    useMobileData = false;
                    DebugLogUtil.d(TAG, "click Negative" + state);
                    // WAITING_WIFI is set before the refresh, so refreshUpdateView shows the
                    // wait-for-Wi-Fi text; handlePrepare later keeps this state when more prepare
                    // results arrive.
                    setState(UpdateState.WAITING_WIFI);
                    refreshUpdateView();
                    DebugLogUtil.d(TAG, "click Negative" + state);
                    enableWallpaperUpdate();
                    showToast(R.string.update_switch_opened);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                refreshUpdateView();
            }
        });
    }

    /**
     * Same flow as alertConfirmUpdateAndSwitchOn, except that the positive path leaves the update
     * switch as it is and a different toast is shown.
     */
    private void alertConfirmUpdate(final long wallpaperSize) {
        DebugLogUtil.d(TAG, String.format("alertConfirmUpdate UpdateState[%s], size[%d]",  state, wallpaperSize));
        if (state == UpdateState.DOWNLOADING || state == UpdateState.NONE) {
            return;
        }
        if(!KeyguardViewHostManager.getInstance().isScreenOn()) {
            DebugLogUtil.d(TAG,"alertConfirmUpdate isScreenOn[false]");
            return;
        }
        if (wallpaperSize == -1) {
            refreshUpdateView();
            return;
        }
        showDownloadDialog(wallpaperSize,new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "click positive");
                useMobileData = true;
                RequestWallpaper.getInstance(getContext()).startManualDownloadWithCache();
                showToast(R.string.update_use_mobile_data);

            }
        }, new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "click Negative");
                if(NetWorkUtils.isWifi(context)){
                    RequestWallpaper.getInstance(getContext()).startManualDownloadWithCache();
                    enableWallpaperUpdate();
                    showToast(R.string.update_use_mobile_data);
                } else {
                    useMobileData = false;
                    DebugLogUtil.d(TAG, "click Negative" + state);
                    setState(UpdateState.WAITING_WIFI);
                    refreshUpdateView();
                    DebugLogUtil.d(TAG, "click Negative" + state);
                    showToast(R.string.update_use_mobile_data);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                refreshUpdateView();
            }
        });
    }


    /**
     * Handles a prepare result from the downloader. A result with prepares true is ignored while
     * WAITING_WIFI, so the waiting text stays. Progress 0 means nothing is downloaded yet:
     * PREPARE, or hide when offline. Any other progress means a partial download: STOP. Either way
     * the guide info is read and comes back to onWallpaperInfoReady.
     */
    protected void handlePrepare(boolean prepares, int progress,int total) {
        DebugLogUtil.d(TAG, "handleWallpaperDownloadPrepares is called." + state);
        // For example, a prepare with progress 0 arriving while already in PREPARE leaves state
        // equal to previousState, so onWallpaperInfoReady skips showUpdate when the info comes
        // back.
        previousState = state;
        if (!prepares || state != UpdateState.WAITING_WIFI) {
            if (progress == 0) {
                // The offline path returns before the receiver is registered and before progress
                // and total are stored.
                if (!isNetworkConnected()) {
                    view.hideUpdate();
                    setState(UpdateState.NONE);
                    return;
                }
                // A fresh prepare drops any earlier mobile-data consent, so the next tap off Wi-Fi
                // asks again.
                useMobileData = false;
                setState(UpdateState.PREPARE);
                final Message msg = handler.obtainMessage(MSG_PREPARE);
                DownloadGuideIconStoreHelper.readGuideIconInfo(getContext(), msg);
            } else {
                setState(UpdateState.STOP);
                final Message msg = handler.obtainMessage(MSG_STOP_DOWNLOAD);
                DownloadGuideIconStoreHelper.readGuideIconInfo(getContext(), msg);
            }
            setProgress(progress);
            setTotal(total);
            registerStoreReceiver();
        }
    }

    private void showDownloadDialog(long size, Runnable positive,
                                   Runnable negative, Runnable cancel) {
        final String title = context.getString(
                R.string.update_wallpaper_information);
        String summary;
        // A positive size is shown formatted. A size of 0 or any other non-positive value falls
        // back to the appended placeholder string inside the same dialog text.
        if (size > 0) {
            summary = context.getString(
                    R.string.update_dialog_content, FileUtils.getDataSize(size));
        } else {
            String null_size = context.getString(R.string.update_dialog_content_append);
            summary = context.getString(
                    R.string.update_dialog_content, null_size);
        }
        new DownloadUnWlanDialog(context)
                .setDataSize(size)
                .setTitle(title)
                .setMessage(summary)
                .setNegativeAction(negative)
                .setPositiveAction(positive)
                .setOnCancelAction(cancel)
                .setScene(100)
                .alert(context);
    }

    protected void showToast(int text) {
        KeyguardToast.show(context,text);
    }

    @Override
    public void onResultWithCounts(boolean prepares, int progress, int total) {
        DebugLogUtil.d(TAG, String.format("wallpaper download prepare progress[%d], total[%d], UpdateState[%s]",  progress, total,state));
        final Message msg = handler.obtainMessage(MSG_WALLPAPER_DOWNLOAD_PREPARES);
        msg.arg1 = progress;
        msg.arg2 = total;
        msg.obj = prepares;
        handler.sendMessage(msg);
    }


    /**
     * Each progress update forces DOWNLOADING, which makes alertConfirmUpdate and
     * alertConfirmUpdateAndSwitchOn skip their dialogs and makes onUpdateClick ignore taps.
     */
    protected void setDownloadingState(int current, int max) {
        setState(UpdateState.DOWNLOADING);
        setProgress(current);
        setTotal(max);
        float ratio = computeRatio(current, max);
        view.onUpdateProgress(ratio);
    }


    @Override
    public void onProgress(int current, int max) {
        DebugLogUtil.d(TAG, String.format("wallpaper downloading progress[%d], total[%d], UpdateState[%s]", current, max, state));
        final Message msg = handler.obtainMessage(MSG_WALLPAPER_DOWNLOAD_PROGRESS_UPDATE);
        msg.arg1 = current;
        msg.arg2 = max;
        handler.sendMessage(msg);
    }

    /**
     * On success the entry returns to NONE, the completion toast is shown or deferred, the
     * receiver is dropped and mobile-data consent is reset. On failure the entry shows as STOP and
     * the receiver stays registered so store broadcasts keep its icon and words current.
     */
    protected void handleComplete(boolean isComplete) {
        DebugLogUtil.d(TAG, String.format("UpdateProgress[%d], UpdateTotal[%d]", progress, total));
        view.onUpdateFinished(isComplete);
        if (isComplete){
            setState(UpdateState.NONE);
            showUpdateCompleteToast();
            unregisterStoreReceiver();
            useMobileData = false;
        } else {
            setState(UpdateState.STOP);
            view.setWallpaperUpdateShowIfNeed();
            registerStoreReceiver();
        }
    }

    @Override
    public void  onResult(boolean result) {
        DebugLogUtil.d(TAG,String.format("Wallpaper download complete success[%s], UpdateState[%s]",result,state));
        final Message msg = handler.obtainMessage(MSG_WALLPAPER_DOWNLOAD_COMPLETE);
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void onFinished() {
        DebugLogUtil.d(TAG, "Wallpaper download dimissForce.");
        final Message msg = handler.obtainMessage(MSG_WALLPAPER_DOWNLOAD_DISMISS_FORCE);
        handler.sendMessage(msg);
    }

    protected void setState(UpdateState state) {
        this.state = state;
    }

    /**
     * A null result is ignored. Words replace the text only in PREPARE, since STOP keeps its own
     * text, while the icon is replaced in every state.
     */
    private void updateWallpaperInfo(GuideIconData info){
        if(info == null) {
            return;
        }
        wallpaperInfo = info;
        if (state == UpdateState.PREPARE) {
            view.setUpdateText(info.getWords());
        }
        view.setUpdateIcon(info.getBitmap());
    }

    /**
     * Ignored when the entry was hidden meanwhile or the prepare call left the state unchanged.
     * Guide words are used only for a prepare with non-empty words; a stopped download always
     * shows the stop text. The icon comes from the info, or is null when no info was read.
     */
    protected void onWallpaperInfoReady(boolean isPrepare,GuideIconData info){
        if (state == UpdateState.NONE || state == previousState) {
            return;
        }
        wallpaperInfo = info;
        final Resources r = getContext().getResources();
        final String defaultTips = isPrepare?r.getString(R.string.update_new_wallpaper):r.getString(R.string.update_stop);
        Bitmap icon = null;
        String words = defaultTips;
        if (info != null) {
            icon = info.getBitmap();
            if (isPrepare&& !TextUtils.isEmpty(info.getWords())){
                words = info.getWords();
            }
            DebugLogUtil.d(TAG, String.format("words:%s, icon[w:%d, h:%d]",
                    words, icon.getWidth(), icon.getHeight()));
        }
        view.showUpdate(words,icon);
    }
}
