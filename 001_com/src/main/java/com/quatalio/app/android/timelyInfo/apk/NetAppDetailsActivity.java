/*
 * Shows one downloadable app, which arrives as a serialized NetAppEntity under "NetAppDetailApp",
 * with a single ProgressButton whose label and progress follow the entity's bytes-and-status array
 * (index 0 bytes, index 2 state). onCreate reads the entity, picks the initial label, loads the
 * icon and the screenshot Gallery through a Volley ImageLoader, and registers a package-added
 * receiver, a finish receiver and EventBus. Clicks go through clickButton, which opens or installs
 * when the state is 8 and otherwise posts a DownloadEvent. Progress comes back as DownloadEvent
 * Success, Failure, Update and Pause events on the main thread, filtered by APK URL. onDestroy
 * unregisters all three registrations.
 */
package com.quatalio.app.android.timelyInfo.apk;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoTextView;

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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatalio.app.android.timelyInfo.apk.net.HotImageCache;
import com.quatalio.app.android.timelyInfo.apk.net.NetworkClient;
import com.quatalio.app.android.timelyInfo.apk.net.event.DownloadEvent;
import com.quatalio.app.android.timelyInfo.apk.net.vo.AppPicEntity;
import com.quatalio.app.android.timelyInfo.apk.net.vo.NetAppEntity;
import com.quatalio.app.android.timelyInfo.apk.util.AppManagementUtil;
import com.quatalio.app.android.timelyInfo.apk.util.NetUtil;
import com.quatalio.app.android.timelyInfo.apk.view.ProgressButton;
import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.filemanager.FileManagerActivity;
import com.quatalio.app.android.timelyInfo.filemanager.FinishSelfReceiver;
import com.quatalio.app.android.timelyInfo.filemanager.R$drawable;
import com.quatalio.app.android.timelyInfo.filemanager.R$id;
import com.quatalio.app.android.timelyInfo.filemanager.R$layout;
import com.quatalio.app.android.timelyInfo.filemanager.R$string;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.utils.DialogUtil;
import com.quatalio.app.android.timelyInfo.utils.NetworkUtil;
import com.quatalio.app.android.timelyInfo.utils.NoDoubleClickListener;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetAppDetailsActivity extends FileManagerActivity {
    private static final String TAG = "FileManager_" + NetAppDetailsActivity.class.getSimpleName();

    private ImageLoader mImageLoader;
    private NetAppEntity mEntity;
    private NetworkImageView mIcon;
    private AmigoTextView mName;
    private AmigoTextView mVersion;
    private AmigoTextView mDescribe;
    private Gallery mGallery;
    private ProgressButton mButton;
    private PackageReceiver mReceiver;
    private FinishSelfReceiver mFinishReceiver;

    @SuppressWarnings("deprecation")
    private void registerFinishReceiver() {
        mFinishReceiver = new FinishSelfReceiver(this);
        // The FinishSelfReceiver is registered for this custom finish action and is released in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.quatalio.app.android.timelyInfo.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, intentFilter);
    }

    public void clickButton(View v) {
        // The same int[] layout is produced by the download events, so index 2 is the state and
        // index 0 the downloaded bytes.
        int[] values = mEntity.getBytesAndStatus();
        int state = values[2];
        Log.d(TAG, "status: " + state);
        // status 8: download finished
        if (8 == state) {
            // State 8 covers both the open and the install case, so the button's current label
            // decides between them. Text stays empty when the view is not a ProgressButton, which
            // falls through to the error log.
            CharSequence text = "";
            if(v instanceof ProgressButton) {
                ProgressButton button = (ProgressButton) v;
                text = button.getText();
            }
            if (text.equals(getString(R$string.hot_app_btn_open))) {
                Intent intent = AppManagementUtil.getLaunchIntentForPackage(mEntity.getPackageName());
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Log.e(TAG, "intent == null.");
                }
            } else if (text.equals(getString(R$string.hot_app_btn_install))) {
                AppManagementUtil.install(this, mEntity);
            } else {
                Log.e(TAG, "has exception.");
            }
        } else {
            // With no network a toast is shown and nothing is posted.
            if (!NetUtil.isNetworkAvailable(AmigoFileManagerApp.getInstance())) {
                Toast.makeText(this, R$string.hot_app_footer_network_err, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!NetworkUtil.isWifiAvailable()) {
                // On a non-WiFi connection, states 0 and 4 go to a confirmation dialog that gets
                // the entity, while every other state posts the download at once. On WiFi the
                // download is always posted directly.
                if (0 == state || 4 == state) {
                    DialogUtil.showConfirmDialog(this, mEntity);
                } else {
                    Statistics.onEvent(this, "\u70ed\u95e8\u5e94\u7528\u4e0b\u8f7d");
                    // Posts to the default EventBus; the progress events that come back are
                    // handled by this activity's subscribers.
                    EventBus.getDefault().post(new DownloadEvent(mEntity));
                }
            } else {
                Statistics.onEvent(this, "\u70ed\u95e8\u5e94\u7528\u4e0b\u8f7d");
                EventBus.getDefault().post(new DownloadEvent(mEntity));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mEntity = (NetAppEntity) intent.getSerializableExtra("NetAppDetailApp");
        // Without an entity the activity finishes before setContentView and before any
        // registration, so every view field and receiver stays null.
        if (null == mEntity) {
            Log.e(TAG, "mEntity == null");
            finish();
            return;
        }

        // One loader, built on the shared request queue and the HotImageCache singleton, serves
        // the icon and every screenshot.
        mImageLoader = new ImageLoader(NetworkClient.getRequestQueue(getApplicationContext()),
                HotImageCache.getInstance());


        setContentView(R$layout.net_app_details_activity);
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R$string.app_details_title);
        mIcon = findViewById(R$id.icon);
        mName = findViewById(R$id.name);
        mVersion = findViewById(R$id.version);
        mDescribe = findViewById(R$id.describe);
        mGallery = findViewById(R$id.gallery);
        mButton = findViewById(R$id.download);
        // Taps are routed through NoDoubleClickListener before they reach clickButton.
        mButton.setOnClickListener(new NoDoubleClickListener() {
            
            @Override
            protected void onNoDoubleClick(View v) {
                clickButton(v);
            }
        });

        int[] values = mEntity.getBytesAndStatus();
        long bytes = values[0];
        int state = values[2];
        Log.d(TAG, "status:"+state);

        long total = mEntity.getSize();
        // Initial label by state: 4 or 16 gives continue, 2 gives pause, 8 gives open if the
        // package is installed and install if not, and anything else gives download.
        if (4 == state || 16 == state) {
            mButton.setText(R$string.hot_app_btn_continue);
        } else if (2 == state) {
            mButton.setText(R$string.hot_app_btn_pause);
        } else if (8 == state) {
            if (AppManagementUtil.hasInstalled(mEntity.getPackageName())) {
                mButton.setText(R$string.hot_app_btn_open);
            } else {
                mButton.setText(R$string.hot_app_btn_install);
            }
        } else {
            mButton.setText(R$string.hot_app_btn_download);
        }

        // bytes is a long, so the product is computed in long before the division. Example: 512000
        // bytes of 2048000 gives 51200000 / 2048000 = 25. A result of 0 leaves the button's
        // progress untouched.
        int progress = (int) ((bytes * 100) / total);
        if (progress != 0) {
            mButton.setProgress(progress);
        }

        mIcon.setDefaultImageResId(R$drawable.gn_search_file_icon_apk_light);
        mIcon.setErrorImageResId(R$drawable.gn_search_file_icon_apk_light);
        mIcon.setImageUrl(mEntity.getIconUrl(), mImageLoader);
        mName.setText(mEntity.getName());
        mVersion.setText(mEntity.getVersionName());
        mDescribe.setText(mEntity.getDescribe());

        ArrayList<AppPicEntity> appPics = mEntity.getPics();
 
        ArrayList<NetworkImageView> imageViews = new ArrayList<NetworkImageView>();
 
        int maxWidth = (int) getResources().getDisplayMetrics().widthPixels/3;
 
        // Each screenshot becomes its own NetworkImageView with a fixed 125x195 dp size, converted
        // to pixels by Util.dip2px, and the same placeholder and error image as the icon.
        for (AppPicEntity entity : appPics) {
            String url = entity.getPic();
            NetworkImageView view = new NetworkImageView(this);
            view.setDefaultImageResId(R$drawable.gn_search_file_icon_apk_light);
            view.setErrorImageResId(R$drawable.gn_search_file_icon_apk_light);
            view.setImageUrl(url, mImageLoader);
            view.setLayoutParams(new Gallery.LayoutParams(Util.dip2px(this, 125), Util.dip2px(this, 195)));
            imageViews.add(view);
        }
 
        MyAdapter adapter = new MyAdapter(imageViews);
        mGallery.setAdapter(adapter);
        // Starts the Gallery on the second image.
        mGallery.setSelection(1);

        // Package-added broadcasts carry a package: URI, so the filter needs the "package" data
        // scheme to match them.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        mReceiver = new PackageReceiver();
        registerReceiver(mReceiver, intentFilter);

        registerFinishReceiver();

        // Registered last, after the views exist, because the subscribers write to mButton.
        EventBus.getDefault().register(this);
    }
    
    /**
     * Serves the prebuilt image views by position and treats a null list as empty. When the
     * Gallery passes in a convertView, that view is returned as it is.
     */
    static class MyAdapter extends BaseAdapter {
        private ArrayList<NetworkImageView> views;
 
        public MyAdapter(ArrayList<NetworkImageView> views) {
            this.views = views;
        }
 
        @Override
        public int getCount() {
            if (views != null)
                return views.size();
            else return 0;
        }
 
        @Override
        public Object getItem(int position) {
            if (views != null)
                return views.get(position);
            else return null;
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
 
            if (convertView == null) {
                return views.get(position);
            }
 
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the early-finish path in onCreate, where no receiver was
        // registered. Clearing the fields stops a second call from unregistering twice.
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
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Success event) {
        Log.d(TAG, "onEventMainThread-Success");
        String url = event.getUrl();
        // Events from every download arrive here, so only the one whose URL matches this entity's
        // APK is applied. The entity's status array is updated so that a later clickButton sees
        // state 8.
        if (mEntity.getApkUrl().equals(url)) {
            int[] values = event.getBytesAndStatus();
            mEntity.setBytesAndStatus(values);
            onSuccess(url);
        }
    }

    /**
     * Marks the download as complete: install label, full progress and a success toast.
     */
    public void onSuccess(String url) {
        mButton.setText(R$string.hot_app_btn_install);
        mButton.setProgress(100);
        Toast.makeText(getApplicationContext(), R$string.hot_app_download_success, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Failure event) {
        Log.d(TAG, "onEventMainThread-Failure");
        String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            int[] values = event.getBytesAndStatus();
            long bytes = values[0];
            long total = mEntity.getSize();
            // Same percentage as in onCreate. A state of 0 after the failure restores the download
            // label, and any other state shows continue. The failure toast sits outside the URL
            // check.
            int progress = (int) ((bytes * 100) / total);
            mButton.setProgress(progress);
            mButton.setText(values[2] == 0 ? R$string.hot_app_btn_download : R$string.hot_app_btn_continue);
        }
        Toast.makeText(getApplicationContext(), R$string.hot_app_download_failure, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Update event) {
        String url = event.getUrl();
        // While bytes arrive, the label reads pause.
        if (mEntity.getApkUrl().equals(url)) {
            int[] values = event.getBytesAndStatus();
            long bytes = values[0];
            long total = mEntity.getSize();
            int progress = (int) ((bytes * 100) / total);
            mButton.setProgress(progress);
            mButton.setText(R$string.hot_app_btn_pause);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Pause event) {
        Log.d(TAG, "onEventMainThread-Pause");
        String url = event.getUrl();
        // Only the label changes; progress stays where the last Update left it.
        if (mEntity.getApkUrl().equals(url)) {
            int[] values = event.getBytesAndStatus();
            mButton.setText(R$string.hot_app_btn_continue);
        }
    }

    private class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:<name>", so stripping the prefix leaves the
            // bare package name to compare with the entity.
            String packageInfo = intent.getDataString();
            if (TextUtils.isEmpty(packageInfo)) {
                return;
            }
            packageInfo = packageInfo.replace("package:", "");
            if (packageInfo.equals(mEntity.getPackageName())) {
                mButton.setText(R$string.hot_app_btn_open);
            }
        }

    }
}
