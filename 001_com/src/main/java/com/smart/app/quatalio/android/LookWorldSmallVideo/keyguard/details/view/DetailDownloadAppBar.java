/*
 * Bottom bar showing an app's icon and a progress button for its download status, with the layout
 * and views looked up by name at runtime. bindApp stores the app, gives it to the button, loads
 * the icon and starts a thread that reads the status through WallpaperGridAdapter.getAppStatus.
 * That thread posts the status as message 4 to handler, which calls progressButton.updateStatus.
 * refresh repeats the icon load and status query for the stored app, and release frees the icon
 * loader so a later load creates a new one.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pritevik.storylocker.appdownload.AutoDisplayImageLayout;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.listimageloader.BitmapDisplayManager;

import download.WallpaperGridAdapter;

public class DetailDownloadAppBar extends FrameLayout {

    private DetailOpenApp appInfo;

    ProgressButton progressButton;
    AutoDisplayImageLayout appIconView;

    public DetailDownloadAppBar(Context context) {
        this(context, null);
    }

    public DetailDownloadAppBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailDownloadAppBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    BitmapDisplayManager bitmapDisplayManager;

    private void initView() {
        int appBottomLayoutId = getResources().getIdentifier("storyjar_detail_download_app_bar", "layout", getContext().getPackageName());
        LayoutInflater.from(getContext()).inflate(appBottomLayoutId, this);

        int appIconViewId = getResources().getIdentifier("appIconIV", "id", getContext().getPackageName());
        int progressBtnId = getResources().getIdentifier("detailDownloadProgressBtn", "id", getContext().getPackageName());

        // The drawable named icon is the placeholder for both APK and file icons.
        int id = getContext().getResources().getIdentifier("icon", "drawable", getContext().getPackageName());

        appIconView = findViewById(appIconViewId);
        appIconView.setDefaultApkImageId(id);
        appIconView.setDefaultFileImageId(id);
        progressButton = (ProgressButton) findViewById(progressBtnId);
    }

    /**
     * Creates the loader on first use or after release; with no app bound it creates the loader
     * but loads nothing.
     */
    private void loadAppIcon() {
        if (bitmapDisplayManager == null) {
            bitmapDisplayManager = new BitmapDisplayManager(mContext);
        }
        if (appInfo != null) {
            bitmapDisplayManager.displayBitmap(appIconView, appInfo.getAppIconUrl(), true);
        }

    }

    // 主线程回调数据
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Message 4 carries the status in arg1; any other what is ignored.
                case 4:
                    int status = msg.arg1;
                    progressButton.updateStatus(status);
                    break;
                default:
                    break;
            }
        }
    };

    public void bindApp(DetailOpenApp appInfo) {
        this.appInfo = appInfo;
        progressButton.setAppInfo(appInfo);
        loadAppIcon();
        startStatusThread();
    }

    // 刷新下载状态
    public void refresh() {
        loadAppIcon();
        startStatusThread();
    }

    private void startStatusThread() {
        new Thread() {
            public void run() {
                int status = WallpaperGridAdapter.getAppStatus(DetailDownloadAppBar.this.getContext(), appInfo);
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.arg1 = status;
                handler.sendMessage(msg);
            }
        }.start();
    }

    public void release() {
        if (bitmapDisplayManager != null) {
            bitmapDisplayManager.release();
        }
        // Cleared so loadAppIcon builds a new manager instead of reusing the released one.
        bitmapDisplayManager = null;
    }
}
