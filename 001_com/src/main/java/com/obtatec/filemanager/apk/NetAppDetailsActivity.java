/*
 * Shows the details of one downloadable app passed in the intent extra "NetAppDetailApp": its
 * icon, name, version, description, a screenshot gallery and a progress button whose label
 * reflects the download state. onCreate reads the entity's bytes-and-status array to pick the
 * first label and progress. clickButton uses the current status, and for finished downloads the
 * label text, to open the app, install it or post a DownloadEvent. Progress comes back through the
 * EventBus handlers, which run on the main thread and act only on events whose URL matches this
 * app's APK URL. The receivers and the EventBus registration are set up at the end of onCreate and
 * removed in onDestroy.
 */
package com.obtatec.filemanager.apk;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoTextView;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.FileManagerActivity;
import com.obtatec.filemanager.FinishSelfReceiver;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.apk.net.HotImageCache;
import com.obtatec.filemanager.apk.net.NetworkClient;
import com.obtatec.filemanager.apk.net.event.DownloadEvent;
import com.obtatec.filemanager.apk.net.vo.AppPicEntity;
import com.obtatec.filemanager.apk.net.vo.NetAppEntity;
import com.obtatec.filemanager.apk.util.AppManagementUtil;
import com.obtatec.filemanager.apk.util.NetUtil;
import com.obtatec.filemanager.apk.view.ProgressButton;
import com.obtatec.filemanager.utils.DialogUtil;
import com.obtatec.filemanager.utils.NetworkUtil;
import com.obtatec.filemanager.utils.NoDoubleClickListener;
import com.obtatec.filemanager.utils.Statistics;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetAppDetailsActivity extends FileManagerActivity {
    private static final String TAG = "FileManager_NetAppDetailsActivity";
    /**
     * Comes from the launching intent. Only the Success handler writes its bytes-and-status array
     * back, and clickButton reads that array again on every click.
     */
    private NetAppEntity mEntity;
    /**
     * Backed by the shared request queue and HotImageCache; the icon and every screenshot load
     * through it.
     */
    private ImageLoader mImageLoader;
    private NetworkImageView mIcon;
    private AmigoTextView mName;
    private AmigoTextView mVersion;
    private AmigoTextView mDescribe;
    private ProgressButton mButton;
    private Gallery mGallery;
    /**
     * Kept in fields so onDestroy can unregister them. They stay null when onCreate returns early.
     */
    private PackageReceiver mReceiver;
    private FinishSelfReceiver mFinishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntity = (NetAppEntity) getIntent().getSerializableExtra(
                "NetAppDetailApp");
        // Without an entity nothing can be shown, and the return keeps the rest of onCreate from
        // using a null entity.
        if (mEntity == null) {
            Log.e(TAG, "mEntity == null");
            finish();
            return;
        }
        RequestQueue requestQueue = NetworkClient
                .getRequestQueue(getApplicationContext());

        mImageLoader = new ImageLoader(requestQueue,
                HotImageCache.getInstance());

        setContentView(R.layout.net_app_details_activity);
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.app_details_title);

        mIcon = (NetworkImageView) findViewById(R.id.icon);
        mName = (AmigoTextView) findViewById(R.id.name);
        mVersion = (AmigoTextView) findViewById(R.id.version);
        mDescribe = (AmigoTextView) findViewById(R.id.describe);
        mGallery = (Gallery) findViewById(R.id.gallery);
        mButton = (ProgressButton) findViewById(R.id.download);
        mButton.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                clickButton(v);
            }
        });

        // Index 0 holds the downloaded bytes and index 2 a DownloadManager status. Index 1 is not
        // read here.
        int[] bytesAndStatus = mEntity.getBytesAndStatus();
        long downloadedBytes = bytesAndStatus[0];
        int status = bytesAndStatus[2];
        Log.d(TAG, "status:" + status);
        long totalBytes = mEntity.getSize();
        // Paused or failed gives "continue". Successful gives "open" if the package is installed,
        // else "install". Running gives "pause". Any other value, such as 0, gives "download".
        if (DownloadManager.STATUS_PAUSED == status
                || DownloadManager.STATUS_FAILED == status) {
            mButton.setText(R.string.hot_app_btn_continue);
        } else if (DownloadManager.STATUS_SUCCESSFUL == status) {
            if (AppManagementUtil.hasInstalled(mEntity.getPackageName())) {
                mButton.setText(R.string.hot_app_btn_open);
            } else {
                mButton.setText(R.string.hot_app_btn_install);
            }
        } else if (DownloadManager.STATUS_RUNNING == status) {
            mButton.setText(R.string.hot_app_btn_pause);
        } else {
            mButton.setText(R.string.hot_app_btn_download);
        }
        // downloadedBytes is a long, so the product is computed in long. Example: 3,000,000 of
        // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. A result of 0 is not applied, so
        // the button keeps its initial progress.
        int progress = (int) (downloadedBytes * 100 / totalBytes);
        if (progress != 0)
            mButton.setProgress(progress);
        mIcon.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
        mIcon.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
        mIcon.setImageUrl(mEntity.getIconUrl(), mImageLoader);
        mName.setText(mEntity.getName());
        mVersion.setText(mEntity.getVersionName());
        mDescribe.setText(mEntity.getDescribe());
        ArrayList<AppPicEntity> pics = mEntity.getPics();

        ArrayList<NetworkImageView> views = new ArrayList<NetworkImageView>();
        int inset = getResources().getDisplayMetrics().widthPixels / 3;
        for (AppPicEntity entity : pics) {
            String url = entity.getPic();
            NetworkImageView view = new NetworkImageView(this);
            view.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
            view.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
            view.setImageUrl(url, mImageLoader);
            // Each screenshot slot is 125 by 195 dp, converted to pixels for this screen.
            Gallery.LayoutParams params = new Gallery.LayoutParams(Util.dip2px(this,
                    125.0F),
                    Util.dip2px(this, 195.0F));
            view.setLayoutParams(params);
            views.add(view);
        }
        MyAdapter adapter = new MyAdapter(views);
        mGallery.setAdapter(adapter);
        // Opens the gallery on the second screenshot when there is one.
        if (views.size() > 1) {
            mGallery.setSelection(1);
        }
        // ACTION_PACKAGE_ADDED broadcasts carry a "package:" data URI, so the filter needs this
        // scheme or it would never match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        mReceiver = new PackageReceiver();
        registerReceiver(mReceiver, filter);
        registerFinishReceiver();
        // Registration is needed for the @Subscribe handlers below to receive DownloadEvent
        // results.
        EventBus.getDefault().register(this);
    }

    private void registerFinishReceiver() {
        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter intentFilter = new IntentFilter(
                "com.obtatec.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, intentFilter);
    }

    /**
     * 根据文案判断执行动作
     */
    public void clickButton(View v) {
        // The status is read again on each click, so a Success event that arrives after onCreate
        // changes which branch runs.
        int status = mEntity.getBytesAndStatus()[2];
        Log.d(TAG, "status: " + status);
        // A successful status alone cannot tell open from install, so the label decides. onCreate,
        // PackageReceiver and onSuccess set that label.
        if (DownloadManager.STATUS_SUCCESSFUL == status) {
            // Stays empty when the view is not a ProgressButton. Then neither label matches and
            // only the error log runs.
            CharSequence txt = "";
            if (v instanceof ProgressButton) {
                txt = ((ProgressButton) v).getText();
            }
            if (txt.equals(getString(R.string.hot_app_btn_open))) {
                Intent intent = AppManagementUtil
                        .getLaunchIntentForPackage(mEntity.getPackageName());
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Log.e(TAG, "intent == null.");
                }
            } else if (txt.equals((getString(R.string.hot_app_btn_install)))) {
                AppManagementUtil.install(this, mEntity);
            } else {
                Log.e(TAG, "has exception.");
            }
        } else {

            // With no network only a toast is shown and no download event is posted.
            if (!NetUtil.isNetworkAvailable(AmigoFileManagerApp.getInstance())) {
                String promptStr = getString(R.string.hot_app_footer_network_err);
                Toast.makeText(this, promptStr, Toast.LENGTH_SHORT).show();
            } else {
                // On a connection other than Wi-Fi, status 0 or paused opens the confirm dialog
                // first. Any other status posts the event at once, e.g. running (2). On Wi-Fi the
                // event is always posted.
                if (!NetworkUtil.isWifiAvailable()) {
                    if (0 != status
                            && DownloadManager.STATUS_PAUSED != status) {
                        Statistics.onEvent(this, "热门应用下载");
                        EventBus.getDefault().post(new DownloadEvent(mEntity));
                    } else {
                        DialogUtil.showConfirmDialog(this, mEntity);
                    }
                } else {
                    Statistics.onEvent(this, "热门应用下载");
                    EventBus.getDefault().post(new DownloadEvent(mEntity));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the early finish in onCreate, where neither receiver was
        // registered. Clearing the fields prevents a second unregister.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
            mFinishReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Once the matching package is installed, switches the label to "open", so the next click on a
     * successful download launches the app.
     */
    private class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String dataString = intent.getDataString();
            if (TextUtils.isEmpty(dataString)) {
                return;
            }
            // Example: "package:com.example.app" becomes "com.example.app", which is then compared
            // with the entity's package name.
            String packageName = dataString.replace("package:", "");
            if (packageName.equals(mEntity.getPackageName())) {
                mButton.setText(R.string.hot_app_btn_open);
            }

        }

    }

    /**
     * Serves the screenshot views that onCreate built ahead of time. getView returns the prebuilt
     * view for the position when no convertView is given.
     */
    static class MyAdapter extends BaseAdapter {
        private ArrayList<NetworkImageView> view;

        public MyAdapter(ArrayList<NetworkImageView> view) {
            super();
            this.view = view;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the gallery shows nothing.
            return view != null ? view.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return view != null ? view.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView == null ? view.get(position) : convertView;
        }

    }

    /**
     * Storing the event's bytes-and-status lets the next click see the successful status and
     * branch on the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Success event) {
        Log.d(TAG, "onEventMainThread-Success");
        String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            int[] bytesAndStatus = event.getBytesAndStatus();
            mEntity.setBytesAndStatus(bytesAndStatus);
            onSuccess(url);
        }
    }

    /**
     * Sets the "install" label and full progress, which makes the next click take the install
     * branch.
     */
    public void onSuccess(String url) {
        mButton.setText(R.string.hot_app_btn_install);
        mButton.setProgress(100);
        Toast.makeText(getApplicationContext(),
                R.string.hot_app_download_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Progress is recomputed from the event's downloaded bytes. A status of 0 resets the label to
     * "download"; any other status gives "continue". The toast sits outside the URL check, so it
     * appears for any failure event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Failure event) {
        Log.d(TAG, "onEventMainThread-Failure");
        String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            int[] bytesAndStatus = event.getBytesAndStatus();
            long downloadedBytes = bytesAndStatus[0];
            int progress = (int) (downloadedBytes * 100 / mEntity.getSize());
            mButton.setProgress(progress);
            mButton.setText(bytesAndStatus[2] == 0 ? R.string.hot_app_btn_download
                    : R.string.hot_app_btn_continue);
        }
        Toast.makeText(getApplicationContext(),
                R.string.hot_app_download_failure, Toast.LENGTH_SHORT).show();

    }

    /**
     * Each update sets the progress and the "pause" label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Update event) {
        String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            int[] bytesAndStatus = event.getBytesAndStatus();
            long downloadedBytes = bytesAndStatus[0];
            int progress = (int) (downloadedBytes * 100 / mEntity.getSize());
            mButton.setProgress(progress);
            mButton.setText(R.string.hot_app_btn_pause);
        }
    }

    /**
     * Only the label changes to "continue"; the progress bar keeps its last value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Pause event) {
        Log.d(TAG, "onEventMainThread-Pause");
        String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            event.getBytesAndStatus();
            mButton.setText(R.string.hot_app_btn_continue);
        }
    }

}
