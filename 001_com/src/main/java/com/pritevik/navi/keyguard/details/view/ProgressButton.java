package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

/**
 * Download button of the detail page's app bars. It follows the download of its app (matched by
 * URL) through DownloadPresenter and shows the state as the app's own texts. States:
 * 1 waiting, 2 downloading, 3 paused, 4 downloaded, 5 cancelled, 6 failed, 7 installed,
 * 8 installing, 9 waiting for wifi; anything else is idle.
 */
public class ProgressButton extends Button implements DownloadStateListener {
    /** Progress type 2 fills the button background with the progress; other types show text only. */
    private int showProgressType;
    private DetailOpenApp appInfo;
    private int state;
    private int progress;
    private final Paint progressPaint = new Paint();

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(0x553F7FFF);
    }

    public void setShowProgressType(int type) {
        showProgressType = type;
        invalidate();
    }

    public void setAppInfo(DetailOpenApp appInfo) {
        this.appInfo = appInfo;
        updateApkStatus(state);
    }

    public void updateApkStatus(int apkState) {
        state = apkState;
        if (apkState != 2 && apkState != 3) {
            progress = 0;
        }
        setText(textFor(apkState));
        invalidate();
    }

    private String textFor(int apkState) {
        if (appInfo == null) {
            return "";
        }
        String text;
        switch (apkState) {
            case 1:
            case 2:
                text = appInfo.getDownloadingText();
                break;
            case 3:
                text = appInfo.getPauseText();
                break;
            case 4:
                text = appInfo.getInstallText();
                break;
            case 7:
                text = appInfo.getOpenText();
                break;
            case 8:
                text = appInfo.getInstallingText();
                break;
            case 9:
                text = appInfo.getWaitWlanText();
                break;
            default:
                text = appInfo.getDownLoadText();
                break;
        }
        return text == null ? "" : text;
    }

    private boolean isMine(DownloadInfoObject info) {
        return info != null && appInfo != null && !TextUtils.isEmpty(appInfo.getUrl())
                && appInfo.getUrl().equals(info.getUrl());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showProgressType == 2 && progress > 0 && (state == 2 || state == 3)) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onDownloadStart(DownloadInfoObject downloadInfo) {
        if (isMine(downloadInfo)) updateApkStatus(2);
    }

    @Override
    public void onDownloadFinish(DownloadInfoObject downloadInfo) {
        if (isMine(downloadInfo)) updateApkStatus(4);
    }

    @Override
    public void onDownloadFailed(DownloadInfoObject downloadInfo, int errorCode) {
        if (isMine(downloadInfo)) updateApkStatus(6);
    }

    @Override
    public void onDownloadCancel(DownloadInfoObject downloadInfo) {
        if (isMine(downloadInfo)) updateApkStatus(5);
    }

    @Override
    public void onProgressChange(DownloadInfoObject downloadInfo, int iPercent) {
        if (isMine(downloadInfo)) {
            progress = iPercent;
            updateApkStatus(2);
        }
    }

    @Override
    public void onInstalling(DownloadInfoObject downloadInfo) {
        if (isMine(downloadInfo)) updateApkStatus(8);
    }

    @Override
    public void onInstallFinish(DownloadInfoObject downloadInfo) {
        if (isMine(downloadInfo)) updateApkStatus(7);
    }

    @Override
    public void onInstallFail(DownloadInfoObject downloadInfo) {
        if (isMine(downloadInfo)) updateApkStatus(4);
    }

    @Override
    public void onDownloadPrepare(DownloadInfoObject downloadInfo) {
        if (isMine(downloadInfo)) updateApkStatus(1);
    }

    @Override
    public void onDownloadWaiting(DownloadInfoObject downloadInfo) {
        if (isMine(downloadInfo)) updateApkStatus(1);
    }

    @Override
    public void onWaitingWifi(DownloadInfoObject downloadInfo) {
        if (isMine(downloadInfo)) updateApkStatus(9);
    }

    @Override
    public void onDownloadPause(DownloadInfoObject downloadInfo) {
        if (isMine(downloadInfo)) updateApkStatus(3);
    }
}
