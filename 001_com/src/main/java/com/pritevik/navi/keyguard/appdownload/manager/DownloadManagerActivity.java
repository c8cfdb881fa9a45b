/*
 * Shows the app download centre as an expandable list with a downloading group, an extra tag group
 * on Android N and later, and a downloaded group. onCreate reads the download map from the
 * DownloadPresenter singleton, attaches the adapter, builds the groups and then registers this
 * activity as a DownloadStateListener. Every state callback goes through refreshDownloadItem,
 * which either redraws one row in place or rebuilds every group with updateAdapterData. onDestroy
 * unregisters the listener and releases the adapter, so the presenter must not call back after
 * that point.
 */
package com.pritevik.navi.keyguard.appdownload.manager;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;
import com.pritevik.navi.keyguard.category.BaseActivity;
import com.smart.system.changecolors.ChameleonColorManager;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;


/**
 * 下载中心
 *
 *
 */
public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener, DownloadStateListener {
    /**
     * Last map read from the presenter, replaced on each rebuild; refreshDownloadItem checks URLs
     * against it to decide whether a row already exists.
     */
    private Map<String, DownloadInfoObject> downloadInfoMap;
    private DownloadGroup downloadingGroup;
    private DownloadGroup downloadedGroup;
    private DownloadGroup downloadTagGroup;
    private DownloadManagerListView downloadListView;
    private DownloadManagerAdapter downloadAdapter;
    /**
     * Reused across rebuilds; its order sets the group indexes that expandGroup relies on.
     */
    private ArrayList<DownloadGroup> groupList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChameleonColorManager.getInstance().onCreate(this);
        // Lets the download centre show over the keyguard.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //设置状态栏字体颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A light status bar with fullscreen layout lets content draw under the transparent
            // bars set just below.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            this.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.lwsv_download_manager_layout);
        View backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        downloadInfoMap = DownloadPresenter.getInstance(getApplicationContext())
                .getDownloadInfos();
        downloadListView = (DownloadManagerListView) findViewById(R.id.download_listview);
        downloadAdapter = new DownloadManagerAdapter(this);
        downloadListView.setAdapter(downloadAdapter);
        //更新adapter数据
        this.updateAdapterData(true);
        // Registered only after the adapter holds data, so early callbacks have rows to update.
        DownloadPresenter.getInstance(getApplicationContext()).addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter singleton from calling back into this destroyed activity.
        DownloadPresenter.getInstance(getApplicationContext()).removeListener(this);
        downloadAdapter.release(getApplicationContext());
        ChameleonColorManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener, so any click closes the screen.
        finish();
    }

    /**
     * A known URL whose state is not 4 is redrawn in place; an unknown URL or state 4 triggers a
     * full rebuild so the item can change group. For example, a new download's first callback
     * rebuilds everything, and later progress calls for that URL only touch its row.
     */
    private void refreshDownloadItem(DownloadInfoObject downloadInfo) {
        String downloadUrl = downloadInfo.getUrl();
        int downloadState = downloadInfo.getDownloadState();
        boolean isDownloadFinish = (downloadState == 4);
        //先判断是否需要更新adapter
        if (downloadInfoMap.containsKey(downloadUrl) && !isDownloadFinish) {
            downloadListView.updateItemByKey(downloadUrl, downloadInfo);
        } else {
            this.updateAdapterData(false);
        }
    }

    private void updateAdapterData(boolean isNeedExpand) {
        DebugLogUtil.d("DownloadManagerActivity", "updateAdapterData  start: " + SystemClock.elapsedRealtime());
        downloadInfoMap = DownloadPresenter.getInstance(getApplicationContext())
                .getDownloadInfos();
        downloadingGroup = new DownloadGroup(getResources().getString(R.string.downloading), false);
        downloadedGroup = new DownloadGroup(getResources().getString(R.string.downloaded), false);

        // Created only on N and later, and added to groupList only under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            downloadTagGroup = new DownloadGroup(getResources().getString(R.string.download_group_data_tag), true);
        }
        if (downloadInfoMap != null) {
            // Iterates a separate copy, so later changes to the presenter's map do not affect this
            // loop.
            Collection<DownloadInfoObject> downloadInfos = new HashMap<>(downloadInfoMap).values();
            for (DownloadInfoObject downloadInfo : downloadInfos) {
                // Items that are not marked for display are left out of every group.
                if (!downloadInfo.isShowUI()) continue;
                int downloadState = downloadInfo.getDownloadState();
                if (ApkState.isTaskDownloadFinish(downloadState)) {
                    downloadedGroup.getItems().add(downloadInfo);
                } else {
                    downloadingGroup.getItems().add(downloadInfo);
                }
            }
        }
        // Emptied first so repeated rebuilds do not pile up groups.
        groupList.clear();
        downloadingGroup.prepareItems();
        downloadedGroup.prepareItems();
        groupList.add(downloadingGroup);

        // Resulting order is downloading at 0, tag at 1 on N and later, then downloaded last.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            groupList.add(downloadTagGroup);
            DebugLogUtil.d("DownloadManagerActivity", "mDownloadDataGroupList add tag.");
        }
        groupList.add(downloadedGroup);

        downloadAdapter.setGroups(groupList);

        if(isNeedExpand){
            int downloadingSize = downloadingGroup.getItems().size();
            int downloadedSize = downloadedGroup.getItems().size();
            // Downloading takes priority; with 0 downloading and 3 downloaded items, the
            // downloaded group opens at index 2 on N and later, or index 1 below N.
            if (downloadingSize > 0) {
                downloadListView.expandGroup(0);
            } else if (downloadedSize > 0) {
                int groupIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 2 : 1;
                downloadListView.expandGroup(groupIndex);
            }
        }
        DebugLogUtil.d("DownloadManagerActivity", "updateAdapterData  end  : " + SystemClock.elapsedRealtime());
    }

    /**
     * Every callback below passes the item on, and refreshDownloadItem reads the state from the
     * object itself.
     */
    @Override
    public void onDownloadWaiting(DownloadInfoObject downloadInfo) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onDownloadPrepare(DownloadInfoObject downloadInfo) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onDownloadStart(DownloadInfoObject downloadInfo) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onProgressChange(DownloadInfoObject downloadInfo, int percent) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onDownloadFinish(DownloadInfoObject downloadInfo) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onInstalling(DownloadInfoObject downloadInfo) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onInstallFinish(DownloadInfoObject downloadInfo) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onInstallFail(DownloadInfoObject downloadInfo) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onWaitingWifi(DownloadInfoObject downloadInfo) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onDownloadFailed(DownloadInfoObject downloadInfo, int errorCode) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onDownloadCancel(DownloadInfoObject downloadInfo) {
        this.refreshDownloadItem(downloadInfo);
    }

    @Override
    public void onDownloadPause(DownloadInfoObject downloadInfo) {
        this.refreshDownloadItem(downloadInfo);
    }
}
