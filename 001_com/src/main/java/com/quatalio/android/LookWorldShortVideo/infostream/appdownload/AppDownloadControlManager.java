/*
 * Keeps one process-wide list of download controllers, each tied to a news item, and hands them to
 * download layouts. buildController first drops controllers in the INSTALLED state. It then
 * unbinds controllers of other news that are bound to the requested layout. Finally it returns the
 * existing controller for the same news id, or creates and stores a new one.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.appdownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatalio.android.LookWorldShortVideo.infostream.download.DownloadLayout;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;

import java.util.ArrayList;
import java.util.List;

public final class AppDownloadControlManager {

    private static final String TAG = "AppDownloadControlManag";

    private Context mContext;

    /**
     * Main-looper handler shared by every controller this manager creates.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private static AppDownloadControlManager appDownloadControlManager;

    /**
     * New entries are added only when no entry has the same news id, so ids stay unique here.
     */
    private List<AppDownloadController> controllerList = new ArrayList<>();

    private AppDownloadControlManager(Context context) {
        this.mContext = context;
    }

    /**
     * Lazily created once; the context from the first call is kept and later contexts are ignored.
     */
    public static AppDownloadControlManager getInstance(Context context) {
        if (appDownloadControlManager == null) {
            synchronized (AppDownloadControlManager.class) {
                if (appDownloadControlManager == null) {
                    appDownloadControlManager = new AppDownloadControlManager(context);
                }
            }
        }
        return appDownloadControlManager;
    }

    public AppDownloadController buildController(InfoStreamNewsBean layoutNews, String packageName, DownloadLayout currentBindLayout) {

        //删除已安装的
        for (int i = controllerList.size() - 1; i >= 0; i--) {
            AppDownloadController appDownloadController = controllerList.get(i);
            if (appDownloadController.getCurrentState() == ApkState.INSTALLED) {
                controllerList.remove(appDownloadController);
            }
        }

        //释放绑定在同一布局上的其他新闻
        for (int i = controllerList.size() - 1; i >= 0; i--) {
            AppDownloadController appDownloadController = controllerList.get(i);
            if (appDownloadController.getInfoStreamNewsBean() != null) {
                if (!appDownloadController.getInfoStreamNewsBean().getId().equals(layoutNews.getId())) {
                    // A controller for different news still bound to this layout is released
                    // before the layout is reused.
                    if (appDownloadController.getDownloadLayout() == currentBindLayout) {
                        appDownloadController.unBindLayout();
                    }
                }
            }
        }

        //判断是否有相同的新闻
        for (int i = controllerList.size() - 1; i >= 0; i--) {
            AppDownloadController appDownloadController = controllerList.get(i);
            if (appDownloadController.getInfoStreamNewsBean() != null) {
                // A reused controller's layout binding is not changed here, e.g. news A bound to
                // L1 then requested with L2 still holds L1.
                if (appDownloadController.getInfoStreamNewsBean().getId().equals(layoutNews.getId())) {
                    return appDownloadController;
                }
            }
        }
        // New controllers start bound to the requesting layout.
        AppDownloadController controller = new AppDownloadController(mContext, layoutNews, packageName, currentBindLayout, mHandler);
        controllerList.add(controller);
        return controller;
    }
}
