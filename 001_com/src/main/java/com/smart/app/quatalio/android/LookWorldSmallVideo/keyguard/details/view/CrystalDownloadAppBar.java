/*
 * Bottom bar that inflates a layout looked up by name and drives its progress button from an app's
 * download status. bindApp stores the app and passes it to the button. Like refreshStatus, it then
 * starts a new thread that reads the status through WallpaperGridAdapter.getAppStatus away from
 * the view's thread. The result comes back as message 4 to handler, which applies it with
 * progressButton.updateStatus.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;

import download.WallpaperGridAdapter;

public class CrystalDownloadAppBar extends FrameLayout {

    private DetailOpenApp appInfo;

    ProgressButton progressButton;

    public CrystalDownloadAppBar(Context context) {
        this(context, null);
    }

    public CrystalDownloadAppBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalDownloadAppBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        String appBottomLayout = "storyjar_detail_download_crystalball_app_bar";
        // getIdentifier returns 0 when no resource has the name, so this layout and the button id
        // must exist in the app's package.
        int appBottomLayoutId = getResources().getIdentifier(appBottomLayout, "layout", getContext().getPackageName());
        LayoutInflater.from(getContext()).inflate(appBottomLayoutId,this);

        String progressBtnName = "crystalDownloadProgressBtn";
        int progressBtnId = getResources().getIdentifier(progressBtnName, "id", getContext().getPackageName());

        progressButton = (ProgressButton)findViewById(progressBtnId);
    }

    public void reset() {
    }

    // 主线程回调数据
    private Handler handler = new Handler() {
        // The Handler is built on the thread constructing the view, so updates run there; what 4
        // carries the status in arg1, others are ignored.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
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
        startStatusThread();
    }

    public void refreshStatus() {
        startStatusThread();
    }

    private void startStatusThread() {
        new Thread() {
            public void run() {
                // appInfo is read when the thread runs, not when it starts, so a later bindApp may
                // be what gets queried.
                int status = WallpaperGridAdapter.getAppStatus(CrystalDownloadAppBar.this.getContext(), appInfo);
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.arg1 = status;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
