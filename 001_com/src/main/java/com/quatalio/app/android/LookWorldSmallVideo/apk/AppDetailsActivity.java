/*
 * Shows details for one installed package named by the "pkg" extra and, for non-system apps when
 * configuration allows, a row of similar recommended apps fetched from the network. onCreate binds
 * the views, then starts MyAsyncTask, which loads the AppInfo in the background and publishes it
 * so the header fills in before the slower recommendation request finishes; onPostExecute then
 * builds the recommendation grid. A package broadcast receiver closes the screen when the shown
 * app is removed, and reports an install when a recommended app that finished downloading gets
 * installed. Both receivers registered in onCreate are unregistered in onDestroy.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoTextView;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatalio.app.android.LookWorldSmallVideo.apk.db.DownloadDao;
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.HotImageCache;
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.NetworkClient;
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.NetworkDataAPI;
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.vo.HotListResponseEntity;
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.vo.NetAppEntity;
import com.quatalio.app.android.LookWorldSmallVideo.apk.util.AppManagementUtil;
import com.quatalio.app.android.LookWorldSmallVideo.apk.util.DownloadHelper;
import com.quatalio.app.android.LookWorldSmallVideo.apk.util.NetUtil;
import com.quatalio.app.android.LookWorldSmallVideo.apk.vo.AppInfo;
import com.quatalio.app.android.LookWorldSmallVideo.config.ConfigManager;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileManagerActivity;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FinishSelfReceiver;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$drawable;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;
import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Describe:已安装应用详情页
 *
 */
public class AppDetailsActivity extends FileManagerActivity implements View.OnClickListener {
    private static final String TAG = "FileManager_AppDetailsActivity";
    /**
     * Read from the "isSysApp" extra, defaulting to false; when true no recommendations are
     * fetched or shown.
     */
    private boolean isSysApp = false;
    private ImageView mIcon;
    private AmigoTextView mPackageName;
    private AmigoTextView mVersionCode;
    private AmigoTextView mInstallDate;
    private AmigoButton mBtnOpen;
    private AmigoButton mBtnUpdate;
    private AmigoButton mBtnSdDir;
    private AmigoButton mBtnDetails;
    private AmigoButton mBtnPermission;
    private AmigoButton mBtnFreeze;
    private AmigoButton mBtnUninstall;
    /**
     * Null until onProgressUpdate delivers the loaded info; the size observer and package-removal
     * check both test for null.
     */
    private AppInfo mAppInfo;
    private PackageManager mPackageManager;
    private MyAsyncTask mAsyncTask;
    private PkgSizeObserver mObserver;
    private GridLayout mSimilarLayout;
    private View mLineView;
    private AmigoTextView mTvSimilar;
    private AmigoActionBar mActionBar;
    private ViewStub mViewStub;
    private ImageLoader mImageLoader;
    /**
     * Five worker threads that run the install reports, keeping network calls off the UI thread.
     */
    private Executor executors = Executors.newFixedThreadPool(5);

    /**
     * Set by bindData and read by the tile click listener by position and by the package receiver.
     */
    private ArrayList<NetAppEntity> mRecommendApp;

    private FinishSelfReceiver mFinishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.app_details_activity);

        // The package name doubles as the initial action bar title until the app label is loaded.
        String pkg = getIntent().getStringExtra("pkg");
        isSysApp = getIntent().getBooleanExtra("isSysApp", false);
        Log.d(TAG, "onCreate-isSysApp: " + isSysApp + " pkg:" + pkg);
        mObserver = new PkgSizeObserver();
        mPackageManager = this.getPackageManager();
        // Icons for recommended apps are fetched through the shared request queue and
        // HotImageCache.
        mImageLoader = new ImageLoader(NetworkClient.getRequestQueue(getApplicationContext()), HotImageCache.getInstance());
        initActionBar(pkg);
        // Views must be bound before the task starts, because onPreExecute inflates mViewStub and
        // onProgressUpdate writes into the header views.
        initView();
        mAsyncTask = new MyAsyncTask();
        // Runs on the shared thread pool so this task does not wait behind other AsyncTasks.
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{pkg});
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling interrupts the background work so its results are not delivered to a
        // destroyed activity.
        if (!mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(true);
        }
        // Both receivers come from registerReceiver in onCreate, so each is registered exactly
        // once here.
        unregisterReceiver(mFinishReceiver);
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.onEvent(this,"LocalApp_detail");
    }

    private void initActionBar(String title) {
        mActionBar = getAmigoActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(title);
    }

    private void initView() {
        mIcon = (ImageView) findViewById(R$id.icon);
        mPackageName = (AmigoTextView) findViewById(R$id.pkg);
        mVersionCode = (AmigoTextView) findViewById(R$id.version);
        mInstallDate = (AmigoTextView) findViewById(R$id.date);
        mBtnOpen = (AmigoButton) findViewById(R$id.open);
        mBtnUpdate = (AmigoButton) findViewById(R$id.update);
        mBtnSdDir = (AmigoButton) findViewById(R$id.dir);
        mBtnDetails = (AmigoButton) findViewById(R$id.details);
        mBtnPermission = (AmigoButton) findViewById(R$id.permission);
        mBtnFreeze = (AmigoButton) findViewById(R$id.freeze);
        mBtnUninstall = (AmigoButton) findViewById(R$id.uninstall);
        mViewStub = (ViewStub) findViewById(R$id.viewstub);
        mSimilarLayout = (GridLayout) findViewById(R$id.similar);
        mLineView = findViewById(R$id.line_similar);
        mTvSimilar = (AmigoTextView) findViewById(R$id.tv_similar);
        // The similar-apps divider, title and grid stay hidden until bindData has at least one app
        // to show.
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
        // Buttons stay disabled until onProgressUpdate has valid app info.
        setButtonEnabled(false);
    }

    private void getAppSize() {
        try {
            PackageManager pm = getPackageManager();
            // getPackageSizeInfo is looked up by reflection; its results arrive later through
            // mObserver, and any failure is only printed, leaving the sizes unset.
            Method getPackageSizeInfo = PackageManager.class.getDeclaredMethod(
                    "getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
            // 调用隐藏的系统接口
            getPackageSizeInfo.invoke(pm, mAppInfo.getPkgName(), mObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Copies the cache, code and data sizes from the reported stats into mAppInfo; it does not
     * refresh any view.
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
     * 利用AsyncTask获取已安装应用的信息及同类推荐应用
     */
    class MyAsyncTask extends AsyncTask<String, AppInfo, HotListResponseEntity> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step.
         */
        private boolean isShowSimilar = false;

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            // The stub's layout is shown while loading; onProgressUpdate hides it again.
            mViewStub.inflate();
        }

        @Override
        protected HotListResponseEntity doInBackground(String... params) {
            Log.d(TAG, "doInBackground");
            AppInfo appInfo = AppManagementUtil.getAppInfo(params[0]);
            // Publishing before the network request lets the header fill in without waiting for
            // recommendations.
            publishProgress(appInfo);
            isShowSimilar = ConfigManager.getInstance().isShow("application", "recommendApp");
            HotListResponseEntity entity;
            // Similar apps are requested only for non-system apps when the
            // "application"/"recommendApp" config entry is on; otherwise the result is null.
            if (!isSysApp && isShowSimilar) {
                entity = getSimilarApp(params);
            } else {
                entity = null;
            }
            return entity;
        }

        /*
         * 获取同类应用数据
         */
        private HotListResponseEntity getSimilarApp(String... params) {

            // Without a network connection no request is made and null is returned.
            if (NetUtil.isNetworkAvailable(getApplicationContext())) {

                return NetworkDataAPI.getSimilarRecommend(getApplicationContext(), params[0]);

            } else {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(AppInfo... values) {
            Log.d(TAG, "onProgressUpdate");
            AppInfo appInfo = values[0];
            // Hides the loading layout whether or not the app info loaded.
            mViewStub.setVisibility(View.GONE);
            if (appInfo != null) {
                mAppInfo = appInfo;
                // Size lookup starts only once mAppInfo is set, because the observer writes into
                // it.
                getAppSize();
                mActionBar.setTitle(mAppInfo.getLabel());
                mIcon.setImageDrawable(mAppInfo.getIcon());
                mPackageName.setText(getString(R$string.app_details_pkg, mAppInfo.getPkgName()));
                mVersionCode.setText(getString(R$string.app_details_version, mAppInfo.getVersionName()));
                mInstallDate.setText(getString(R$string.app_details_date, AppManagementUtil.formatDate(mAppInfo.getFirstInstallTime())));
                // All buttons are enabled first, then Open is disabled again when the package has
                // no launch intent.
                setButtonEnabled(true);
                Intent appIntent = mPackageManager.getLaunchIntentForPackage(mAppInfo.getPkgName());
                if (appIntent == null) {
                    mBtnOpen.setEnabled(false);
                } else {
                    mBtnOpen.setEnabled(true);
                }
            } else {
                Log.e(TAG, "onProgressUpdate error.");
            }
        }

        @Override
        protected void onPostExecute(HotListResponseEntity result) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(result);
            // bindData runs only when the config flag was on; it also ignores a null result.
            if (isShowSimilar) {
                bindData(result);
            }
        }

    }

    private void bindData(HotListResponseEntity result) {

        // Returns early on no result, on system apps, and on an empty or null list, so the width
        // division below never divides by zero.
        if (result == null || isSysApp) {
            return;
        }
        mRecommendApp = result.getList();
        if (mRecommendApp == null || mRecommendApp.isEmpty()) {
            return;
        }
        mLineView.setVisibility(View.VISIBLE);
        mTvSimilar.setVisibility(View.VISIBLE);
        mSimilarLayout.setVisibility(View.VISIBLE);
        Log.d(TAG, "bindData.mRecommendApp.size():" + mRecommendApp.size());
        LayoutInflater inflater = getLayoutInflater();
        // One column per app puts all recommendations in a single row.
        mSimilarLayout.setColumnCount(mRecommendApp.size());
        // Splits the screen width evenly, e.g. 1080 pixels for 4 apps gives tiles 270 pixels wide.
        int width = getResources().getDisplayMetrics().widthPixels / mRecommendApp.size();
        for (int i = 0; i < mRecommendApp.size(); i++) {
            NetAppEntity app = mRecommendApp.get(i);
            //加载icon
            View view = inflater.inflate(R$layout.app_details_down_item, null, false);
            NetworkImageView icon = (NetworkImageView) view.findViewById(R$id.icon);
            AmigoTextView label = (AmigoTextView) view.findViewById(R$id.label);
            icon.setDefaultImageResId(R$drawable.gn_search_file_icon_apk_light);
            icon.setErrorImageResId(R$drawable.gn_search_file_icon_apk_light);
            icon.setImageUrl(app.getIconUrl(), mImageLoader);
            label.setText(app.getName());
            // The tag holds the list position that the click listener uses to find the entity.
            view.setTag(i);
            view.setOnClickListener(mRecommendClickListener);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = width;
            mSimilarLayout.addView(view, params);
        }
    }

    private View.OnClickListener mRecommendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Statistics.onEvent(AppDetailsActivity.this, "同类应用点击");
            // The tag set in bindData maps the tile back to its entry in mRecommendApp.
            int index = (Integer) v.getTag();
            NetAppEntity appEntity = mRecommendApp.get(index);
            //查询下载ID
            DownloadDao dao = DownloadDao.getInstance(AmigoFileManagerApp.getInstance());
            // The apk URL finds any earlier download id, whose bytes and status are attached to
            // the entity before it is passed to NetAppDetailsActivity.
            int downId = dao.queryDownloadIdByUrl(appEntity.getApkUrl());
            DownloadHelper helper = DownloadHelper.getInstance();
            int[] bytesAndStatus = helper.getBytesAndStatus(downId);
            appEntity.setBytesAndStatus(bytesAndStatus);
            Intent i = new Intent(AppDetailsActivity.this, NetAppDetailsActivity.class);
            i.putExtra("NetAppDetailApp", appEntity);
            startActivity(i);
        }
    };

    private void setButtonEnabled(boolean enabled) {
        mBtnUpdate.setEnabled(enabled);
        mBtnSdDir.setEnabled(enabled);
        mBtnDetails.setEnabled(enabled);
        mBtnPermission.setEnabled(enabled);
        mBtnFreeze.setEnabled(enabled);
        mBtnUninstall.setEnabled(enabled);
        mBtnOpen.setEnabled(enabled);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:<name>"; broadcasts without one are ignored.
            String date = intent.getDataString();
            if (TextUtils.isEmpty(date)) {
                return;
            }
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            // Stripping the scheme prefix leaves the bare package name.
            String pkg = date.replace("package:", "");
            // Removal of the package shown here closes the screen.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (mAppInfo != null && mAppInfo.getPkgName().equals(pkg)) {
                    finish();
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                if(mRecommendApp != null) {
                    DownloadDao dao = DownloadDao.getInstance(AmigoFileManagerApp.getInstance());
                    for (NetAppEntity entity : mRecommendApp) {
                        int[] bytesAndStatus = entity.getBytesAndStatus();
                        // 仅上报已下载完成的推荐应用
                        if (entity.getPackageName().equals(pkg)
                                && DownloadManager.STATUS_SUCCESSFUL == bytesAndStatus[2]) {
                            reportInstalledData(entity);
                            // Only the first matching recommended app is reported.
                            break;
                        }
                    }
                }
            }

        }
    };

    /**
     * 上报数据
     */
    private void reportInstalledData(final NetAppEntity entity) {
        // The report runs on the executor so the network call stays off the UI thread.
        Runnable registeredRunnable = new Runnable() {
            @Override
            public void run() {
                NetworkDataAPI.reportDataToYiYongHui(getApplicationContext(), entity.getId(), false);
            }
        };

        executors.execute(registeredRunnable);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, so the filter needs this scheme or no package
        // event would match.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        registerReceiver(mReceiver, filter);

        // Finishes this activity when the app-wide finish broadcast is sent.
        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter filterFinish = new IntentFilter("com.quatalio.app.android.LookWorldSmallVideo.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, filterFinish);

    }
}
