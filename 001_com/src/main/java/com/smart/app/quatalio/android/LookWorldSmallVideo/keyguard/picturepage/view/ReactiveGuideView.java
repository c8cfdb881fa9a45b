/*
 * Shows a guide page whose picture and text come from ReactiveUserManager, with buttons to ignore
 * or accept it. Accepting, either directly or through a permission dialog, marks the guide
 * accepted with the manager. The download then starts at once on Wi-Fi, and on other networks the
 * view takes the wait-for-Wi-Fi path. Moving to a guide state swaps the button row for a status
 * row with a progress bar. Both buttons are disabled on tap, and only the dialog's negative and
 * cancel actions enable them again.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.view;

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

import com.pritevik.storylocker.analysis.ilog.StatisticsHelper;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.dialog.PermissionDialog;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.reactive.ReactiveUserManager;
import com.smart.system.keyguard.R;

import callback.WallpaperListener;

public class ReactiveGuideView extends StoryImageView {


    private View buttonLayout;
    private Button cancelButton;
    private Button downloadButton;
    private View stateLayout;
    private TextView dateText;
    private TextView downloadStateText;
    private TextView netStateText;
    private ProgressBar progressBar; //下载滚动条
    private ImageView guideImage; //主题图片
    private TextView userText; //用户字串

    // 逐步推进进度条，直到 arg1 指定的目标进度
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int targetProgress = msg.arg1;
                int currentProgress = progressBar.getProgress();
                // Each message moves the bar up by one and reposts itself 30 ms later, so going
                // from 40 to a target of 43 takes three steps over about 90 ms. A target at or
                // below the current value ends the chain.
                if (targetProgress > currentProgress) {
                    setProgressBarProgress(currentProgress + 1);
                    Message message = handler.obtainMessage(1, targetProgress, 0);
                    handler.sendMessageDelayed(message, 30);
                }
            }
        }
    };

    public ReactiveGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void checkNetworkAndDownload() {
        if (NetWorkUtils.isWifi(mContext)) { //判断是否wifi，是开始下载。
            startDownload(false);
        } else {
            waitForWifi();
        }
    }

    /**
     * Secondary progress runs ahead of the primary: 1.5 times it up to 37.5% of max, then 0.7
     * times it plus 30% of max. With max 100, progress 20 gives 30, progress 37.5 gives 56.25 on
     * both formulas, and 100 gives 100, so the two pieces join without a jump.
     */
    private void setProgressBarProgress(int progress) {
        progressBar.setProgress(progress);
        int max = progressBar.getMax();
        if (progress <= max * 0.375) {
            progressBar.setSecondaryProgress((int) (progress * 1.5));
        } else {
            progressBar.setSecondaryProgress((int) (progress * 0.7 + max * .3));
        }
    }

    private WallpaperListener stateListener = new WallpaperListener() {
    };

    /**
     * Both buttons were disabled by the download tap. The negative and cancel actions enable them
     * again, while the positive action goes on to accept the guide and download.
     */
    private void showPermissionDialog(Context context) {
        PermissionDialog dialog = new PermissionDialog(context);
        dialog.setType(300)
            .setPositiveAction(new Runnable() {
                @Override
                public void run() {
                    onDownloadConfirmed();
                }
            })
            .setNegativeAction(new Runnable() {
                @Override
                public void run() {
                    cancelButton.setClickable(true);
                    downloadButton.setClickable(true);
                }
            })
            .setCancelAction(new Runnable() {
                @Override
                public void run() {
                    cancelButton.setClickable(true);
                    downloadButton.setClickable(true);
                }
            })
            .setSystemWindow(true)
            .show(context);
    }

    /**
     * Moves to DOWNLOADING first, which hides the buttons and shows the status row, then asks the
     * manager to download with userClicked passed on.
     */
    private void startDownload(boolean userClicked) {
        setGuideState(ReactiveUserManager.GUIDE_STATE.DOWNLOADING);
        ReactiveUserManager.getInstance(getContext()).startDownload(userClicked);
    }

    /**
     * The guide is marked accepted before the network check, whichever path the download then
     * takes.
     */
    private void onDownloadConfirmed() {
        ReactiveUserManager.getInstance(getContext()).acceptGuide();
        checkNetworkAndDownload();
    }

    /**
     * Registers stateListener again on every state change, then swaps the button row for the
     * status row.
     */
    private void setGuideState(ReactiveUserManager.GUIDE_STATE state) {
        ReactiveUserManager.getInstance(getContext()).setStateListener(stateListener);
        ReactiveUserManager.getInstance(getContext()).setGuideState(state);
        buttonLayout.setVisibility(GONE);
        stateLayout.setVisibility(VISIBLE);
    }

    private void waitForWifi() {
        Runnable checkWifiConnected = new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtils.isWifi(mContext)) {
                    startDownload(false);
                } else {
                    setGuideState(ReactiveUserManager.GUIDE_STATE.WAITING_WIFI);
                    progressBar.setIndeterminate(true);
                    progressBar.setIndeterminateTintList(getResources().getColorStateList(R.color.keyguard_reactive_text_color));
                    downloadStateText.setText(R.string.reactive_state_waiting);
                    netStateText.setText(R.string.reactive_wlan_auto_download);
                    netStateText.setVisibility(VISIBLE);
                }
            }
        };
        Runnable startDownloadNow = new Runnable() {
            @Override
            public void run() {
                startDownload(true);
            }
        };

        Runnable enableClick = new Runnable() {
            @Override
            public void run() {
                cancelButton.setClickable(true);
                downloadButton.setClickable(true);
            }
        };
        Worker dummy = new Worker() {
        };
        WorkerPool workerPool = new WorkerPool(1);
        workerPool.execute(dummy);
    }

    /**
     * Child views can be looked up only after inflation has finished, so binding happens here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews2();
    }

    public void initViews2() {
        buttonLayout = findViewById(R.id.guide_button_layout);
        stateLayout = findViewById(R.id.guide_state_layout);
        cancelButton = findViewById(R.id.cancel);
        downloadButton = findViewById(R.id.download);
        dateText = findViewById(R.id.wallpaper_guide_date_layout2_text);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled at once so a second tap cannot arrive while the choice
                // is being handled.
                cancelButton.setClickable(false);
                downloadButton.setClickable(false);
                ReactiveUserManager.getInstance(getContext()).ignoreGuide();
                //统计
                StatisticsHelper.guideImageIgnore(getContext());
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setClickable(false);
                downloadButton.setClickable(false);
                // When isPermissionGranted returns true, the dialog is shown and the choice waits
                // for it; otherwise the download is confirmed without asking.
                if (PermissionDialog.isPermissionGranted(getContext())) {
                    showPermissionDialog(getContext());
                } else {
                    onDownloadConfirmed();
                }
                //统计
                StatisticsHelper.guideImageDownload(getContext());
            }
        });
        downloadStateText = findViewById(R.id.download_state_text);
        netStateText = findViewById(R.id.net_state_text);
        progressBar = findViewById(R.id.download_progress_bar);

        guideImage = findViewById(R.id.guide_image);
        userText = findViewById(R.id.guide_user_text);

        Bitmap guideImageCache = ReactiveUserManager.getInstance(getContext()).getGuideBitmap();
        // A recycled bitmap cannot be drawn, so the cached guide image is used only when it is
        // present and not recycled; otherwise the bundled drawable is shown.
        if (guideImageCache != null && !guideImageCache.isRecycled()) {
            guideImage.setImageBitmap(guideImageCache);
        } else {
            guideImage.setImageResource(R.drawable.data_guide_main_page2);
        }

        String guideUserText = ReactiveUserManager.getInstance(getContext()).getGuideText();
        // TextUtils.isEmpty treats null and empty text alike, so either one falls back to the
        // default guide string.
        if (!TextUtils.isEmpty(guideUserText)) {
            userText.setText(guideUserText);
        } else {
            userText.setText(R.string.reactive_guide_text);
        }

    }

}
