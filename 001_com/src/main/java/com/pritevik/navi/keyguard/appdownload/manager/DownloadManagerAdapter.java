/*
 * Drives the download manager screen: an expandable list whose group 0 holds running downloads and
 * whose group at finishedGroupType holds completed ones, with one child row per
 * DownloadInfoObject. Each row is bound according to its download state, and its main button runs
 * a state-specific action through the shared DownloadPresenter singleton: pause, resume, install,
 * open, wait for Wi-Fi or open a file browser. The groups list is the only data source and is
 * replaced through setGroups. Rows are removed either at once on delete or 500 ms later on the
 * main-thread handler after an install or open. release must be called when the screen goes away.
 */
package com.pritevik.navi.keyguard.appdownload.manager;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.appdownload.AutoDisplayImageLayout;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.listimageloader.BitmapDisplayManager;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.FileUtils;
import com.pritevik.navi.keyguard.dialog.DownloadUnWlanDialog;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.view.ListItemView;
import com.smart.system.keyguard.R;

import java.io.File;
import java.util.ArrayList;

import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.appdownload.AppDownloadStarter;
import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.appdownload.DownloadRefreshCallback;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.appdownload.statistics.StatisticsDispatcher;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;

/**
 * 下载界面的适配器
 */

public class DownloadManagerAdapter extends BaseExpandableListAdapter {
    // 已完成分组的下标，7.0以下为1
    private static int finishedGroupType = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 1 : 2;

    private Context context;

    /**
     * Key (download URL) of the one row whose side bar is open, or empty when none; rows are
     * recycled, so getChildView reapplies this on every bind.
     */
    private String expandedKey;

    /**
     * Bound to the main looper, so delayed removals touch groups and call notifyDataSetChanged on
     * the UI thread.
     */
    private Handler handler;

    private LayoutInflater inflater;

    private BitmapDisplayManager bitmapDisplayManager;

    /**
     * Positions are fixed: index 0 is the running group and index finishedGroupType is the
     * finished group; code indexes these directly, so a shorter list throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<DownloadGroup> groups = new ArrayList<>();

    public DownloadManagerAdapter(Context context) {
        handler = new Handler(Looper.getMainLooper());

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        bitmapDisplayManager = new BitmapDisplayManager(this.context);
    }

    /**
     * 上报行为
     *
     * @param actionType 1 安装，2 打开
     * @param downloadInfoObject
     */
    private void reportAction(int actionType, DownloadInfoObject downloadInfoObject) {
        // Reports nothing when the object or its app is missing; actionType 1 calls onStart and 2
        // calls onResume on a reporter chosen by the item's source feature, and any other value
        // reports nothing.
        if (downloadInfoObject == null || downloadInfoObject.getApp() == null) {
            return;
        }
        StatisticsDispatcher reporter = new StatisticsDispatcher();
        reporter.selectStrategy(downloadInfoObject.getSourceFeature());
        switch (actionType) {
            case 1:
                reporter.onStart(context, downloadInfoObject);
                break;
            case 2:
                reporter.onResume(context, downloadInfoObject);
                break;
        }
    }

    /**
     * 跳转至文件管理器
     *
     * @param object
     */
    private void gotoFileManager(DownloadInfoObject object) {
        // The unlock request comes before launching the file browser; the folder is the app cache
        // for file type 1 and the other-files cache for every other type.
        RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(context);
        String fileManagerPath = AppDownloadConstant.getDownloadAppOtherCache();
        if (object.getFileType() == 1) {
            fileManagerPath = AppDownloadConstant.getDownloadAppCache();
        }
        AppOperateUtils.gotoFileManager(context, fileManagerPath);
        // The item leaves the finished list 500 ms later rather than at once.
        removeTaskDelayed(object);
    }

    /**
     * 处理删除按钮的点击事件
     */
    private void handleDelete(DownloadInfoObject object) {
        String url = object.getUrl();
        DownloadPresenter baseCallBack = DownloadPresenter.getInstance(context);
        // Finished items are removed from the presenter, from the finished group and from disk;
        // the list is only redrawn here for that branch, while unfinished ones are just cancelled
        // in the presenter.
        if (ApkState.isTaskDownloadFinish(object.getDownloadState())) {
            baseCallBack.removeDownload(url);
            // 下载完成界面
            DownloadGroup group = groups.get(finishedGroupType);
            group.getItems().remove(object);
            notifyDataSetChanged();

            String savePath = object.getSavePath();
            // The on-disk name is rebuilt from the URL the same way the install path is, so both
            // must keep using constructValidFileNameByUrl.
            String fileName = StoreManager.constructValidFileNameByUrl(url);
            boolean ret = FileUtils.delete(savePath + File.separator + fileName);
            DebugLogUtil.d("DownloadManagerAdapter", "handleDeleteButtonClick result: " + ret);
        } else {
            baseCallBack.cancelDownload(url);
        }
    }

    /**
     * 处理按钮点击时的不同状态
     *
     * @param object
     * @param button
     */
    private void handleButtonClick(final DownloadInfoObject object, Button button) {
        int state = object.getDownloadState();
        DownloadPresenter baseCallBack = DownloadPresenter.getInstance(context);
        String url = object.getUrl();
        // States 1 and 2 both pause; 3 and 6 restart; 4 installs; 7 opens the app; 9 handles
        // waiting for Wi-Fi; 10 opens the file browser; any other state, such as 8, does nothing.
        switch (state) {
            case 1:
                baseCallBack.pauseDownload(url);
                break;
            case 2:
                baseCallBack.pauseDownload(url);
                break;
            case 3:
            case 6:
                // 暂停，重新开始下载
                handleStartDownload(baseCallBack, url, object);
                break;
            case 4:
                // 安装
                handleInstall(object, url);
                break;
            case 7:
                // 打开app
                DetailOpenApp app = object.getApp();
                // Presence is checked first by the stored intent and then by package name; only
                // when both fail is the item treated as uninstalled, a toast shown and the row
                // dropped after the delay.
                boolean flag = AppOperateUtils.existAppForIntent(context, app.getIntent());
                if (!flag) {
                    flag = AppOperateUtils.existAppForPackage(context, app.getPackageName());
                }

                if (!flag) {
                    KeyguardToast.show(context, R.string.app_uninstall_tip);
                    removeTaskDelayed(object);
                    return;
                }

                AppRecommendHelper.startAppByDetail(context, object.getApp());
                // The unlock request is sent only for apps that cannot show over the lock screen.
                if (!app.isAppShowWhenLock()) {
                    RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(context);
                }

                reportAction(2, object);
                removeTaskDelayed(object);
                break;
            case 9:
                // 等待wifi
                handleWaitWifi(baseCallBack, url, object);
                break;
            case 10:
                gotoFileManager(object);
                break;
        }
    }

    /**
     * 处理安装
     *
     * @param object
     * @param url
     */
    private void handleInstall(final DownloadInfoObject object, String url) {
        // Only file type 1 is installed from the app cache; every other type goes to the file
        // browser instead.
        if (object.getFileType() == 1) {
            RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(context);
            StringBuffer filePath = new StringBuffer(AppDownloadConstant.getDownloadAppCache())
                    .append(File.separator).append(StoreManager.constructValidFileNameByUrl(url));
            AppOperateUtils.startInstallApp(context, filePath.toString());
            reportAction(1, object);

            // Unless the install is silent, the row moves to state 10, whose button shows open
            // text and, when tapped, goes to the file browser rather than installing again.
            if (!object.getApp().isSilentInstall()) {
                object.setDownloadState(10);
                notifyDataSetChanged();
            }
        } else {
            gotoFileManager(object);
        }
    }

    /**
     * 等待wifi状态
     *
     * @param baseCallBack
     * @param url
     * @param object
     */
    private void handleWaitWifi(DownloadPresenter baseCallBack, String url, DownloadInfoObject object) {
        // With the setting at 1 the item is left waiting and only a toast is shown; any other
        // setting offers the network choice dialog.
        int networkType = MultiProcessPrefs.getDownloadSettingKey(context);
        if (networkType == 1) {
            KeyguardToast.show(context, R.string.use_data_download_setting_tip);
        } else {
            showNetSelectDialog(context, object, null);
        }
    }

    /**
     * 开始下载的状态
     *
     * @param baseCallBack
     * @param url
     * @param object
     */
    private void handleStartDownload(DownloadPresenter baseCallBack, String url, DownloadInfoObject object) {
        boolean isWifi = NetWorkUtils.isWifi(context);
        // On Wi-Fi the network requirement is set to 1 and the download is started without asking;
        // otherwise startDownloadWithNetCheck decides by network availability and the stored
        // setting.
        if (isWifi) {
            // WIFI状态下，直接设置为wifi下载
            object.setNetRequire(1);
            baseCallBack.startDownload(url, object);
            baseCallBack.restartAllTasks();
        } else {
            startDownloadWithNetCheck(context, object, null);
        }
    }

    /**
     * 延迟自动删除app，避免显示已安装的app，却显示一直在等待
     *
     * @param object
     */
    private void removeTaskDelayed(final DownloadInfoObject object) {
        // Runs 500 ms later on the main thread and removes the object from the presenter and from
        // the finished group; if the object is no longer in that group, the list removal does
        // nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadPresenter baseCallBack = DownloadPresenter.getInstance(context);
                baseCallBack.removeDownload(object.getUrl());
                DownloadGroup group = groups.get(finishedGroupType);
                group.getItems().remove(object);
                notifyDataSetChanged();
            }
        }, 500L);
    }

    /**
     * 7.0及以上的手机隐藏最后一个子项的分隔线，其余情况显示
     *
     * @param showDivider 为true且7.0及以上时隐藏分隔线
     * @param view        显示/隐藏的view
     */
    private void setDividerVisibility(boolean showDivider, View view) {
        // The parameter is the row's isLastChild flag, so on Android N and above the last child
        // hides its divider and every other row shows one.
        if (showDivider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示选择下载网络的弹窗
     */
    private void showNetSelectDialog(final Context context, final DownloadInfoObject object, final DownloadRefreshCallback callback) {
        // The dialog shows one of two fixed relative save folders, chosen by file type 1 versus
        // any other type.
        String savePath = object.getFileType() != 1 ? "amigo/ScreenLock/download_app_other" : "amigo/ScreenLock/download_app";
        Runnable wifiAction = new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d("DownloadManagerAdapter", "showDownloadNetSelectDialog  select wifi");
                //选择需要wifi后，直接将下载状态改为等待网络
                object.setDownloadState(9);
                object.setNetRequire(1);

                DownloadPresenter downloadTaskManager = DownloadPresenter.getInstance(context);
                downloadTaskManager.startDownload(object.getUrl(), object);

                // The presenter is fetched again with the adapter's own context, separate from the
                // context passed in.
                DownloadPresenter baseCallBack = DownloadPresenter.getInstance(DownloadManagerAdapter.this.context);
                baseCallBack.restartAllTasks();

                // The callback is optional; calls made from this adapter pass null.
                if (callback != null) {
                    callback.refresh();
                }
            }
        };
        Runnable dataAction = new Runnable() {

            @Override
            public void run() {
                DebugLogUtil.d("DownloadManagerAdapter", "showDownloadNetSelectDialog  select data");
                // Choosing mobile data sets requirement 2 and leaves the state unchanged, then
                // starts and restarts tasks exactly like the Wi-Fi action.
                object.setNetRequire(2);
                DownloadPresenter downloadTaskManager = DownloadPresenter.getInstance(context);
                downloadTaskManager.startDownload(object.getUrl(), object);

                DownloadPresenter baseCallBack = DownloadPresenter.getInstance(DownloadManagerAdapter.this.context);
                baseCallBack.restartAllTasks();

                if (callback != null) {
                    callback.refresh();
                }
            }
        };
        String fileName = StoreManager.constructValidFileNameByUrl(object.getUrl());
        DownloadUnWlanDialog dialog = new DownloadUnWlanDialog(context);
        // The negative button is wired to Wi-Fi and the positive button to mobile data.
        dialog.setFrom(fileName).setPath(savePath).setNegativeAction(wifiAction).setPositiveAction(dataAction).setScene(408).alert(this.context);
    }

    private void bindChild(ChildViewHolder childViewHolder, DownloadInfoObject downloadInfoObject, int groupPosition) {
        // The running group at 0 and the finished group get different bindings; any other group
        // position leaves the row's content as it was.
        if (groupPosition == 0) {
            bindDownloadingItem(childViewHolder, downloadInfoObject);
        } else if (groupPosition == finishedGroupType) {
            bindFinishedItem(childViewHolder, downloadInfoObject);
        }
    }

    private void updateDownloadButton(final DownloadInfoObject object, final ChildViewHolder holder) {
        Button button = holder.btnDownload;
        Button deleteBtn = holder.deleteBtn;
        TextView stateViewTxt = holder.stateView;
        // Re-enabled on every bind because rows are recycled and state 8 disables it.
        deleteBtn.setEnabled(true);
        int fileType = object.getFileType();
        holder.icon.setDefaultImageType(fileType);
        // Only file type 1 supplies an icon URL; other types pass an empty URL so the layout falls
        // back to the default image for that type.
        String iconUrl = "";
        if (fileType == 1) {
            iconUrl = object.getApp().getAppIconUrl();
        }
        bitmapDisplayManager.displayBitmap(holder.icon, iconUrl, true);

        int state = object.getDownloadState();

        DebugLogUtil.d("DownloadManagerAdapter", "updateDownloadButton : " + state);
        //设置按钮的文本的和提示语
        switch (state) {
            // The status text is set only for states 1, 2, 3, 6 and 9; finished rows hide that
            // text view.
            case 1:
                button.setText(context.getString(R.string.wait_text));
                stateViewTxt.setText(context.getText(R.string.state_wait));
                break;
            case 2:
                button.setText(context.getString(R.string.pause_text));
                stateViewTxt.setText(context.getText(R.string.state_downloading));
                break;
            case 3:
            case 6:
                //状态是下载暂停或者下载失败，则显示继续下载
                button.setText(context.getString(R.string.continue_download_text));
                // States 3 and 6 share the continue button but differ in status text: 6 shows the
                // failure message and 3 the paused message.
                stateViewTxt.setText(context.getText(state == 6 ? R.string.app_download_fail : R.string.state_pause));
                break;
            case 4:
                // File type 1 shows install text and other types show open text, which matches
                // handleInstall sending non-type-1 files to the file browser.
                if (fileType == 1) {
                    button.setText(context.getString(R.string.install_text));
                } else {
                    button.setText(context.getString(R.string.open_text));
                }
                break;
            case 7:
                button.setText(context.getString(R.string.open_text));
                break;
            case 8:
                button.setText(context.getString(R.string.installing_text));
                // Deleting is blocked only while the row shows the installing text.
                deleteBtn.setEnabled(false);
                break;
            case 9:
                button.setText(context.getString(R.string.wait_wifi_text));
                stateViewTxt.setText(context.getText(R.string.state_wait));
                break;
            case 10:
                button.setText(context.getString(R.string.open_text));
                break;
        }
    }

    /**
     * 绑定完成的子项
     *
     * @param childViewHolder
     * @param downloadInfoObject
     */
    private void bindFinishedItem(final ChildViewHolder childViewHolder, final DownloadInfoObject downloadInfoObject) {
        // Finished rows hide the progress bar and status text and show only the total size.
        childViewHolder.progressBar.setVisibility(View.GONE);
        long size = downloadInfoObject.getFileTotalSize();
        String title = downloadInfoObject.getName();
        String dataSize = FileUtils.getDataSize(size);
        String sizeTxt = context.getString(R.string.download_file_size, dataSize);

        childViewHolder.nameView.setText(title);
        childViewHolder.sizeView.setText(sizeTxt);
        childViewHolder.stateView.setVisibility(View.GONE);

        // Click listeners are attached on every bind so they capture the object now shown in this
        // recycled row.
        updateDownloadButton(downloadInfoObject, childViewHolder);

        childViewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(downloadInfoObject, childViewHolder.btnDownload);
            }
        });

        childViewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDelete(downloadInfoObject);
            }
        });
    }

    /**
     * Collapsing any row clears the key, even if another row's key was stored.
     */
    private void setExpandedKey(boolean isExpanded, String key) {
        if (isExpanded) {
            expandedKey = key;
        } else {
            expandedKey = "";
        }
    }

    private void updateProgress(ChildViewHolder childViewHolder, DownloadInfoObject downloadInfoObject) {
        childViewHolder.progressBar.setVisibility(View.VISIBLE);

        long filetotal = downloadInfoObject.getFileTotalSize();
        int fileleng = downloadInfoObject.getDownloadProgress();
        String leng_filetotal = FileUtils.getDataSize(downloadInfoObject.getDownloadSize());
        String progressTip;

        // With a known total, the bar is determinate and set to the object's progress value, and
        // the text shows downloaded and total sizes.
        if (filetotal > 0) {
            String total = FileUtils.getDataSize(filetotal);
            progressTip = context.getResources().getString(R.string.download_progress_tip, leng_filetotal, total);
            childViewHolder.progressBar.setIndeterminate(false);
            childViewHolder.progressBar.setProgress(fileleng);
        } else {
            // With an unknown total, the text shows only the downloaded size, and the bar spins
            // only while the state is 2; otherwise it is reset to 0.
            progressTip = context.getResources().getString(R.string.download_unkown_progress_tip, leng_filetotal);

            int downloadState = downloadInfoObject.getDownloadState();
            if (downloadState == 2) {
                childViewHolder.progressBar.setIndeterminate(true);
            } else {
                childViewHolder.progressBar.setIndeterminate(false);
                childViewHolder.progressBar.setProgress(0);
            }
        }
        childViewHolder.sizeView.setText(progressTip);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is its position within the group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        //设置下载的Item
        final DownloadInfoObject downloadInfoObject = groups
                .get(groupPosition).getItems().get(childPosition);
        ChildViewHolder childViewHolder;
        // A new row is inflated only when there is nothing to recycle; its holder is stored in the
        // view tag so later binds skip the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lwsv_download_child_item, null);

            childViewHolder = new ChildViewHolder();
            childViewHolder.icon = convertView.findViewById(R.id.download_icon_layout);
            childViewHolder.btnDownload = (Button) convertView.findViewById(R.id.btn_download);
            childViewHolder.nameView = (TextView) convertView.findViewById(R.id.download_file_name_view);
            childViewHolder.sizeView = (TextView) convertView.findViewById(R.id.download_file_size_view);
            childViewHolder.stateView = (TextView) convertView.findViewById(R.id.download_file_state_view);
            childViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_progress_bar);
            childViewHolder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
            childViewHolder.dividerView = convertView.findViewById(R.id.download_item_divider_view);

            //设置子类的Holder
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // 设置Item是否展开
        final ListItemView listItemView = (ListItemView) convertView;
        // The layout's root must be a ListItemView, or the cast above fails; the URL becomes the
        // row key used both by expandedKey and by updateItemByKey.
        listItemView.setKey(downloadInfoObject.getUrl());
        // Rows are restored to open or closed from expandedKey because the recycled view may still
        // show the state of a different item.
        if (!TextUtils.isEmpty(expandedKey) && expandedKey.equals(listItemView.getKey())) {
            listItemView.expandRightBar(false);
        } else {
            listItemView.collapseRightBar(false);
        }

        setDividerVisibility(isLastChild, childViewHolder.dividerView);
        bindChild(childViewHolder, downloadInfoObject, groupPosition);
        // The listener is set after binding and writes back to expandedKey whenever the user opens
        // or closes this row.
        listItemView.setExpandChangeListener(new ListItemView.ExpandChangeListener() {
            @Override
            public void onExpandChanged(boolean isExpanded) {
                setExpandedKey(isExpanded, listItemView.getKey());
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition).getTitle();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Groups flagged as tag use view type 1 with their own layout; all others use type 0.
        if (groups.get(groupPosition).isTag()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        // Two view types must be declared so the list recycles header views only between groups of
        // the same type.
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // For type 0, title and child count are refreshed on every call; for type 1, the tag
        // layout is inflated once and reused unchanged.
        int groupType = getGroupType(groupPosition);

        switch (groupType) {
            case 0:
                GroupViewHolder groupViewHolder = null;
                if (convertView == null) {
                    groupViewHolder = new GroupViewHolder();
                    convertView = inflater.inflate(R.layout.lwsv_download_group_item, null);
                    groupViewHolder.titleView = (TextView) convertView.findViewById(R.id.group_title_view);
                    groupViewHolder.iconView = (ImageView) convertView.findViewById(R.id.group_icon);
                    groupViewHolder.sizeView = (TextView) convertView.findViewById(R.id.group_size_view);
                    groupViewHolder.dividerView = convertView.findViewById(R.id.group_divider_view);
                    convertView.setTag(groupViewHolder);
                } else {
                    groupViewHolder = (GroupViewHolder) convertView.getTag();
                }

                groupViewHolder.titleView.setText(getGroup(groupPosition) + "");

                // An expanded header uses the open color and icon; on Android N and above its
                // divider shows only when the group has children, so an empty open group shows no
                // line.
                if (isExpanded) {
                    groupViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.download_group_open_color));
                    groupViewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.download_group_open_color));
                    groupViewHolder.iconView.setBackgroundResource(R.drawable.ic_expander_open);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        int count = getChildrenCount(groupPosition);
                        if (count == 0) {
                            groupViewHolder.dividerView.setVisibility(View.INVISIBLE);
                        } else {
                            groupViewHolder.dividerView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    groupViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.download_group_close_color));
                    groupViewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.download_group_close_color));
                    groupViewHolder.iconView.setBackgroundResource(R.drawable.ic_expander_close);
                    // Collapsed headers always hide the divider, whatever the Android version.
                    groupViewHolder.dividerView.setVisibility(View.INVISIBLE);
                }

                // The count shown is the live size of the group's item list.
                groupViewHolder.sizeView.setText(getChildrenCount(groupPosition) + "");
                break;
            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.lwsv_download_group_item_tag, null);
                    // Setting any click listener, even null, makes the view clickable, so taps on
                    // the tag row are consumed by the row itself.
                    convertView.setOnClickListener(null);
                }
                break;
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Frees the bitmap loader and closes any open network dialog for the given context; call it
     * when the screen that owns this adapter is torn down.
     */
    public void release(Context context) {
        bitmapDisplayManager.release();
        DownloadUnWlanDialog.dismissDownloadUnWlanDialog(context);
    }

    public void setGroups(ArrayList<DownloadGroup> groups) {
        // The list is stored as given, so later changes made by the caller also change what the
        // adapter shows.
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Rebinds one visible row in place without redrawing the whole list; the binder is chosen by
     * the object's state, not by its group position.
     */
    protected void updateItem(final View view, final DownloadInfoObject downloadInfoObject) {
        ChildViewHolder childViewHolder = (ChildViewHolder) view.getTag();
        if (ApkState.isTaskDownloadFinish(downloadInfoObject.getDownloadState())) {
            bindFinishedItem(childViewHolder, downloadInfoObject);
        } else {
            bindDownloadingItem(childViewHolder, downloadInfoObject);
        }
    }

    /**
     * 绑定下载中的子项
     *
     * @param childViewHolder
     * @param downloadInfoObject
     */
    protected void bindDownloadingItem(final ChildViewHolder childViewHolder, final DownloadInfoObject downloadInfoObject) {

        String downloadTitle = downloadInfoObject.getName();
        // Progress is drawn first, and the button and listeners are then refreshed for the current
        // state.
        updateProgress(childViewHolder, downloadInfoObject);
        childViewHolder.nameView.setText(downloadTitle);
        // Shows the status text that finished rows hide, since the same recycled view may have
        // been a finished row before.
        childViewHolder.stateView.setVisibility(View.VISIBLE);

        // 更新按钮
        updateDownloadButton(downloadInfoObject, childViewHolder);
        childViewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(downloadInfoObject, childViewHolder.btnDownload);
            }
        });

        childViewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleDelete(downloadInfoObject);
            }
        });
    }

    /**
     * 启动下载,如果是非wifi情况,需根据用户的设置,进行弹窗提示用户选择,或者默认使用移动网络下载
     *
     * @param context
     * @param downloadInfoObject
     * @param callback
     */
    public void startDownloadWithNetCheck(Context context, DownloadInfoObject downloadInfoObject, DownloadRefreshCallback callback) {
        // Without any network, a tip is shown and nothing is queued.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            AppDownloadStarter helper = new AppDownloadStarter();
            helper.showTip(context, null, R.string.network_not_available_tip);
            return;
        }

        // Setting 1 queues the item to wait for Wi-Fi, setting 2 starts it on mobile data and
        // restarts all tasks, and setting 0 asks the user; other values do nothing.
        int netType = MultiProcessPrefs.getDownloadSettingKey(context);
        switch (netType) {
            case 1:
                // State 9 with requirement 1 leaves the item waiting, and no restart of other
                // tasks is triggered in this branch.
                downloadInfoObject.setDownloadState(9);
                downloadInfoObject.setNetRequire(1);
                DownloadPresenter downloadTaskManager = DownloadPresenter
                        .getInstance(context);
                downloadTaskManager.startDownload(downloadInfoObject.getUrl(), downloadInfoObject);
                break;
            case 2:
                downloadInfoObject.setNetRequire(2);
                DownloadPresenter downloadTaskManager1 = DownloadPresenter
                        .getInstance(context);
                downloadTaskManager1.startDownload(downloadInfoObject.getUrl(), downloadInfoObject);

                // Restarting all tasks goes through the adapter's own context, not the one passed
                // in.
                DownloadPresenter baseCallBack = DownloadPresenter.getInstance(this.context);
                baseCallBack.restartAllTasks();
                break;
            // The callback reaches the dialog actions and is refreshed after either choice.
            case 0:
                showNetSelectDialog(context, downloadInfoObject, callback);
        }

    }

    /**
     * 子项的ViewHolder
     */
    public static class ChildViewHolder {
        private Button btnDownload;
        private TextView nameView, sizeView, stateView;
        private ProgressBar progressBar;
        private Button deleteBtn;
        private View dividerView;
        private AutoDisplayImageLayout icon;
    }

    /**
     * 分组的ViewHolder
     */
    public static class GroupViewHolder {
        private TextView titleView, sizeView;
        private ImageView iconView;
        private View dividerView;
    }
}
