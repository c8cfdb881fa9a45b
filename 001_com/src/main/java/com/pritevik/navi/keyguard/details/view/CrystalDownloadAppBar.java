/*
 * Inflates a bar, found by resource name at construction, that holds a ProgressButton, and shows
 * an app's state on it. bindAppInfo gives the app to the button and then starts a background
 * thread that asks AppRecommendHelper for the state. The result comes back as a message and is
 * applied to the button only inside the Handler, on its thread. refresh repeats the lookup for the
 * bound app.
 */
package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;

public class CrystalDownloadAppBar extends FrameLayout {
    ProgressButton progressButton;
    private DetailOpenApp appInfo;

    public CrystalDownloadAppBar(Context context) {
        this(context, null);
    }

    public CrystalDownloadAppBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalDownloadAppBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        int resLayoutId = getResources().getIdentifier("storyjar_detail_download_crystalball_app_bar", "layout", getContext().getPackageName());
        LayoutInflater.from(getContext()).inflate(resLayoutId, this);
        int progressBtnId = getResources().getIdentifier("crystalDownloadProgressBtn", "id", getContext().getPackageName());
        progressButton = (ProgressButton) findViewById(progressBtnId);
    } 

    public void bindAppInfo(DetailOpenApp appInfo) {
        this.appInfo = appInfo;
        progressButton.setAppInfo(appInfo);
        refreshStatusAsync();
    }

    /**
     * Created along with the view, so it posts to the looper of the thread that constructs it; the
     * what value only has to match the one set in refreshStatusAsync.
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
    
    private void refreshStatusAsync() {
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
        refreshStatusAsync();
    }

    public void release() {

    }
}
