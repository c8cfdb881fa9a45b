/*
 * Shows the details of one downloadable app passed in the launching intent under the key
 * NetAppDetailApp, and drives a single progress button that downloads, continues, installs or
 * opens it. onCreate reads the entity, fills the icon, name, version, description and a screenshot
 * gallery, and sets the button's label and progress from the entity's bytes-and-status array. It
 * then registers a package-added receiver, a finish receiver and an EventBus subscription, which
 * onDestroy releases. Clicks go through clickButton, which either acts on the installed state or
 * posts a DownloadEvent after network checks. Success, failure, update and pause events for the
 * same APK URL return on the main thread and update the button.
 */
package com.quatalio.wingman.lwsv.apk;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoTextView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatalio.wingman.lwsv.apk.net.HotImageCache;
import com.quatalio.wingman.lwsv.apk.net.NetworkClient;
import com.quatalio.wingman.lwsv.apk.net.event.DownloadEvent;
import com.quatalio.wingman.lwsv.apk.net.vo.AppPicEntity;
import com.quatalio.wingman.lwsv.apk.net.vo.NetAppEntity;
import com.quatalio.wingman.lwsv.apk.util.AppManagementUtil;
import com.quatalio.wingman.lwsv.apk.util.NetUtil;
import com.quatalio.wingman.lwsv.apk.view.ProgressButton;
import com.quatalio.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.quatalio.wingman.lwsv.filemanager.FileManagerActivity;
import com.quatalio.wingman.lwsv.filemanager.FinishSelfReceiver;
import com.quatalio.wingman.lwsv.filemanager.R$drawable;
import com.quatalio.wingman.lwsv.filemanager.R$id;
import com.quatalio.wingman.lwsv.filemanager.R$layout;
import com.quatalio.wingman.lwsv.filemanager.R$string;
import com.quatalio.wingman.lwsv.filemanager.Util;
import com.quatalio.wingman.lwsv.utils.DialogUtil;
import com.quatalio.wingman.lwsv.utils.NetworkUtil;
import com.quatalio.wingman.lwsv.utils.NoDoubleClickListener;
import com.quatalio.wingman.lwsv.utils.Statistics;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetAppDetailsActivity extends FileManagerActivity {
    private static final String TAG = "FileManager_NetAppDetailsActivity";
    private ImageLoader mImageLoader;
    /**
     * The app on screen, read once in onCreate and updated by the success handler; as read in this
     * class, index 0 of its getBytesAndStatus array holds the bytes done and index 2 the status
     * code.
     */
    private NetAppEntity mEntity;
    /**
     * Assigned only after the entity check in onCreate passes, so it stays null when the screen
     * finishes early.
     */
    private PackageReceiver mReceiver;

    private ProgressButton mButton;
    private NetworkImageView mIcon;
    private AmigoTextView mName;
    private AmigoTextView mVersion;
    private AmigoTextView mDescribe;
    private Gallery mGallery;
    private FinishSelfReceiver mFinishReceiver;

    /**
     * Lets another component close this screen by broadcasting the finish action; the receiver is
     * kept in a field so onDestroy can unregister it.
     */
    private void registerFinishReceiver() {
        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quatalio.wingman.lwsv.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, filter);
    }

    /**
     * Reads the status from the entity on every click. At status 8 the action is chosen by
     * comparing the button's current label with the open and install strings, so the labels set
     * elsewhere in this class decide what happens; any other status takes the download path.
     */
    public void clickButton(View view) {
        int status = mEntity.getBytesAndStatus()[2];
        Log.d(TAG, "status: " + status);
        if (8 == status) {
            CharSequence text = "";
            // Only a ProgressButton supplies a label; any other view keeps the empty text, which
            // matches neither string and ends in the error log.
            if (view instanceof ProgressButton) {
                text = ((ProgressButton) view).getText();
            }

            if (text.equals(getString(R$string.hot_app_btn_open))) {
                Intent intent = AppManagementUtil.getLaunchIntentForPackage(mEntity.getPackageName());
                if (null != intent) {
                    startActivity(intent);
                } else {
                    Log.e(TAG, "intent == null.");
                }
            } else if (text.equals(getString(R$string.hot_app_btn_install))) {
                AppManagementUtil.install(NetAppDetailsActivity.this, mEntity);
            } else {
                Log.e(TAG, "has exception.");
            }
        } else {
            // Without a network the click ends after a toast, and nothing is posted.
            if (!NetUtil.isNetworkAvailable(AmigoFileManagerApp.getInstance())) {
                Toast.makeText(this, R$string.hot_app_footer_network_err, Toast.LENGTH_SHORT).show();
                return;
            }

            // On a connection that is not Wi-Fi, statuses 0 and 4 go to the confirmation dialog
            // instead of posting here; every other status posts the download event just as on
            // Wi-Fi.
            if (!NetworkUtil.isWifiAvailable()) {
                if (status == 0 || status == 4) {
                    DialogUtil.showConfirmDialog(NetAppDetailsActivity.this, mEntity);
                } else {
                    Statistics.onEvent(NetAppDetailsActivity.this,"热门应用下载");
                    // The event carries the whole entity; progress for it comes back through the
                    // onEventMainThread handlers below, matched by APK URL.
                    DownloadEvent event = new DownloadEvent(mEntity);
                    EventBus.getDefault().post(event);
                }
            } else {
                Statistics.onEvent(NetAppDetailsActivity.this,"热门应用下载");
                DownloadEvent event = new DownloadEvent(mEntity);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra closes the screen before any view, loader or receiver is set up, which
        // is why onDestroy checks each receiver for null.
        mEntity = (NetAppEntity) getIntent().getSerializableExtra("NetAppDetailApp");
        if (mEntity == null) {
            Log.e(TAG, "mEntity == null");
            finish();
            return;
        }

        // The icon and every screenshot share this one ImageLoader, built on the app-wide request
        // queue and HotImageCache.
        mImageLoader = new ImageLoader(NetworkClient.getRequestQueue(
                getApplicationContext()),
                HotImageCache.getInstance());
        setContentView(R$layout.net_app_details_activity);
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R$string.app_details_title);

        mIcon = (NetworkImageView)findViewById(R$id.icon);
        mName = (AmigoTextView)findViewById(R$id.name);
        mVersion = (AmigoTextView)findViewById(R$id.version);
        mDescribe = (AmigoTextView)findViewById(R$id.describe);
        mGallery = (Gallery)findViewById(R$id.gallery);
        mButton = (ProgressButton)findViewById(R$id.download);
        // NoDoubleClickListener filters repeated taps before clickButton runs.
        mButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                clickButton(v);
            }
        });

        // Status 4 or 16 shows continue, 2 shows pause, 8 shows open when the package is installed
        // and install otherwise, and every other status shows download.
        int[] mArray = mEntity.getBytesAndStatus();
        long current = mArray[0];
        int status = mArray[2];
        Log.d(TAG, "status:" + status);
        long total = mEntity.getSize();
        if (4 == status || 16 == status) {
            mButton.setText(R$string.hot_app_btn_continue);
        } else if (2 == status) {
            mButton.setText(R$string.hot_app_btn_pause);
        } else if (8 == status) {
            if (AppManagementUtil.hasInstalled(mEntity.getPackageName())) {
                mButton.setText(R$string.hot_app_btn_open);
            } else {
                mButton.setText(R$string.hot_app_btn_install);
            }
        } else {
            mButton.setText(R$string.hot_app_btn_download);
        }
        // Whole percentage done, computed in long because current is long: 3,000,000 of 12,000,000
        // bytes gives 300,000,000 / 12,000,000 = 25. A result of 0 leaves the button's progress as
        // it is.
        int progress = (int) (100 * current / total);
        if (0 != progress) {
            mButton.setProgress(progress);
        }

        mIcon.setDefaultImageResId(R$drawable.gn_search_file_icon_apk_light);
        mIcon.setErrorImageResId(R$drawable.gn_search_file_icon_apk_light);
        mIcon.setImageUrl(mEntity.getIconUrl(), mImageLoader);
        mName.setText(mEntity.getName());
        mVersion.setText(mEntity.getVersionName());
        mDescribe.setText(mEntity.getDescribe());
        ArrayList<AppPicEntity> pics = mEntity.getPics();
        ArrayList<NetworkImageView> images = new ArrayList<NetworkImageView>();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels/3;
        // Each screenshot URL becomes its own NetworkImageView, 125 by 195 dp, with the APK icon
        // as placeholder and error image; all views are built up front and handed to MyAdapter.
        for (AppPicEntity pic : pics) {
            String url = pic.getPic();
            NetworkImageView imageView = new NetworkImageView(NetAppDetailsActivity.this);
            imageView.setDefaultImageResId(R$drawable.gn_search_file_icon_apk_light);
            imageView.setErrorImageResId(R$drawable.gn_search_file_icon_apk_light);
            imageView.setImageUrl(url, mImageLoader);
            imageView.setLayoutParams(new Gallery.LayoutParams(Util.dip2px(this, 125), Util.dip2px(this, 195)));
            images.add(imageView);
        }
        mGallery.setAdapter(new MyAdapter(images));
        // Opens the gallery on the second screenshot when there is one.
        if (images.size() > 1) {
            mGallery.setSelection(1);
        }
        // Package-added broadcasts carry a package: data URI, so the filter has to declare that
        // scheme or no broadcast would match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        mReceiver = new PackageReceiver();
        registerReceiver(mReceiver, filter);
        registerFinishReceiver();
        // Subscribing last means download events only arrive once every view field is set.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was registered, then cleared so it is not
        // unregistered twice.
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (null != mFinishReceiver) {
            unregisterReceiver(mFinishReceiver);
            mFinishReceiver = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Serves the prebuilt screenshot views to the Gallery; a position maps straight to a list
     * index, and the item id is the position itself.
     */
    static class MyAdapter extends BaseAdapter {
        private ArrayList<NetworkImageView> views;

        public MyAdapter(ArrayList<NetworkImageView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (null != views) {
                count = views.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            if (null != views) {
                item = views.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When the Gallery offers a recycled view, that view is returned as it is; otherwise
            // the prebuilt view for the position is used.
            View view = null;
            if (null != convertView) {
                view = convertView;
            } else {
                view = views.get(position);
            }
            return view;
        }
    }

    /**
     * Switches the button to open when the package that was just added is the app shown here.
     */
    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getDataString();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // The data string has the form package: followed by the name, so stripping the prefix
            // leaves the bare package name to compare.
            action = action.replace("package:", "");
            if (action.equals(mEntity.getPackageName())) {
                mButton.setText(R$string.hot_app_btn_open);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Success event) {
        Log.d(TAG, "onEventMainThread-Success");
        String url = event.getUrl();
        // Events for other downloads are skipped by comparing APK URLs. On a match, the entity
        // takes the event's bytes-and-status array, so the next click reads the new status.
        if (mEntity.getApkUrl().equals(url)) {
            int[] mArray = event.getBytesAndStatus();
            mEntity.setBytesAndStatus(mArray);
            onSuccess(url);
        }
    }

    /**
     * Sets the install label that clickButton compares against, and fills the progress bar.
     */
    public void onSuccess(String url) {
        mButton.setText(R$string.hot_app_btn_install);
        mButton.setProgress(100);
        Toast.makeText(getApplicationContext(), R$string.hot_app_download_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在UI线程中订阅下载失败事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Failure event) {
        Log.d(TAG, "onEventMainThread-Failure");
        String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            // The percentage is computed as in onCreate from the event's byte count and the
            // entity's size; unlike the success handler, the entity's stored array is left
            // unchanged.
            int[] mArray = event.getBytesAndStatus();
            long current = mArray[0];
            long total = mEntity.getSize();
            int progress = (int) (100 * current / total);
            mButton.setProgress(progress);
            // Event status 0 offers download again; any other status offers continue.
            mButton.setText(mArray[2] == 0 ? R$string.hot_app_btn_download : R$string.hot_app_btn_continue);
        }
        // The toast sits outside the URL check, so it shows for a failure of any download.
        Toast.makeText(getApplicationContext(), R$string.hot_app_download_failure, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在UI线程中订阅下载更新事件（下载中）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Update event) {
        // Recomputes the percentage from the event's bytes and keeps the pause label while a
        // download for this URL reports progress.
        String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            int[] mArray = event.getBytesAndStatus();
            long current = mArray[0];
            long total = mEntity.getSize();
            int progress = (int) (100 * current / total);
            mButton.setProgress(progress);
            mButton.setText(R$string.hot_app_btn_pause);
        }
    }

    /**
     * 在UI线程中订阅下载暂停事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Pause event) {
        Log.d(TAG, "onEventMainThread-Pause");
        String url = event.getUrl();
        // Only the label changes here; the progress bar keeps its last value.
        if (mEntity.getApkUrl().equals(url)){
            int[] mArray = event.getBytesAndStatus();
            mButton.setText(R$string.hot_app_btn_continue);
        }
    }
}
