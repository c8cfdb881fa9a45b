/*
 * Shows the details of one downloadable app passed in the starting intent, and moves a single
 * progress button through the download, pause, continue, install and open labels. onCreate reads
 * the entity and sets the button from its stored byte count and DownloadManager status. It then
 * fills the icon, texts and a screenshot gallery, and registers a package-added receiver, a finish
 * receiver and an EventBus subscriber. Download events on EventBus update the button only when
 * their URL matches the entity's APK URL. clickButton reads the entity status, then opens the app,
 * installs it, asks for confirmation or posts a DownloadEvent, and onDestroy undoes the
 * registrations.
 */
package com.tt.wingman.lwsv.apk;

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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.oppo.wingman.lwsv.ad.utils.DialogUtil;
import com.oppo.wingman.lwsv.ad.utils.NetworkUtil;
import com.oppo.wingman.lwsv.ad.utils.NoDoubleClickListener;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.tt.wingman.lwsv.apk.net.HotImageCache;
import com.tt.wingman.lwsv.apk.net.NetworkClient;
import com.tt.wingman.lwsv.apk.net.event.DownloadEvent;
import com.tt.wingman.lwsv.apk.net.vo.AppPicEntity;
import com.tt.wingman.lwsv.apk.net.vo.NetAppEntity;
import com.tt.wingman.lwsv.apk.util.AppManagementUtil;
import com.tt.wingman.lwsv.apk.util.NetUtil;
import com.tt.wingman.lwsv.apk.view.ProgressButton;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.filemanager.FileManagerActivity;
import com.vivo.wingman.lwsv.filemanager.FinishSelfReceiver;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetAppDetailsActivity extends FileManagerActivity {
    private static final String TAG = "FileManager_NetAppDetailsActivity";
    /**
     * The app shown on this screen; every event handler compares against its APK URL, and
     * clickButton reads the byte and status array it holds.
     */
    private NetAppEntity mEntity;
    private NetworkImageView mIcon;
    private AmigoTextView mName, mVersion, mDescribe;
    private Gallery mGallery;
    private ProgressButton mButton;
    private ImageLoader mImageLoader;
    private PackageReceiver mReceiver;
    private FinishSelfReceiver mFinishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the entity nothing can be shown, so the activity finishes before any view or
        // receiver is set up; the null checks in onDestroy depend on this early exit.
        mEntity = (NetAppEntity) getIntent().getSerializableExtra("NetAppDetailApp");
        if (mEntity == null) {
            Log.e(TAG, "mEntity == null");
            finish();
            return;
        }

        // One Volley loader, backed by the shared request queue and HotImageCache, serves the icon
        // and every screenshot.
        mImageLoader = new ImageLoader(NetworkClient.getRequestQueue(getApplicationContext()), HotImageCache.getInstance());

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
        // Clicks pass through NoDoubleClickListener, which hands them on to clickButton.
        mButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                clickButton(v);
            }
        });

        // 初始化buttons的状态
        int[] bytesAndStatus = mEntity.getBytesAndStatus();
        // Index 0 holds the downloaded bytes and index 2 the DownloadManager status; index 1 is
        // not read here.
        long progress = bytesAndStatus[0];
        int status = bytesAndStatus[2];
        Log.d(TAG, "status:" + status);
        long size = mEntity.getSize();
        // A failed download gets the same continue label as a paused one; any status not matched
        // here, such as 0, falls through to the plain download label.
        if (DownloadManager.STATUS_PAUSED == status || DownloadManager.STATUS_FAILED == status) {
            mButton.setText(R.string.hot_app_btn_continue);
        } else if (DownloadManager.STATUS_RUNNING == status) {
            mButton.setText(R.string.hot_app_btn_pause);
        } else if (DownloadManager.STATUS_SUCCESSFUL == status) {
            // A finished download may already be installed, so the label also depends on
            // AppManagementUtil.hasInstalled and not only on the download status.
            if (AppManagementUtil.hasInstalled(mEntity.getPackageName())) {
                mButton.setText(R.string.hot_app_btn_open);
            } else {
                mButton.setText(R.string.hot_app_btn_install);
            }
        } else {
            mButton.setText(R.string.hot_app_btn_download);
        }

        // Multiplying before dividing keeps the integer result exact, so 512000 of 2048000 bytes
        // gives 51200000 / 2048000 = 25; the long product keeps large APK sizes from overflowing.
        int percent = (int) ((progress * 100) / size);
        // A zero percent leaves the button's progress as it is.
        if (percent != 0) {
            mButton.setProgress(percent);
        }

        mIcon.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
        mIcon.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
        mIcon.setImageUrl(mEntity.getIconUrl(), mImageLoader);
        mName.setText(mEntity.getName());
        mVersion.setText(mEntity.getVersionName());
        mDescribe.setText(mEntity.getDescribe());

        ArrayList<AppPicEntity> pics = mEntity.getPics();

        ArrayList<NetworkImageView> views = new ArrayList<NetworkImageView>();

        int width = getResources().getDisplayMetrics().widthPixels / 3;

        // Each screenshot gets its own NetworkImageView, built up front; MyAdapter later hands
        // these ready-made views to the Gallery.
        for (AppPicEntity ape : pics) {
            String picUrl = ape.getPic();
            NetworkImageView image = new NetworkImageView(this);
            image.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
            image.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
            image.setImageUrl(picUrl, mImageLoader);
            image.setLayoutParams(new Gallery.LayoutParams(Util.dip2px(this, 125),
                    Util.dip2px(this, 195)));
            views.add(image);
        }

        mGallery.setAdapter(new MyAdapter(views));
        // Makes the second screenshot, index 1, the selected item that the Gallery centres.
        mGallery.setSelection(1);

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so the filter needs this scheme or it
        // will not match them.
        filter.addDataScheme("package");
        mReceiver = new PackageReceiver();
        registerReceiver(mReceiver, filter);

        registerFinishReceiver();

        // Subscribes the four onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    /**
     * Lets a broadcast of the finish action reach a FinishSelfReceiver that is built with this
     * activity.
     */
    private void registerFinishReceiver() {
        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter filter = new IntentFilter("com.vivo.wingman.lwsv.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, filter);
    }

    /**
     * Switches the label to open once the shown package is installed, so a later click in the
     * successful state launches the app instead of installing it.
     */
    private class PackageReceiver extends BroadcastReceiver {
        public void onReceive(final Context context, final Intent intent) {
            final String packageName = intent.getDataString();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            // The data string has the form package:<name>; removing the prefix leaves the bare
            // package name to compare.
            final String pn = packageName.replace("package:", "");
            if (pn.equals(mEntity.getPackageName())) {
                mButton.setText(R.string.hot_app_btn_open);
            }
        }
    }

    /**
     * Handlers run on the main thread because they change views, and each one ignores events whose
     * URL is not this entity's APK URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Success event) {
        Log.d(TAG, "onEventMainThread-Success");
        final String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            int[] bytesAndStatus = event.getBytesAndStatus();
            // Storing the event's array in the entity lets clickButton see the new status on the
            // next click.
            mEntity.setBytesAndStatus(bytesAndStatus);
            onSuccess(url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Failure event) {
        Log.d(TAG, "onEventMainThread-Failure");
        final String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            int[] bytesAndStatus = event.getBytesAndStatus();
            long progress = bytesAndStatus[0];
            long size = mEntity.getSize();
            int percent = (int) ((progress * 100) / size);// 1:100 = p:x
            mButton.setProgress(percent);
            int status = bytesAndStatus[2];
            // A status of 0 maps to the download label and any other status to continue.
            int text = status == 0 ? R.string.hot_app_btn_download : R.string.hot_app_btn_continue;
            mButton.setText(text);
        }

        Toast.makeText(getApplicationContext(), R.string.hot_app_download_failure, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Update event) {
        final String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            int[] bytesAndStatus = event.getBytesAndStatus();
            long progress = bytesAndStatus[0];
            long size = mEntity.getSize();
            int percent = (int) ((progress * 100) / size);
            mButton.setProgress(percent);
            // A progress update sets the label to pause while the bar advances.
            mButton.setText(R.string.hot_app_btn_pause);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Pause event) {
        Log.d(TAG, "onEventMainThread-Pause");
        final String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url)) {
            int[] bytesAndStatus = event.getBytesAndStatus();
            // Only the label changes here; the progress bar keeps its last value.
            mButton.setText(R.string.hot_app_btn_continue);
        }
    }

    /**
     * Fills the bar and offers install; PackageReceiver changes the label to open once the package
     * is added.
     */
    public void onSuccess(final String url) {
        mButton.setText(R.string.hot_app_btn_install);
        mButton.setProgress(100);
        Toast.makeText(getApplicationContext(), R.string.hot_app_download_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts on the entity's stored status: after a successful download the button's own text
     * chooses the action, and otherwise a network check comes before any download request.
     */
    public void clickButton(View v) {
        int[] bytesAndStatus = mEntity.getBytesAndStatus();
        int status = bytesAndStatus[2];
        Log.d(TAG, "status: " + status);
        if (DownloadManager.STATUS_SUCCESSFUL == status) {
            CharSequence text = "";
            if (v instanceof ProgressButton) {
                ProgressButton btn = (ProgressButton) v;
                text = btn.getText();
            }

            // Comparing against the localized strings ties the action to the label that onCreate,
            // PackageReceiver or onSuccess last set; any other text is only logged.
            if (text.equals(getString(R.string.hot_app_btn_open))) {

                Intent intent = AppManagementUtil.getLaunchIntentForPackage(mEntity.getPackageName());
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Log.e(TAG, "intent == null.");
                }
            } else if (text.equals(getString(R.string.hot_app_btn_install))) {
                AppManagementUtil.install(this, mEntity);
            } else {
                Log.e(TAG, "has exception.");
            }
        } else {
            // With no network at all, the click stops here with a toast.
            boolean networkAvailable = NetUtil.isNetworkAvailable(AmigoFileManagerApp.getInstance());
            if (!networkAvailable) {
                Toast.makeText(this, R.string.hot_app_footer_network_err, Toast.LENGTH_SHORT).show();
                return;
            }

            // When Wi-Fi is off, a download with status 0 or paused first shows DialogUtil's
            // confirm dialog for the entity instead of posting; any other status posts directly.
            if (!NetworkUtil.isWifiAvailable()) {
                // 流量下载
                if (status == 0 || status == DownloadManager.STATUS_PAUSED) {
                    DialogUtil.showConfirmDialog(this, mEntity);
                } else {
                    Statistics.onEvent(this, "热门应用下载");
                    // Hands the entity to whichever EventBus subscriber handles DownloadEvent.
                    EventBus.getDefault().post(new DownloadEvent(mEntity));
                }
            } else {
                Statistics.onEvent(this, "热门应用下载");
                EventBus.getDefault().post(new DownloadEvent(mEntity));
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The null checks cover the early finish in onCreate, where no receiver was registered;
        // setting the field to null keeps it from being unregistered a second time.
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
     * Adapter over the ready-made screenshot views; a null list counts as empty, and the position
     * doubles as the item id.
     */
    static class MyAdapter extends BaseAdapter {
        private ArrayList<NetworkImageView> view;

        public MyAdapter(ArrayList<NetworkImageView> view) {
            this.view = view;
        }

        @Override
        public int getCount() {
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
        public View getView(int position,
                            View convertView, ViewGroup parent) {
            // The ready-made view for the position is returned only when the Gallery offers no
            // recycled view.
            if (convertView == null) {
                convertView = (View) view.get(position);
            }
            return convertView;
        }
    }
}
