/*
 * Shows the details of one installed package, named by the "pkg" intent extra, and for non-system
 * apps, when the config allows it, a row of similar apps fetched from the network. onCreate builds
 * the views with every button disabled and starts MyAsyncTask. Its background step loads the
 * AppInfo and publishes it as progress, so the details and buttons fill in before the slower
 * network request for similar apps finishes. onPostExecute hands that list to bindData, which
 * builds the grid. A package broadcast receiver closes the screen when the shown package is
 * removed. It also reports the install of a recommended app whose download finished. Package sizes
 * are requested by reflection, and PkgSizeObserver writes them into the same mAppInfo.
 */
package com.quatalio.app.android.timelyInfo.apk;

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
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatalio.app.android.timelyInfo.apk.db.DownloadDao;
import com.quatalio.app.android.timelyInfo.apk.net.HotImageCache;
import com.quatalio.app.android.timelyInfo.apk.net.NetworkClient;
import com.quatalio.app.android.timelyInfo.apk.net.NetworkDataAPI;
import com.quatalio.app.android.timelyInfo.apk.net.vo.HotListResponseEntity;
import com.quatalio.app.android.timelyInfo.apk.net.vo.NetAppEntity;
import com.quatalio.app.android.timelyInfo.apk.util.AppManagementUtil;
import com.quatalio.app.android.timelyInfo.apk.util.DownloadHelper;
import com.quatalio.app.android.timelyInfo.apk.util.NetUtil;
import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;
import com.quatalio.app.android.timelyInfo.config.ConfigManager;
import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.filemanager.FileManagerActivity;
import com.quatalio.app.android.timelyInfo.filemanager.FinishSelfReceiver;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppDetailsActivity extends FileManagerActivity implements OnClickListener {

    private static final String TAG = "FileManager_AppDetailsActivity";

    private AmigoActionBar mActionBar;
    private ImageView mIcon;
    private AmigoTextView mPackageName;
    private AmigoTextView mVersionCode;
    private AmigoTextView mInstallDate;

    private GridLayout mSimilarLayout;
    private View mLineView;
    private AmigoTextView mTvSimilar;

    private AmigoButton mBtnOpen;
    private AmigoButton mBtnUpdate;
    private AmigoButton mBtnSdDir;
    private AmigoButton mBtnDetails;
    private AmigoButton mBtnPermission;
    private AmigoButton mBtnFreeze;
    private AmigoButton mBtnUninstall;

    private PackageManager mPackageManager;
    private AppInfo mAppInfo;

    private PkgSizeObserver mObserver;
    private MyAsyncTask mAsyncTask;
    private ViewStub mViewStub;

    private FinishSelfReceiver mFinishReceiver;
    /**
     * Read from the "isSysApp" extra; when true, similar apps are neither fetched in
     * doInBackground nor bound in bindData.
     */
    private boolean isSysApp = false;

    /**
     * A pool of five threads used only by reportInstalledData, so install reports go over the
     * network off the main thread.
     */
    private Executor executors = Executors.newFixedThreadPool(5);
    private ImageLoader mImageLoader;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:<name>"; the prefix is stripped below so it
            // can be compared with plain package names.
            String packageName = intent.getDataString();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);

            packageName = packageName.replace("package:", "");
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // mAppInfo stays null until onProgressUpdate sets it, so a removal that arrives
                // before the details load is ignored.
                if (mAppInfo != null && mAppInfo.getPkgName().equals(packageName)) {
                    finish();
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                // mRecommendApp is null until bindData has received a non-null list, so installs
                // before then are not matched.
                if (mRecommendApp != null) {
                    DownloadDao downloadDao = DownloadDao
                            .getInstance(AmigoFileManagerApp.getInstance());

                    for (NetAppEntity netAppEntity : mRecommendApp) {
                        int[] bytesAndStatus = netAppEntity.getBytesAndStatus();
                        if (!netAppEntity.getPackageName().equals(packageName)) {
                            continue;
                        }
                        // The third element of the stored download state is compared with the
                        // DownloadManager status, so only an entry whose recorded download
                        // succeeded is reported; the loop stops at the first such match.
                        if (DownloadManager.STATUS_SUCCESSFUL == bytesAndStatus[2]) {
                            reportInstalledData(netAppEntity);
                            break;
                        }

                    }
                }
            }
        }
    };

    /**
     * The report is queued on the executor because it makes a network call, which the receiver
     * runs on the main thread.
     */
    private void reportInstalledData(final NetAppEntity netAppEntity) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                NetworkDataAPI.reportDataToYiYongHui(getApplicationContext(),
                        netAppEntity.getId(), false);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_details_activity);

        // The raw package name doubles as the action bar title until onProgressUpdate replaces it
        // with the app label.
        String packageName = getIntent().getStringExtra("pkg");
        isSysApp = getIntent().getBooleanExtra("isSysApp", false);
        Log.d(TAG, "onCreate-isSysApp: " + isSysApp + " pkg:" + packageName);

        mObserver = new PkgSizeObserver();
        mPackageManager = getPackageManager();
        // This loader shares the Volley request queue and the HotImageCache; the NetworkImageViews
        // in bindData load their icons through it.
        mImageLoader = new ImageLoader(NetworkClient.getRequestQueue(getApplicationContext()),
                HotImageCache.getInstance());

        initActionBar(packageName);
        initView();

        mAsyncTask = new MyAsyncTask();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        mAsyncTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageName);

        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        registerReceiver(mReceiver, filter);

        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter finifh = new IntentFilter("com.quatalio.app.android.timelyInfo.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, finifh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption stops the background work, and AsyncTask then skips
        // onProgressUpdate and onPostExecute, so they never touch the views of a destroyed
        // activity.
        if (!mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(true);
        }

        // Both receivers are registered in onCreate, so each is unregistered exactly once here.
        unregisterReceiver(mFinishReceiver);
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.onEvent(this, "LocalApp_detail");
    }

    private void initActionBar(String pkg) {
        mActionBar = getAmigoActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(pkg);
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
        mTvSimilar = (AmigoTextView) findViewById(R.id.tv_similar);

        // The similar-apps section stays hidden unless bindData receives a non-empty list.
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

        // The buttons stay disabled until onProgressUpdate has an AppInfo; if loading fails, they
        // stay disabled.
        setButtonEnabled(false);
    }

    private void setButtonEnabled(boolean enabled) {
        mBtnUpdate.setEnabled(enabled);
        mBtnSdDir.setEnabled(enabled);
        mBtnDetails.setEnabled(enabled);
        mBtnPermission.setEnabled(enabled);
        mBtnFreeze.setEnabled(enabled);
        mBtnUninstall.setEnabled(enabled);
        mBtnOpen.setEnabled(enabled);
    }

    /**
     * Takes the package name as params[0], publishes the loaded AppInfo as progress, and returns
     * the similar-app list, or null.
     */
    class MyAsyncTask extends AsyncTask<String, AppInfo, HotListResponseEntity> {
        /**
         * Written in doInBackground on the worker thread, then read in onPostExecute on the main
         * thread, which AsyncTask runs after the background step ends.
         */
        private boolean isShowSimilar = false;

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            // The stub shows a loading view before the work starts; onProgressUpdate hides it
            // again, whether or not the load succeeded.
            mViewStub.inflate();
        }

        @Override
        protected HotListResponseEntity doInBackground(String... params) {
            Log.d(TAG, "doInBackground");
            // Publishing here lets the details appear on the main thread while the background step
            // goes on to the network request.
            publishProgress(AppManagementUtil.getAppInfo(params[0]));
            isShowSimilar = ConfigManager.getInstance().isShow("application", "recommendApp");

            // Null for system apps or when the config hides recommendations; it is also null
            // without a network, through getSimilarApp.
            return isSysApp ? null : (isShowSimilar ? getSimilarApp(params) : null);
        }

        @Override
        protected void onProgressUpdate(AppInfo... values) {
            Log.d(TAG, "onProgressUpdate");
            AppInfo appInfo = values[0];

            // The placeholder is hidden before the null check, so a failed load shows no spinner,
            // and the buttons stay disabled.
            mViewStub.setVisibility(View.GONE);
            if (appInfo == null) {
                Log.e(TAG, "onProgressUpdate error.");
                return;
            }

            mAppInfo = appInfo;
            // This must follow the mAppInfo assignment, because getAppSize reads its package name
            // and the observer writes sizes back into it.
            getAppSize();
            mActionBar.setTitle(mAppInfo.getLabel());
            mIcon.setImageDrawable(mAppInfo.getIcon());
            mPackageName.setText(getString(R.string.app_details_pkg, mAppInfo.getPkgName()));
            mVersionCode.setText(getString(R.string.app_details_version, mAppInfo.getVersionName()));

            mInstallDate.setText(getString(R.string.app_details_date, AppManagementUtil
                    .formatDate(mAppInfo.getFirstInstallTime())));

            setButtonEnabled(true);
            // Open is enabled only when the package declares a launch intent; a package with no
            // launcher activity keeps it disabled after the loop above enabled it.
            if (mPackageManager.getLaunchIntentForPackage(mAppInfo.getPkgName()) == null) {
                mBtnOpen.setEnabled(false);
            } else {
                mBtnOpen.setEnabled(true);
            }
        }

        @Override
        protected void onPostExecute(HotListResponseEntity result) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(result);
            if (isShowSimilar) {
                // result may still be null here, for example with no network; bindData returns
                // early in that case.
                bindData(result);
            }
        }

        private HotListResponseEntity getSimilarApp(String... params) {
            HotListResponseEntity listResponseEntity = null;

            // Without a network no request is made and null is returned, so no similar apps are
            // shown.
            if (NetUtil.isNetworkAvailable(getApplicationContext())) {
                listResponseEntity = NetworkDataAPI.getSimilarRecommend(getApplicationContext(),
                        params[0]);
            }
            return listResponseEntity;
        }

    }

    /**
     * Shared by bindData, the package receiver and mRecommendClickListener; its indices are stored
     * as view tags on the grid items.
     */
    private ArrayList<NetAppEntity> mRecommendApp;

    private void bindData(HotListResponseEntity listResponseEntity) {
        if (listResponseEntity == null) {
            return;
        }

        if (isSysApp) {
            return;
        }

        mRecommendApp = listResponseEntity.getList();
        // An empty list returns here, which also keeps the width division below from dividing by
        // zero.
        if (mRecommendApp == null || mRecommendApp.isEmpty()) {
            return;
        }

        mLineView.setVisibility(View.VISIBLE);
        mTvSimilar.setVisibility(View.VISIBLE);
        mSimilarLayout.setVisibility(View.VISIBLE);

        Log.d(TAG, "bindData.mRecommendApp.size():" + mRecommendApp.size());
        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();

        mSimilarLayout.setColumnCount(mRecommendApp.size());
        // Every app gets one equal column; for example, a 1080 px wide screen with 4 apps gives
        // 270 px columns, and any remainder from the integer division is left unused.
        int columnWidth = getResources().getDisplayMetrics().widthPixels / mRecommendApp.size();
        for (int i = 0; i < mRecommendApp.size(); i++) {
            NetAppEntity entity = mRecommendApp.get(i);

            // The item is inflated with no parent; its size comes from the GridLayout params set
            // just below.
            View view = inflater.inflate(R.layout.app_details_down_item, null, false);
            NetworkImageView iconImg = (NetworkImageView) view.findViewById(R.id.icon);
            AmigoTextView labelTv = (AmigoTextView) view.findViewById(R.id.label);

            iconImg.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
            iconImg.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
            iconImg.setImageUrl(entity.getIconUrl(), mImageLoader);
            labelTv.setText(entity.getName());
            // The tag holds the list index, which mRecommendClickListener reads back to find the
            // entity.
            view.setTag(i);
            view.setOnClickListener(mRecommendClickListener);

            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = columnWidth;

            mSimilarLayout.addView(view, lp);
        }

    }

    /**
     * Opens NetAppDetailsActivity for the tapped recommendation, passing along its current
     * download state.
     */
    private OnClickListener mRecommendClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Statistics.onEvent(AppDetailsActivity.this, "同类应用点击");

            int tag = (Integer) v.getTag();
            NetAppEntity netApp = mRecommendApp.get(tag);

            DownloadDao downloadDao = DownloadDao.getInstance(AmigoFileManagerApp.getInstance());
            // The download id is looked up by APK URL, and the current bytes and status are stored
            // on the entity before it is passed on. The package receiver later reads that same
            // stored state.
            int downlaodId = downloadDao.queryDownloadIdByUrl(netApp.getApkUrl());
            int[] bytesAndStatus = DownloadHelper.getInstance().getBytesAndStatus(downlaodId);
            netApp.setBytesAndStatus(bytesAndStatus);

            Intent intent = new Intent(AppDetailsActivity.this, NetAppDetailsActivity.class);
            // The entity travels as an intent extra, so NetAppEntity must be Serializable or
            // Parcelable.
            intent.putExtra("NetAppDetailApp", netApp);
            startActivity(intent);
        }

    };

    @Override
    public void onClick(View v) {
    }

    private void getAppSize() {
        try {
            // getPackageSizeInfo is a hidden API, so it is called via reflection
            Method method = PackageManager.class.getDeclaredMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            // The sizes are not returned here; they arrive later through
            // mObserver.onGetStatsCompleted.
            method.invoke(getPackageManager(), mAppInfo.getPkgName(), mObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the cache, code and data sizes into the currently shown AppInfo; when mAppInfo is
     * null the result is dropped.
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
}
