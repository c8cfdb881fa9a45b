/*
 * Shows the guide page that asks the user to download wallpapers and then tracks that download.
 * The shared ReactiveUserManager holds the guide state. refreshState, run via bindData, rebuilds
 * the buttons, progress bar and texts from that state, and updateGuideState stores a new state
 * while registering downloadListener. The download button may pass through a permission dialog
 * and, off Wi-Fi, a data-use dialog before startDownload asks the manager to download. Listener
 * callbacks are posted to progressHandler on the main looper, which also moves the bar toward each
 * target one step every 30 ms.
 */
package com.pritevik.navi.keyguard.picturepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritevik.navi.keyguard.dialog.DownloadUnWlanDialog;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.navi.keyguard.reactive.ReactiveUserManager;
import com.pritevik.navi.keyguard.reactive.ReactiveUserManager.GUIDE_STATE;
import com.pritevik.navi.keyguard.reactive.WallpaperDownloadListener;
import com.pritevik.storylocker.analysis.ilog.StatisticsHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.FileUtils;
import com.smart.system.keyguard.R;

public class ReactiveGuideView extends StoryImageView {

    private static final String TAG = "ReactiveGuideView";

    private View guideButtonLayout;
    private View guideStateLayout;
    private Button cancelButton;
    private Button downloadButton;
    private TextView downloadStateText;
    private TextView netStateText;
    private ProgressBar downloadProgressBar;
    private ImageView guideImage;
    private TextView guideUserText;

    // advances the progress bar one step at a time towards the target in arg1
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each what==1 message moves the bar up by one and re-sends itself after 30 ms until
            // it reaches arg1. For example, going from 20 to 25 takes five steps, about 150 ms. A
            // target at or below the current value does nothing, so the bar never moves backward
            // here.
            if (msg.what == 1) {
                int progress = msg.arg1;
                int oldProgress = downloadProgressBar.getProgress();
                if (progress > oldProgress) {
                    setProgressBarProgress(oldProgress + 1);
                    progressHandler.sendMessageDelayed(progressHandler.obtainMessage(1, progress, 0), 30);
                }
            }
        }
    };

    /**
     * Receives download updates from ReactiveUserManager once it is registered through
     * setGuideListener. Each callback posts its work to progressHandler, so views are changed only
     * on the main thread, whatever thread calls in.
     */
    private WallpaperDownloadListener downloadListener = new WallpaperDownloadListener() {

        @Override
        public void onDownloadProgress(final int progress, final int total) {
            DebugLogUtil.d(TAG, "onWallpaperDownloading,progress = " + progress + ",total = " + total);
            progressHandler.post(new Runnable() {

                @Override
                public void run() {
                    DebugLogUtil.d(TAG, "onWallpaperDownloading,Runnable = " + progress + ",total = " + total);
                    // Both values are multiplied by ten, giving the stepping animation ten
                    // sub-steps per unit. For example, total 8 gives max 80, and progress 3
                    // targets 30. A total of zero or less keeps the previous max.
                    if (total > 0) {
                        downloadProgressBar.setMax(total * 10);
                    }
                    downloadProgressBar.setIndeterminate(false);
                    downloadStateText.setText(R.string.reactive_state_downloading);
                    netStateText.setVisibility(View.INVISIBLE);
                    progressHandler.obtainMessage(1, progress * 10, 0).sendToTarget();
                    // Stores DOWNLOADING, writing only when it differs, so a later refreshState
                    // redraws this progress layout.
                    GUIDE_STATE state = ReactiveUserManager.getInstance(getContext()).getGuideState();
                    if (state != GUIDE_STATE.DOWNLOADING) {
                        ReactiveUserManager.getInstance(getContext()).setGuideState(GUIDE_STATE.DOWNLOADING);
                    }
                }

            });
        }

        @Override
        public void onDownloadComplete(final boolean success) {
            DebugLogUtil.d(TAG, "onWallpaperDownloadComplete,success = " + success);
            progressHandler.post(new Runnable() {

                @Override
                public void run() {
                    DebugLogUtil.d(TAG, "onWallpaperDownloadCompleteRunnable,success = " + success);
                    // Success fills the bar and stores FINISH. Failure leaves the bar where it is
                    // and stores STOP, which refreshState shows as paused.
                    if (success) {
                        setProgressBarProgress(downloadProgressBar.getMax());
                        downloadStateText.setText(R.string.reactive_state_downloaded);
                        netStateText.setText(R.string.reactive_check_new_wallpaper);
                        netStateText.setVisibility(View.VISIBLE);
                        ReactiveUserManager.getInstance(getContext()).setGuideState(GUIDE_STATE.FINISH);
                    } else {
                        downloadStateText.setText(R.string.reactive_state_paused);
                        netStateText.setText(R.string.reactive_check_network);
                        netStateText.setVisibility(View.VISIBLE);
                        ReactiveUserManager.getInstance(getContext()).setGuideState(GUIDE_STATE.STOP);
                    }
                }

            });
        }

    };

    /**
     * Sets the primary progress and derives a secondary progress that runs ahead of it. The
     * secondary value is 1.5 times the progress up to 37.5% of max, then 0.7 times the progress
     * plus 30% of max. With max 100, progress 20 gives 30, 50 gives 65 and 100 gives 100. Both
     * formulas give 56.25 at 37.5, so the lead shrinks smoothly to zero at max.
     */
    private void setProgressBarProgress(int progress) {
        downloadProgressBar.setProgress(progress);
        int max = downloadProgressBar.getMax();
        if (progress <= max * 0.375) {
            downloadProgressBar.setSecondaryProgress((int) (progress * 1.5));
        } else {
            downloadProgressBar.setSecondaryProgress((int) (progress * 0.7 + max * 0.3));
        }
    }

    /**
     * Re-enables both buttons, which a click disables to block repeated taps, each time the view
     * is attached.
     */
    @Override
    public void onAttachViewToParent() {
        super.onAttachViewToParent();
        cancelButton.setClickable(true);
        downloadButton.setClickable(true);
    }

    /**
     * Sets the manager's guide listener to null on detach, so the listener registered by
     * refreshState or updateGuideState no longer gets this view's callbacks.
     */
    @Override
    public void onDetachViewFromParent() {
        super.onDetachViewFromParent();
        ReactiveUserManager.getInstance(getContext()).setGuideListener((WallpaperDownloadListener) null);
    }

    public ReactiveGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child views can be found only after inflation finishes, so initViews runs here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Turns on the manager's auto update before the network check, which leads either to a
     * download or to the data-use dialog.
     */
    private void updateLoadState() {
        ReactiveUserManager.getInstance(getContext()).enableAutoUpdate();
        checkNetworkAndDownload();
    }

    /**
     * Rebuilds the UI for the stored guide state. DOWNLOADING, STOP and WAITING_WIFI re-register
     * downloadListener so that further progress reaches this view, with max set to total * 10 as
     * in onDownloadProgress. FINISH registers no listener and shows a full bar using max 10. Any
     * other state leaves the layouts as inflated.
     */
    private void refreshState() {
        ReactiveUserManager userManager = ReactiveUserManager.getInstance(getContext());
        GUIDE_STATE state = ReactiveUserManager.getInstance(getContext()).getGuideState();
        DebugLogUtil.d(TAG, "state---" + state);
        switch (state) {
            case DOWNLOADING:
                userManager.setGuideListener(downloadListener);
                guideButtonLayout.setVisibility(View.GONE);
                guideStateLayout.setVisibility(View.VISIBLE);
                int total = userManager.getDownloadTotal();
                downloadProgressBar.setMax(total * 10);
                setProgressBarProgress(userManager.getDownloadProgress());
                downloadProgressBar.setIndeterminate(false);
                downloadStateText.setText(R.string.reactive_state_downloading);
                netStateText.setVisibility(View.INVISIBLE);
                break;
            case STOP:
                userManager.setGuideListener(downloadListener);
                guideButtonLayout.setVisibility(View.GONE);
                guideStateLayout.setVisibility(View.VISIBLE);
                total = userManager.getDownloadTotal();
                downloadProgressBar.setMax(total * 10);
                setProgressBarProgress(userManager.getDownloadProgress() * 10);
                downloadProgressBar.setIndeterminate(false);
                downloadStateText.setText(R.string.reactive_state_paused);
                netStateText.setText(R.string.reactive_check_network);
                netStateText.setVisibility(View.VISIBLE);
                break;
            case FINISH:
                guideButtonLayout.setVisibility(View.GONE);
                guideStateLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setMax(10);
                setProgressBarProgress(10);
                downloadProgressBar.setIndeterminate(false);
                downloadStateText.setText(R.string.reactive_state_downloaded);
                netStateText.setText(R.string.reactive_check_new_wallpaper);
                netStateText.setVisibility(View.VISIBLE);
                break;
            case WAITING_WIFI:
                userManager.setGuideListener(downloadListener);
                guideButtonLayout.setVisibility(View.GONE);
                guideStateLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setIndeterminate(true);
                downloadProgressBar.setIndeterminateTintList(getResources().getColorStateList(
                        R.color.keyguard_reactive_text_color));
                downloadStateText.setText(R.string.reactive_state_waiting);
                netStateText.setText(R.string.reactive_wlan_auto_download);
                netStateText.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Asks the user about downloading off Wi-Fi. The size of pending wallpapers is queried on a
     * separate pool of size 1. The dialog is then built on the main looper through
     * progressHandler. It shows the formatted size when the size is above zero and a fallback
     * string otherwise.
     */
    private void showWlanDownloadDialog() {
        Runnable negativeAction = new Runnable() {
            @Override
            public void run() {
                // On the negative choice, if Wi-Fi is now available the download starts with
                // bMobile false. Otherwise the state becomes WAITING_WIFI and the view shows the
                // waiting spinner and texts.
                if (NetWorkUtils.isWifi(mContext)) {
                    startDownload(false);
                } else {
                    updateGuideState(GUIDE_STATE.WAITING_WIFI);
                    downloadProgressBar.setIndeterminate(true);
                    downloadProgressBar.setIndeterminateTintList(getResources().getColorStateList(
                            R.color.keyguard_reactive_text_color));
                    downloadStateText.setText(R.string.reactive_state_waiting);
                    netStateText.setText(R.string.reactive_wlan_auto_download);
                    netStateText.setVisibility(View.VISIBLE);
                }
            }
        };

        Runnable positiveAction = new Runnable() {
            @Override
            public void run() {
                // The positive choice starts the download with bMobile true.
                startDownload(true);
            }
        };

        Runnable cancelAction = new Runnable() {
            @Override
            public void run() {
                // Cancelling the dialog re-enables the buttons that the download click disabled.
                cancelButton.setClickable(true);
                downloadButton.setClickable(true);
            }
        };

        new WorkerPool(1).execute(new Worker() {
            public void runTask() {
                final long requestSize = RequestWallpaper.getInstance(getContext())
                        .getRequestWallpapersSize();
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title = mContext.getString(R.string.reactive_update_dialog_tip);

                        String content;
                        if (requestSize > 0) {
                            content = mContext.getString(R.string.update_dialog_content,
                                    FileUtils.getDataSize(requestSize));
                        } else {
                            content = mContext.getString(R.string.update_dialog_content,
                                    mContext.getString(R.string.update_dialog_content_append));
                        }

                        new DownloadUnWlanDialog(mContext).setTitle(title).setMessage(content)
                                .setNegativeAction(negativeAction).setPositiveAction(positiveAction)
                                .setOnCancelAction(cancelAction)
                                .setScene(200)
                                .alert(mContext);
                    }
                });
            }
        });
    }

    /**
     * On Wi-Fi the download starts at once; in every other case the data-use dialog is shown
     * first.
     */
    private void checkNetworkAndDownload() {
        if (NetWorkUtils.isWifi(mContext)) {
            startDownload(false);
        } else {
            showWlanDownloadDialog();
        }
    }

    /**
     * Stores the wallpaper in the inherited field and posts refreshState to the view's message
     * queue, so the state is read and drawn after this call returns.
     */
    public void bindData(Wallpaper wallpaper) {
        DebugLogUtil.d(TAG, "bindData---" + wallpaper.getImgUrl());
        super.wallpaper = wallpaper;
        post(new Runnable() {

            @Override
            public void run() {
                refreshState();
            }
        });
    }

    public void initViews() {
        guideButtonLayout = findViewById(R.id.guide_button_layout);
        guideStateLayout = findViewById(R.id.guide_state_layout);
        cancelButton = (Button) findViewById(R.id.cancel);
        downloadButton = (Button) findViewById(R.id.download);

        TextView date2Text = (TextView) findViewById(R.id.wallpaper_guide_date_layout2_text);

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons are disabled so that a second tap cannot repeat the action. They
                // are enabled again on attach, or when a dialog is declined or cancelled.
                cancelButton.setClickable(false);
                downloadButton.setClickable(false);
                // Ignoring the guide reports it as shown and logs the event; the guide state and
                // layouts are not changed here.
                ReactiveUserManager.getInstance(getContext()).reportWallpaperShown();
                StatisticsHelper.guideImageIgnore(getContext());
            }
        });

        downloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelButton.setClickable(false);
                downloadButton.setClickable(false);
                // When isPermissionGranted returns true, the permission dialog runs first and the
                // download waits for its positive action. Otherwise updateLoadState runs at once.
                // The statistic is logged in both cases, before any dialog is answered.
                if (PermissionDialog.isPermissionGranted(getContext())) {
                    showPermissionDialog(getContext());
                } else {
                    updateLoadState();
                }
                StatisticsHelper.guideImageDownload(getContext());
            }
        });

        downloadStateText = (TextView) findViewById(R.id.download_state_text);
        netStateText = (TextView) findViewById(R.id.net_state_text);

        downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);

        guideImage = (ImageView) findViewById(R.id.guide_image);
        guideUserText = (TextView) findViewById(R.id.guide_user_text);
        Bitmap guideBitmap = ReactiveUserManager.getInstance(getContext()).getGuideBitmap();
        // A recycled bitmap cannot be drawn, so it falls back to the bundled drawable, as a
        // missing one does.
        if (guideBitmap != null && !guideBitmap.isRecycled()) {
            guideImage.setImageBitmap(guideBitmap);
        } else {
            guideImage.setImageResource(R.drawable.data_guide_main_page2);
        }
        String guideText = ReactiveUserManager.getInstance(getContext()).getGuideText();
        // A null or empty custom text falls back to the default guide string.
        if (!TextUtils.isEmpty(guideText)) {
            guideUserText.setText(guideText);
        } else {
            guideUserText.setText(R.string.reactive_guide_text);
        }
    }

    /**
     * A positive answer continues with updateLoadState. A negative answer or a cancel only
     * re-enables the buttons, so the user can choose again.
     */
    private void showPermissionDialog(Context context) {
        new PermissionDialog(context).setScene(300)
                .setPositiveAction(new Runnable() {

                    @Override
                    public void run() {
                        updateLoadState();
                    }
                }).setNegativeAction(new Runnable() {

                    @Override
                    public void run() {
                        cancelButton.setClickable(true);
                        downloadButton.setClickable(true);
                    }
                }).setOnCancelAction(new Runnable() {

                    @Override
                    public void run() {
                        cancelButton.setClickable(true);
                        downloadButton.setClickable(true);
                    }
                }).setOnKeyguard(true).alert(context);
    }

    /**
     * The state becomes DOWNLOADING, which registers the listener, before the manager is asked to
     * download, so the earliest progress callbacks already find this view's listener.
     */
    private void startDownload(boolean bMobile) {
        updateGuideState(GUIDE_STATE.DOWNLOADING);
        ReactiveUserManager.getInstance(getContext()).refreshWallpaperDownload(bMobile);
    }

    /**
     * Registers downloadListener, stores the state in the manager and swaps the button layout for
     * the progress layout. Callers set the texts and bar mode themselves.
     */
    private void updateGuideState(GUIDE_STATE state) {
        ReactiveUserManager.getInstance(getContext()).setGuideListener(downloadListener);
        ReactiveUserManager.getInstance(getContext()).setGuideState(state);
        guideButtonLayout.setVisibility(View.GONE);
        guideStateLayout.setVisibility(View.VISIBLE);
    }
}
