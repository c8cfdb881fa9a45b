/*
 * Shows the detail screen for one installed app, named by the "pkg" and "isSysApp" intent extras.
 * onCreate starts MyAsyncTask, which loads the AppInfo in the background and publishes it to fill
 * the header and enable the buttons. For non-system apps, when the config allows it, the task then
 * fetches similar-app recommendations, which bindData lays out in a single grid row. Button clicks
 * become intents for the loaded package, or disable the package directly. One receiver closes the
 * screen when this app is removed and reports installs of downloaded recommendations; another
 * finishes it on a custom broadcast. The task and both receivers are released in onDestroy.
 */
package com.obtatec.filemanager.apk;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoTextView;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.FileExplorerActivity;
import com.obtatec.filemanager.FileManagerActivity;
import com.obtatec.filemanager.FinishSelfReceiver;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.db.DownloadDao;
import com.obtatec.filemanager.apk.net.HotImageCache;
import com.obtatec.filemanager.apk.net.NetworkClient;
import com.obtatec.filemanager.apk.net.NetworkDataAPI;
import com.obtatec.filemanager.apk.net.vo.HotListResponseEntity;
import com.obtatec.filemanager.apk.net.vo.NetAppEntity;
import com.obtatec.filemanager.apk.util.AppManagementUtil;
import com.obtatec.filemanager.apk.util.DownloadHelper;
import com.obtatec.filemanager.apk.util.NetUtil;
import com.obtatec.filemanager.apk.vo.AppInfo;
import com.obtatec.filemanager.config.ConfigManager;
import com.obtatec.filemanager.utils.Statistics;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppDetailsActivity extends FileManagerActivity implements View.OnClickListener {
    private static final String TAG = "FileManager_AppDetailsActivity";
    private ImageView mIcon;
    private AmigoTextView mPackageName;
    private AmigoTextView mVersionCode;
    private AmigoTextView mInstallDate;
    private AmigoTextView mTvSimilar;//同类应用标题
    private AmigoButton mBtnUpdate;
    private AmigoButton mBtnSdDir;
    private AmigoButton mBtnUninstall;
    private AmigoButton mBtnOpen;
    private AmigoButton mBtnDetails;
    private AmigoButton mBtnPermission;
    private AmigoButton mBtnFreeze;
    private View mLineView;

    private AmigoActionBar mActionBar;
    private AppInfo mAppInfo;
    private ViewStub mViewStub;//提示加载信息
    private GridLayout mSimilarLayout;
    /**
     * Comes from the intent; true suppresses the recommendation fetch and the similar section.
     */
    private boolean isSysApp = false;
    /**
     * Null until bindData stores the fetched list. Click tags index into it, and the package
     * receiver checks it for null before use.
     */
    private ArrayList<NetAppEntity> mRecommendApp;
    private PackageManager mPackageManager;
    /**
     * Used only by reportInstalledData, to send install reports off the main thread.
     */
    private Executor executors = Executors.newFixedThreadPool(5);
    private FinishSelfReceiver mFinishReceiver;
    private ImageLoader mImageLoader;

    private MyAsyncTask mAsyncTask;

    // 卸载或安装应用
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry data of the form "package:<name>"; without it there is
            // nothing to match.
            String data = intent.getDataString();
            if (TextUtils.isEmpty(data)) {
                return;
            }
            String action = intent.getAction();
            Log.d(TAG, "onReceive:"+action);
            // e.g. "package:com.example.app" becomes "com.example.app".
            String pkgName = data.replace("package:", "");
            // Only the removal of the app shown here closes the screen; removals of other packages
            // are ignored.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (mAppInfo != null && mAppInfo.getPkgName().equals(pkgName)) {
                    finish();
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                // Until recommendations are loaded, there is nothing to match an install against.
                if (mRecommendApp == null) {
                    return;
                }
                DownloadDao downloadDao = DownloadDao.getInstance(AmigoFileManagerApp.getInstance());
                // Reports only the first recommended entry whose package matches and whose
                // download had finished. The status is read again, as the download may have run
                // on the details screen opened from here.
                for (NetAppEntity entity : mRecommendApp) {
                    int[] bytesAndStatus = DownloadHelper.getInstance().getBytesAndStatus(
                            downloadDao.queryDownloadIdByUrl(entity.getApkUrl()));
                    // status 8: download finished successfully
                    if (entity.getPackageName().equals(pkgName) && bytesAndStatus[2] == 8) {
                        reportInstalledData(entity);
                        return;
                    }
                }

            }
        }
    };

    /**
     * The row tag is the list index set in bindData. The current download bytes and status are
     * copied into the entity before it is passed as "NetAppDetailApp", so the next screen starts
     * with that progress.
     */
    private View.OnClickListener mRecommendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Statistics.onEvent(AppDetailsActivity.this, "同类应用点击");
            // The tag holds an Integer set by view.setTag(i), which is unboxed here.
            int position = (int) view.getTag();
            NetAppEntity entity = mRecommendApp.get(position);
            int id = DownloadDao.getInstance(AmigoFileManagerApp.getInstance()).queryDownloadIdByUrl(entity.getApkUrl());
            int[] bytesAndStatus = DownloadHelper.getInstance().getBytesAndStatus(id);
            entity.setBytesAndStatus(bytesAndStatus);
            Intent intent = new Intent(AppDetailsActivity.this, NetAppDetailsActivity.class);
            intent.putExtra("NetAppDetailApp", entity);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_details_activity);

        String packageName = getIntent().getStringExtra("pkg");
        isSysApp = getIntent().getBooleanExtra("isSysApp", false);
        Log.d(TAG, "onCreate-isSysApp: " + isSysApp + " pkg:" + packageName);
        // The observer and the ImageLoader are created before the task starts, because
        // onProgressUpdate calls getAppSize and bindData uses the loader. initView must also run
        // first, since onPreExecute inflates mViewStub.
        mObserver = new PkgSizeObserver();
        mPackageManager = getPackageManager();
        mImageLoader = new ImageLoader(NetworkClient.getRequestQueue(getApplicationContext()), HotImageCache.getInstance());
        initActionBar(packageName);
        initView();
        mAsyncTask = new MyAsyncTask();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
        // the default serial executor.
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageName);
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so bindData cannot touch the views of a
        // destroyed screen.
        if (!mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(true);
        }
        // Both receivers are registered in registerReceiver, which onCreate always calls.
        unregisterReceiver(mFinishReceiver);
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.onEvent(this, "LocalApp_detail");
    }

    /**
     * getPackageSizeInfo is hidden, so it is called by reflection. The sizes arrive later in
     * PkgSizeObserver; on failure, the stack trace is printed and the sizes stay as they were.
     */
    private void getAppSize() {
        try {
            PackageManager pm = getPackageManager();
            Method mGetPackageSizeInfo = PackageManager.class.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            mGetPackageSizeInfo.invoke(pm, mAppInfo.getPkgName(), mObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PkgSizeObserver mObserver;

    /**
     * This Binder callback only stores the cache, code and data sizes in mAppInfo; it updates no
     * view.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            if (mAppInfo != null) {
                mAppInfo.setCacheSize(pStats.cacheSize);
                mAppInfo.setCodeSize(pStats.codeSize);
                mAppInfo.setDataSize(pStats.dataSize);
            }
        }
    }

    /**
     * The title shows the package name until onProgressUpdate replaces it with the app label.
     */
    private void initActionBar(String packageName) {
        mActionBar = getAmigoActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(packageName);
    }

    private void initView() {
        mIcon = (ImageView) findViewById(R.id.icon);
        mPackageName = (AmigoTextView) findViewById(R.id.pkg);
        mVersionCode = (AmigoTextView) findViewById(R.id.version);
        mInstallDate = (AmigoTextView) findViewById(R.id.date);
        mBtnOpen = (AmigoButton) findViewById(R.id.open);
        mBtnUpdate = (AmigoButton) findViewById(R.id.update);
        mBtnSdDir = (AmigoButton) findViewById(R.id.dir);
        mBtnDetails = (AmigoButton) findViewById(R.id.details);
        mBtnPermission = (AmigoButton) findViewById(R.id.permission);
        mBtnFreeze = (AmigoButton) findViewById(R.id.freeze);
        mBtnUninstall = (AmigoButton) findViewById(R.id.uninstall);
        mViewStub = (ViewStub) findViewById(R.id.viewstub);
        mSimilarLayout = (GridLayout) findViewById(R.id.similar);
        mLineView = findViewById(R.id.line_similar);
        mTvSimilar = (AmigoTextView)findViewById(R.id.tv_similar);

        // The similar-apps section stays hidden until bindData has at least one entry.
        mLineView.setVisibility(View.GONE);
        mTvSimilar.setVisibility(View.GONE);
        mSimilarLayout.setVisibility(View.GONE);

        mBtnUpdate.setOnClickListener(this);
        mBtnSdDir.setOnClickListener(this);
        mBtnDetails.setOnClickListener(this);
        mBtnPermission.setOnClickListener(this);
        mBtnFreeze.setOnClickListener(this);
        mBtnUninstall.setOnClickListener(this);
        mBtnOpen.setOnClickListener(this);

        // The buttons stay disabled until onProgressUpdate has loaded the app info.
        setButtonEnabled(false);
    }

    @Override
    public void onClick(View view) {
        // The buttons are enabled once the app info is loaded.
        if (mAppInfo == null) {
            return;
        }
        String pkg = mAppInfo.getPkgName();
        // This "package:" URI is used by the uninstall and details intents.
        Uri uri = Uri.parse("package:" + pkg);
        Intent intent = null;
        int id = view.getId();
        if (id == R.id.open) {
            // This is null when the app has no launcher entry.
            intent = mPackageManager.getLaunchIntentForPackage(pkg);
        } else if (id == R.id.uninstall) {
            intent = new Intent(Intent.ACTION_DELETE, uri);
        } else if (id == R.id.details) {
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        } else if (id == R.id.permission) {
            intent = new Intent("android.intent.action.MANAGE_APP_PERMISSIONS")
                    .putExtra(Intent.EXTRA_PACKAGE_NAME, pkg);
        } else if (id == R.id.update) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        } else if (id == R.id.dir) {
            // the app's folder on the storage, in the file manager's folder page
            intent = new Intent(this, FileExplorerActivity.class).putExtra("setPath",
                    new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg).getPath());
        } else if (id == R.id.freeze) {
            // the file manager, as the device's system app, may disable the app itself
            mPackageManager.setApplicationEnabledSetting(pkg, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        }
        // The intent is null for freeze, for an id not listed above, or when there is no launch
        // intent.
        if (intent == null) {
            return;
        }
        // The catch keeps the screen alive when no activity handles the intent, for example when
        // no market app is installed.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "onClick, no activity for " + intent, e);
        }
    }

    /**
     * Takes the package name, publishes the loaded AppInfo as progress, and returns the
     * recommendations, or null.
     */
    class MyAsyncTask extends AsyncTask<String, AppInfo, HotListResponseEntity> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the UI-thread callback.
         */
        private boolean isShowSimilar = false;

        /**
         * Returns null when offline; otherwise it returns whatever the API gives for the package
         * name.
         */
        private HotListResponseEntity getSimilarApp(String... params) {
            if (NetUtil.isNetworkAvailable(AppDetailsActivity.this.getApplicationContext())) {
              return NetworkDataAPI.getSimilarRecommend(AppDetailsActivity.this.getApplicationContext(), params[0]);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            // A ViewStub can be inflated only once; each activity creates one task, so this runs
            // once.
            mViewStub.inflate();
        }

        @Override
        protected HotListResponseEntity doInBackground(String... params) {
            Log.d(TAG, "doInBackground");
            AppInfo appInfo = AppManagementUtil.getAppInfo(params[0]);
            // Publishing before the network call lets the header appear without waiting for the
            // recommendations.
            publishProgress(appInfo);
            isShowSimilar = ConfigManager.getInstance().isShow("application", "recommendApp");
            HotListResponseEntity entity = null;
            // System apps, or a config that turns recommendations off, give null without any
            // network request.
            if (isSysApp || !isShowSimilar) {
                return entity ;
            } else {
               entity = getSimilarApp(params);
            }
            return entity;
        }

        @Override
        protected void onPostExecute(HotListResponseEntity entity) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(entity);
            if (isShowSimilar) {
                bindData(entity);
            }
        }

        @Override
        protected void onProgressUpdate(AppInfo... values) {
            Log.d(TAG, "onProgressUpdate");
            AppInfo appInfo = values[0];
            // Once inflated, a ViewStub passes visibility on to the inflated view, so this hides
            // the loading view whether or not the info loaded.
            mViewStub.setVisibility(View.GONE);
            // With no info, the buttons stay disabled and the title keeps the package name.
            if (null == appInfo) {
                Log.e(TAG, "onProgressUpdate error.");
                return;
            }

            mAppInfo = appInfo;
            // The size query can start only now that mAppInfo is set.
            getAppSize();
            mActionBar.setTitle(mAppInfo.getLabel());
            mIcon.setImageDrawable(mAppInfo.getIcon());
            mPackageName.setText(getString(R.string.app_details_pkg, mAppInfo.getPkgName()));
            mVersionCode.setText(getString(R.string.app_details_version, mAppInfo.getVersionName()));
            mInstallDate.setText(getString(R.string.app_details_date, AppManagementUtil.formatDate(mAppInfo.getFirstInstallTime())));

            setButtonEnabled(true);
            // This overrides setButtonEnabled(true) for Open, which stays enabled only when the
            // app can be launched.
            if (null == mPackageManager.getLaunchIntentForPackage(mAppInfo.getPkgName())) {
                mBtnOpen.setEnabled(false);
            } else {
                mBtnOpen.setEnabled(true);
            }
        }

    }

    private void setButtonEnabled(boolean isEnabled) {
        mBtnUpdate.setEnabled(isEnabled);
        mBtnSdDir.setEnabled(isEnabled);
        mBtnDetails.setEnabled(isEnabled);
        mBtnPermission.setEnabled(isEnabled);
        mBtnFreeze.setEnabled(isEnabled);
        mBtnUninstall.setEnabled(isEnabled);
        mBtnOpen.setEnabled(isEnabled);
    }

    private void registerReceiver() {
        // Package broadcasts carry a package: URI, so the filter must declare that scheme to
        // match; the added and replaced actions share the same filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        registerReceiver(mReceiver, filter);
        mFinishReceiver = new FinishSelfReceiver(this);
        // Any sender of this custom action closes the screen through FinishSelfReceiver.
        IntentFilter finishFilter = new IntentFilter("com.obtatec.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, finishFilter);
    }

    // 填充同类应用
    private void bindData(HotListResponseEntity data) {
        // Null when offline, for a system app, or when the API returns nothing.
        if (data == null) {
            return;
        }

        if (!isSysApp) {
            mRecommendApp = data.getList();
            if (null == mRecommendApp || mRecommendApp.isEmpty()) {
                return;
            }

            mLineView.setVisibility(View.VISIBLE);
            mTvSimilar.setVisibility(View.VISIBLE);
            mSimilarLayout.setVisibility(View.VISIBLE);
            Log.d(TAG, "bindData.mRecommendApp.size():" +mRecommendApp.size());
            LayoutInflater inflater = getLayoutInflater();

            // Places all entries in one row, one column each, and gives each cell an equal share
            // of the screen width; e.g. 1080 px and 4 apps give 270 px per cell.
            mSimilarLayout.setColumnCount(mRecommendApp.size());
            int width = getResources().getDisplayMetrics().widthPixels / mRecommendApp.size();
            for (int i = 0; i < mRecommendApp.size(); i++) {
                NetAppEntity entity = mRecommendApp.get(i);
                // No parent is passed, because the layout params are supplied to addView below.
                View view = inflater.inflate(R.layout.app_details_down_item, null, false);
                NetworkImageView iconView = (NetworkImageView) view.findViewById(R.id.icon);
                AmigoTextView labelView = (AmigoTextView) view.findViewById(R.id.label);
                iconView.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
                iconView.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
                // The placeholder icon is shown while the image loads and when loading fails.
                iconView.setImageUrl(entity.getIconUrl(), mImageLoader);
                labelView.setText(entity.getName());
                // The click listener reads this index to find the entry in mRecommendApp.
                view.setTag(i);
                view.setOnClickListener(mRecommendClickListener);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = width;
                mSimilarLayout.addView(view, layoutParams);
            }
        }
    }

    /**
     * Sends the entity id with a false flag on the executor, keeping the network call off the main
     * thread.
     */
    private void reportInstalledData(final NetAppEntity entity) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                NetworkDataAPI.reportDataToYiYongHui(getApplicationContext(), entity.getId(), false);
            }
        });
    }
}
