/*
 * Inflates a bar, found by resource name, holding an app icon and a ProgressButton, and fills both
 * from one DetailOpenApp. bindAppInfo gives the app to the button, loads its icon through a lazily
 * created BitmapDisplayManager, and starts a background thread that asks AppRecommendHelper for
 * the app's state. That result returns as a Handler message and is applied to the button on the
 * Handler's thread. refresh reloads the icon and state for the bound app, and release frees the
 * display manager, which the next icon load creates again.
 */
package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.storylocker.appdownload.AutoDisplayImageLayout;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.listimageloader.BitmapDisplayManager;

public class DetailDownloadAppBar extends FrameLayout {
    AutoDisplayImageLayout appIconLayout;
    ProgressButton progressButton;
    BitmapDisplayManager bitmapDisplayManager;
    private DetailOpenApp appInfo;

    public DetailDownloadAppBar(Context context) {
        this(context, null);
    }

    public DetailDownloadAppBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailDownloadAppBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        int resLayoutId = getResources().getIdentifier("storyjar_detail_download_app_bar", "layout", getContext().getPackageName());
        LayoutInflater.from(getContext()).inflate(resLayoutId, this);
        int appIconId = getResources().getIdentifier("appIconIV", "id", getContext().getPackageName());
        int progressBtnId = getResources().getIdentifier("detailDownloadProgressBtn", "id", getContext().getPackageName());
        // The drawable named "icon" serves as the default for both apk and file images.
        int defLoadingImgResId = getContext().getResources().getIdentifier("icon", "drawable", getContext().getPackageName());
        appIconLayout = (AutoDisplayImageLayout) findViewById(appIconId);
        appIconLayout.setDefaultApkImageId(defLoadingImgResId);
        appIconLayout.setDefaultFileImageId(defLoadingImgResId);
        progressButton = (ProgressButton) findViewById(progressBtnId);
    }

    private void loadAppIcon() {
        if (bitmapDisplayManager == null) {
            // Created on first use and again after release; with no app bound, no icon is
            // requested.
            bitmapDisplayManager = new BitmapDisplayManager(mContext);
        }
        if (appInfo != null) {
            bitmapDisplayManager.displayBitmap(appIconLayout, appInfo.getAppIconUrl(), true);
        }
    }

    public void bindAppInfo(DetailOpenApp appInfo) {
        this.appInfo = appInfo;
        progressButton.setAppInfo(appInfo);
        loadAppIcon();
        checkAppStatusAsync();
    }

    /**
     * Bound to the looper of the thread that constructs the view; the what value only has to match
     * the one set in checkAppStatusAsync.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                int apkDownloadingStatus = msg.arg1;
                progressButton.updateApkStatus(apkDownloadingStatus);
            }
        }
    };
    
    private void checkAppStatusAsync() {
        new Thread() {
            public void run() {
                int apkStatus = AppRecommendHelper.getApkStateWhenAppExists(getContext(), appInfo);
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.arg1 = apkStatus;
                handler.sendMessage(msg);
            };
        }.start();
    }

    public void refresh() {
        loadAppIcon();
        checkAppStatusAsync();
    }

    public void release() {
        bitmapDisplayManager.release();
        bitmapDisplayManager = null;
    }
}
