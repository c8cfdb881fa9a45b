/*
 * Shows details for one installed package named by the "pkg" extra and, for non-system apps, a row
 * of similar online apps. MyAsyncTask loads the AppInfo in the background and publishes it first,
 * so the header and buttons fill in before the slower similar-app request ends; onPostExecute then
 * hands the response to bindData. mAppInfo and mRecommendApp are shared by the task callbacks,
 * mReceiver and the recommendation click listener. mReceiver closes the screen when this package
 * is removed and reports a recommended app when it is added or replaced after a successful
 * download. Both receivers registered in onCreate are unregistered in onDestroy.
 */
package com.tt.wingman.lwsv.apk;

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
import com.huawei.wingman.lwsv.config.ConfigManager;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.tt.wingman.lwsv.apk.db.DownloadDao;
import com.tt.wingman.lwsv.apk.net.HotImageCache;
import com.tt.wingman.lwsv.apk.net.NetworkClient;
import com.tt.wingman.lwsv.apk.net.NetworkDataAPI;
import com.tt.wingman.lwsv.apk.net.vo.HotListResponseEntity;
import com.tt.wingman.lwsv.apk.net.vo.NetAppEntity;
import com.tt.wingman.lwsv.apk.util.AppManagementUtil;
import com.tt.wingman.lwsv.apk.util.DownloadHelper;
import com.tt.wingman.lwsv.apk.util.NetUtil;
import com.tt.wingman.lwsv.apk.vo.AppInfo;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.filemanager.FileManagerActivity;
import com.vivo.wingman.lwsv.filemanager.FinishSelfReceiver;
import com.vivo.wingman.lwsv.filemanager.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppDetailsActivity extends FileManagerActivity implements
        View.OnClickListener {
    private static final String TAG = "FileManager_AppDetailsActivity";
    private AmigoActionBar mActionBar;
    private PackageManager mPackageManager;
    /**
     * Gets the package size results and writes the cache, code and data sizes into mAppInfo;
     * created once in onCreate and passed to every getAppSize call.
     */
    private PkgSizeObserver mObserver;
    private ViewStub mViewStub;

    private AmigoTextView mPackageName, mVersionCode, mInstallDate, mTvSimilar;
    private ImageView mIcon;
    private AmigoButton mBtnOpen, mBtnUpdate, mBtnSdDir, mBtnDetails,
            mBtnPermission, mBtnFreeze, mBtnUninstall;
    private MyAsyncTask mAsyncTask;
    /**
     * Read from the "isSysApp" extra; when true no similar-app request is made and bindData
     * returns at once.
     */
    private boolean isSysApp = false;
    private AppInfo mAppInfo;
    private View mLineView;
    private GridLayout mSimilarLayout;
    private ImageLoader mImageLoader;
    /**
     * Stays null until bindData receives a non-null response, so mReceiver ignores install
     * broadcasts until then; item clicks index into it by the position stored in each view's tag.
     */
    private ArrayList<NetAppEntity> mRecommendApp;

    /**
     * In the code shown, used only by reportInstalledData, so install reports run off the main
     * thread, up to five at a time.
     */
    private Executor executors = Executors.newFixedThreadPool(5);
    private FinishSelfReceiver mFinishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_details_activity);
        String pkg = getIntent().getStringExtra("pkg");
        isSysApp = getIntent().getBooleanExtra("isSysApp", false);
        Log.d(TAG, "onCreate-isSysApp: " + isSysApp + " pkg:" + pkg);
        mObserver = new PkgSizeObserver();
        mPackageManager = getPackageManager();
        // Serves the NetworkImageViews built in bindData, with requests on the shared queue and
        // images kept in HotImageCache.
        mImageLoader = new ImageLoader(NetworkClient.getRequestQueue(getApplicationContext()),
                HotImageCache.getInstance());
        initActionBar(pkg);
        initView();
        // initView must come first: executeOnExecutor calls onPreExecute right away on this
        // thread, and it inflates mViewStub, while onProgressUpdate later writes to the views
        // found there.
        mAsyncTask = new MyAsyncTask();
        // The thread pool lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pkg);
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter iFilter = new IntentFilter(
                Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry the package as a "package:" data URI, so without this scheme
        // none of the three actions would match.
        iFilter.addDataScheme("package");
        iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        registerReceiver(mReceiver, iFilter);

        mFinishReceiver = new FinishSelfReceiver(this);

        // A separate filter, because this action has no data URI and would not match a filter that
        // requires the "package" scheme.
        IntentFilter iFilter2 = new IntentFilter("com.vivo.wingman.lwsv.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, iFilter2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.onEvent(this, "LocalApp_detail");
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String pkgName = intent.getDataString();
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }

            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            // For example "package:com.example.app" becomes "com.example.app", the form compared
            // with mAppInfo and the recommended entries.
            pkgName = pkgName.replace("package:", "");

            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // While mAppInfo is still null (not loaded yet, or the load failed), a removal is
                // ignored and the screen stays open.
                if (null != mAppInfo && mAppInfo.getPkgName().equals(pkgName)) {
                    finish();
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                if (null == mRecommendApp) {
                    return;
                }
                DownloadDao downloadDao = DownloadDao.getInstance(AmigoFileManagerApp.getInstance());
                // Report a recommended app once it has been downloaded and installed
                for (NetAppEntity n : mRecommendApp) {
                    // Index 2 holds the download status. The array is read again here so the
                    // status is current.
                    int[] bytesAndStatus = DownloadHelper.getInstance().getBytesAndStatus(
                            downloadDao.queryDownloadIdByUrl(n.getApkUrl()));
                    // Only the first entry whose package matches and whose download succeeded is
                    // reported; the break keeps one broadcast from sending more than one report.
                    if (n.getPackageName().equals(pkgName)
                            && DownloadManager.STATUS_SUCCESSFUL == bytesAndStatus[2]) {
                        reportInstalledData(n);
                        break;
                    }
                }
            }
        }

    };

    /**
     * Sends the report for the entry's id on the executor; the false argument is passed as it
     * stands.
     */
    private void reportInstalledData(final NetAppEntity n) {
        executors.execute(new Runnable() {

            @Override
            public void run() {
                NetworkDataAPI.reportDataToYiYongHui(getApplicationContext(),
                        n.getId(), false);
            }
        });

    }

    /**
     * onPreExecute shows the inflated stub as a loading view, doInBackground publishes the AppInfo
     * and then fetches recommendations, onProgressUpdate fills the header, and onPostExecute binds
     * the recommendations.
     */
    class MyAsyncTask extends AsyncTask<String, AppInfo, HotListResponseEntity> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after
         * doInBackground has returned.
         */
        private boolean isShowSimilar = false;
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            mViewStub.inflate();
        }
        @Override
        protected HotListResponseEntity doInBackground(String... params) {
            Log.d(TAG, "doInBackground");
            AppInfo ap = AppManagementUtil.getAppInfo(params[0]);
            // Publishing before the network call lets the details appear at once; a null AppInfo
            // is still published, and onProgressUpdate handles it.
            publishProgress(ap);

            HotListResponseEntity responseEntity = null;
            isShowSimilar = ConfigManager.getInstance().isShow("application", "recommendApp");
            // For system apps, or when the config turns recommendations off, no request is made
            // and null is returned.
            if (!isSysApp && isShowSimilar) {
                responseEntity = getSimilarApp(params);
            }

            return responseEntity;
        }

        @Override
        protected void onProgressUpdate(AppInfo... values) {
            Log.d(TAG, "onProgressUpdate");
            AppInfo result = values[0];
            // Hidden before the null check, so the loading view goes away even when the app info
            // could not be read.
            mViewStub.setVisibility(View.GONE);
            if (result == null) {
                Log.e(TAG, "onProgressUpdate error.");
                return;
            }

            mAppInfo = result;
            // Must follow the assignment above, because getAppSize reads the package name from
            // mAppInfo.
            getAppSize();
            mActionBar.setTitle(mAppInfo.getLabel());
            mIcon.setImageDrawable(mAppInfo.getIcon());
            mPackageName.setText(getString(R.string.app_details_pkg, mAppInfo.getPkgName()));
            mVersionCode.setText(getString(R.string.app_details_version, mAppInfo.getVersionName()));
            mInstallDate.setText(getString(R.string.app_details_date,
                    AppManagementUtil.formatDate(mAppInfo.getFirstInstallTime())));
            // Enabling every button also enables Open, so the lines below then set it again from
            // whether the package has a launch intent.
            setButtonEnabled(true);
            Intent intent = mPackageManager.getLaunchIntentForPackage(mAppInfo.getPkgName());
            if (intent == null) {
                mBtnOpen.setEnabled(false);
            } else {
                mBtnOpen.setEnabled(true);
            }
        }

        /**
         * Returns null without any request when no network is available.
         */
        private HotListResponseEntity getSimilarApp(String... params) {
            HotListResponseEntity responseEntity = null;
            boolean isNetworkAvailable = NetUtil
                    .isNetworkAvailable(getApplicationContext());
            if (isNetworkAvailable) {
                responseEntity = NetworkDataAPI.getSimilarRecommend(
                        getApplicationContext(), params[0]);
            }
            return responseEntity;
        }

        @Override
        protected void onPostExecute(HotListResponseEntity result) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(result);
            // When the flag is off, bindData is not called; for a system app with the flag on,
            // bindData receives null and returns.
            if (isShowSimilar) {
                bindData(result);
            }
        }

    }

    private void setButtonEnabled(boolean flag) {
        mBtnUpdate.setEnabled(flag);
        mBtnSdDir.setEnabled(flag);
        mBtnDetails.setEnabled(flag);
        mBtnPermission.setEnabled(flag);
        mBtnFreeze.setEnabled(flag);
        mBtnUninstall.setEnabled(flag);
        mBtnOpen.setEnabled(flag);
    }

    /**
     * The sizes arrive later through mObserver. Any exception, such as the method not being found,
     * is printed and the sizes stay unset.
     */
    private void getAppSize() {
        try {
            PackageManager packageManager = getPackageManager();
            // Hidden API, invoked by reflection
            Method method = PackageManager.class.getDeclaredMethod(
                    "getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
            method.invoke(packageManager, mAppInfo.getPkgName(), mObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initActionBar(String pkg) {
        mActionBar = getAmigoActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(pkg);
    }

    /**
     * The similar-app section stays hidden until bindData has entries to show, and all buttons
     * stay disabled until onProgressUpdate receives the app info.
     */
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
        mLineView = (View) findViewById(R.id.line_similar);
        mTvSimilar = (AmigoTextView) findViewById(R.id.tv_similar);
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
        setButtonEnabled(false);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The result is dropped when mAppInfo is still null.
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
     * Adds one grid column per recommended app, each as wide as the screen width divided evenly
     * among them. The item's position is kept as the view tag for the click listener.
     */
    private void bindData(HotListResponseEntity responseEntity) {
        if (responseEntity == null || isSysApp) {
            return;
        }
        mRecommendApp = responseEntity.getList();
        if (mRecommendApp == null || mRecommendApp.isEmpty()) {
            return;
        }
        mLineView.setVisibility(View.VISIBLE);
        mTvSimilar.setVisibility(View.VISIBLE);
        mSimilarLayout.setVisibility(View.VISIBLE);
        Log.d(TAG, "bindData.mRecommendApp.size():" + mRecommendApp.size());
        LayoutInflater inflater = getLayoutInflater();
        mSimilarLayout.setColumnCount(mRecommendApp.size());
        // Integer division: a 1080 px wide screen with 4 apps gives 270 px per item, and with 7
        // apps 154 px, with the remainder left unused.
        int measuredWidth = getResources().getDisplayMetrics().widthPixels
                / mRecommendApp.size();
        for (int i = 0; i < mRecommendApp.size(); i++) {
            NetAppEntity netApp = mRecommendApp.get(i);
            View view = inflater.inflate(R.layout.app_details_down_item, null,
                    false);
            NetworkImageView iconNetworkImageView = (NetworkImageView) view
                    .findViewById(R.id.icon);
            AmigoTextView mNameTextView = (AmigoTextView) view.findViewById(R.id.label);
            iconNetworkImageView.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
            iconNetworkImageView.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
            iconNetworkImageView.setImageUrl(netApp.getIconUrl(), mImageLoader);
            mNameTextView.setText(netApp.getName());
            view.setTag(i);
            view.setOnClickListener(mRecommendClickListener);
            GridLayout.LayoutParams p = new GridLayout.LayoutParams();
            p.width = measuredWidth;
            mSimilarLayout.addView(view, p);
        }
    }

    private View.OnClickListener mRecommendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Statistics.onEvent(AppDetailsActivity.this, "同类应用点击");
            // The tag is the position set in bindData, so it indexes mRecommendApp directly.
            int tag = (int) v.getTag();
            NetAppEntity netAppEntity = mRecommendApp.get(tag);
            DownloadDao downloadDao = DownloadDao.getInstance(AmigoFileManagerApp.getInstance());
            // Refreshes the download progress and status before opening the details screen.
            // mReceiver reads the status again when a package is installed.
            int downloadId = downloadDao.queryDownloadIdByUrl(netAppEntity.getApkUrl());
            int[] bytesAndStatus = DownloadHelper.getInstance().getBytesAndStatus(downloadId);
            netAppEntity.setBytesAndStatus(bytesAndStatus);
            Intent intent = new Intent(AppDetailsActivity.this, NetAppDetailsActivity.class);
            // The entity goes as an extra together with the status just refreshed above, so the
            // details screen starts from current download state.
            intent.putExtra("NetAppDetailApp", netAppEntity);
            startActivity(intent);
        }
    };

    /**
     * Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so bindData never
     * runs on a destroyed activity; both receivers from onCreate are then released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(true);
        }
        unregisterReceiver(mFinishReceiver);
        unregisterReceiver(mReceiver);
    }
}
