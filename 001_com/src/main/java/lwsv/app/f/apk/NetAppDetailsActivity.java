/*
 * Shows one downloadable app passed in through the launching intent, and drives its single button
 * through download, pause, continue, install and open labels. onCreate reads the entity's
 * byte-and-status array to pick the first label and progress, then fills the icon, the text and a
 * screenshot gallery. It registers a package-added receiver, a finish receiver and an EventBus
 * subscription, and onDestroy undoes all three. Clicks go through clickButton, which launches or
 * installs a finished download or posts a DownloadEvent. The download side answers with Success,
 * Failure, Update and Pause events, and each handler checks the APK URL against mEntity before
 * changing the button.
 */
package lwsv.app.f.apk;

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

import java.util.ArrayList;

import lwsv.app.f.apk.net.HotImageCache;
import lwsv.app.f.apk.net.NetworkClient;
import lwsv.app.f.apk.net.event.DownloadEvent;
import lwsv.app.f.apk.net.vo.AppPicEntity;
import lwsv.app.f.apk.net.vo.NetAppEntity;
import lwsv.app.f.apk.util.AppManagementUtil;
import lwsv.app.f.apk.util.NetUtil;
import lwsv.app.f.apk.view.ProgressButton;
import lwsv.app.f.filemanager.AmigoFileManagerApp;
import lwsv.app.f.filemanager.FileManagerActivity;
import lwsv.app.f.filemanager.FinishSelfReceiver;
import lwsv.app.f.filemanager.R;
import lwsv.app.f.filemanager.Util;
import lwsv.app.f.utils.DialogUtil;
import lwsv.app.f.utils.NetworkUtil;
import lwsv.app.f.utils.NoDoubleClickListener;
import lwsv.app.f.utils.Statistics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetAppDetailsActivity extends FileManagerActivity{
    
    private static final String TAG = "FileManager_NetAppDetailsActivity";
    
    private FinishSelfReceiver mFinishReceiver;
    
    /**
     * Lets a broadcast with the finish action close this screen; the receiver is kept in
     * mFinishReceiver so onDestroy can unregister it.
     */
    private void registerFinishReceiver() {
        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter intentFilter = new IntentFilter("lwsv.app.f.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, intentFilter);
    };
    
    /**
     * The app being shown, read from the "NetAppDetailSolution" extra in onCreate; the click and
     * event handlers read it, and the Success handler replaces its byte-and-status array.
     */
    private NetAppEntity mEntity;
    
    /**
     * Shared by the header icon and every gallery image, built on the app's request queue with
     * HotImageCache as its cache.
     */
    private ImageLoader mImageLoader;
    
    private NetworkImageView mIcon;
    
    private AmigoTextView mName;
    
    private AmigoTextView mVersion;
    
    private AmigoTextView mDescribe;
    
    private Gallery mGallery;
    
    /**
     * The one action button; its text is also the state the click handler reads, so each label
     * change here changes what the next click does.
     */
    private ProgressButton mButton;
    
    private PackageReceiver mReceiver;
    
    /**
     * Switches the button to the open label when the added package matches the shown app, so the
     * next click on a status-8 entry launches the app instead of installing it.
     */
    private class PackageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString();
            if (TextUtils.isEmpty(packageName)){
                return;
            }
            // The data string arrives as a package URI, e.g. "package:com.example.app", and is cut
            // down to "com.example.app" before the comparison.
            packageName = packageName.replace("package:", "");
            if (packageName.equals(mEntity.getPackageName())){
                mButton.setText(R.string.hot_app_btn_open);
            }
        }
        
    };
    
    /**
     * Acts on the download status held in element 2 of the entity's array; for status 8 the
     * button's own text decides between launching and installing, and every other status leads
     * towards a download.
     */
    public void clickButton(View view) {

        int[] bytes = mEntity.getBytesAndStatus();
        int status = bytes[2];
        Log.d(TAG, "status: " + status);
        if (8 == status) {
            CharSequence text = "";
            // Text stays empty when the view is not a ProgressButton, which falls through to the
            // logging branch below.
            if (view instanceof ProgressButton) {
                ProgressButton button = (ProgressButton) view;
                text = button.getText();
            }

            if (text.equals(getString(R.string.hot_app_btn_open))) {
                Intent intent = AppManagementUtil.getLaunchIntentForPackage(mEntity.getPackageName());
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Log.e(TAG, "intent == null.");
                }
            } else if (text.equals(getString(R.string.hot_app_btn_install))) {
                AppManagementUtil.install(NetAppDetailsActivity.this, mEntity);
            } else {
                Log.e(TAG, "has exception.");
            }
        } else {
            // Any status other than 8 needs some network; with none, only a toast is shown and
            // nothing is posted.
            if (!NetUtil.isNetworkAvailable(AmigoFileManagerApp.getInstance())) {
                Toast.makeText(NetAppDetailsActivity.this,
                        R.string.hot_app_footer_network_err, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!NetworkUtil.isWifiAvailable()) {
                // Without Wi-Fi, statuses 0 and 4 go through a confirmation dialog that is given
                // the entity, while other statuses download at once.
                if (status == 0 || status == 4) {
                    DialogUtil.showConfirmDialog(NetAppDetailsActivity.this, mEntity);
                } else {
                    Statistics.onEvent(NetAppDetailsActivity.this, "\u70ed\u95e8\u5e94\u7528\u4e0b\u8f7d");
                    // Posting a DownloadEvent hands the entity to a subscriber elsewhere; progress
                    // then comes back through the Update handler below.
                    EventBus.getDefault().post(new DownloadEvent(mEntity));
                }
            } else {
                Statistics.onEvent(NetAppDetailsActivity.this, "\u70ed\u95e8\u5e94\u7528\u4e0b\u8f7d");
                EventBus.getDefault().post(new DownloadEvent(mEntity));
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntity = (NetAppEntity) getIntent().getSerializableExtra("NetAppDetailApp");
        // Without the entity nothing can be shown, so the screen closes before any view or
        // receiver is set up; onDestroy's null checks then skip both receivers.
        if (mEntity == null) {
            Log.e(TAG, "mEntity == null");
            finish();
            return;
        }
        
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
        mButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                clickButton(view);
            }
        });
        
        // Element 0 holds downloaded bytes and element 2 the status; 4 or 16 shows continue, 2
        // shows pause, 8 shows open or install depending on whether the package is installed, and
        // any other value shows download.
        int[] bytes = mEntity.getBytesAndStatus();
        long apkDownloadedBytes = bytes[0];
        int status = bytes[2];
        Log.d(TAG, "status:" + status);
        long totalBytes = mEntity.getSize();
        if (4 == status || 16 == status){
            mButton.setText(R.string.hot_app_btn_continue);
        } else if (2 == status){
            mButton.setText(R.string.hot_app_btn_pause);
        } else if (8 == status){
            boolean installed = AppManagementUtil.hasInstalled(mEntity.getPackageName());
            if (installed) {
                mButton.setText(R.string.hot_app_btn_open);
            } else {
                mButton.setText(R.string.hot_app_btn_install);
            }
        } else {
            mButton.setText(R.string.hot_app_btn_download);
        }
        // Percent done, with bytes times 100 done in long: 5,000,000 of 20,000,000 bytes gives
        // 500,000,000 / 20,000,000 = 25. A result of zero leaves the button's progress as it is.
        int progress = (int) ((apkDownloadedBytes * 100)/ totalBytes);
        if (progress != 0) {
            mButton.setProgress(progress);
        }
        mIcon.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
        mIcon.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
        mIcon.setImageUrl(mEntity.getIconUrl(), mImageLoader);
        mName.setText(mEntity.getName());
        mVersion.setText(mEntity.getVersionName());
        mDescribe.setText(mEntity.getDescribe());
        
        // Each screenshot URL gets its own NetworkImageView sized 125 by 195 dp; all of them are
        // built here and handed to the adapter as a fixed list.
        ArrayList<AppPicEntity> pics = mEntity.getPics();
        ArrayList<NetworkImageView> adapterData = new ArrayList<NetworkImageView>();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels / 3;
        for (AppPicEntity appPicEntity : pics) {
            String url = appPicEntity.getPic();
            NetworkImageView networkImageView = new NetworkImageView(this);
            networkImageView.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
            networkImageView.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
            networkImageView.setImageUrl(url, mImageLoader);
            networkImageView.setLayoutParams(new Gallery.LayoutParams(Util.dip2px(this, 125), Util.dip2px(this, 195)));
            adapterData.add(networkImageView);
        }
        
        MyAdapter myAdapter = new MyAdapter(adapterData);
        mGallery.setAdapter(myAdapter);
        // Starts the gallery on the second picture, at position 1.
        mGallery.setSelection(1);
        // Package-added broadcasts carry a package URI, so the filter needs the package data
        // scheme to match them.
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");  
        filter.addDataScheme("package");  
        mReceiver = new PackageReceiver();
        registerReceiver(mReceiver, filter);
        
        registerFinishReceiver();
        // Registered last, after the views exist, because the event handlers write to mButton.
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onDestroy() {
        // The receiver fields are set to null after unregistering, so a later pass would skip
        // them.
        super.onDestroy();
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
     * Runs on the main thread and ignores events for other URLs; the event's array replaces the
     * entity's, so a later click sees the finished status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Success event) {
        Log.d(TAG, "onEventMainThread-Success");
        String apkUrl = event.getUrl();
        if (mEntity.getApkUrl().equals(apkUrl)) {
            int[] bytesAndStatus = event.getBytesAndStatus();
            mEntity.setBytesAndStatus(bytesAndStatus);
            onSuccess(apkUrl);
        }
    }
    
    /**
     * Marks the download as complete with the install label and 100 percent progress; apkUrl is
     * not read.
     */
    public void onSuccess(String apkUrl) {
        mButton.setText(R.string.hot_app_btn_install);
        mButton.setProgress(100);
        Toast.makeText(getApplicationContext(), R.string.hot_app_download_success, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Restores progress from the reported bytes and picks download for status 0 or continue for
     * any other status; the failure toast shows for every Failure event, including ones for other
     * URLs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Failure event) {
        Log.d(TAG, "onEventMainThread-Failure");
        String apkUrl = event.getUrl();
        if (mEntity.getApkUrl().equals(apkUrl)) {
            int[] bytesAndStatus = event.getBytesAndStatus();
            int progress = (int) (bytesAndStatus[0] * 100L / mEntity.getSize());
            mButton.setProgress(progress);
            int status = bytesAndStatus[2];
            int resId = (status == 0) ? R.string.hot_app_btn_download : R.string.hot_app_btn_continue;
            mButton.setText(resId);
        }
        Toast.makeText(getApplicationContext(), R.string.hot_app_download_failure, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Fires repeatedly during a download; the 100L makes the product long, e.g. 1,500,000 of
     * 3,000,000 bytes gives 50, and the label stays at pause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Update event) {
        String apkUrl = event.getUrl();
        if (mEntity.getApkUrl().equals(apkUrl)) {
            int[] bytes = event.getBytesAndStatus();
            int apkDownloadedBytes = bytes[0];
            int progress = (int) ((apkDownloadedBytes * 100L)/ mEntity.getSize());
            mButton.setProgress(progress);
            mButton.setText(R.string.hot_app_btn_pause);
        }
    }
    
    /**
     * Only the label changes, to continue; the reported array is read but not stored, so mEntity
     * keeps its earlier status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Pause event) {
        Log.d(TAG, "onEventMainThread-Pause");
        String apkUrl = event.getUrl();
        if (mEntity.getApkUrl().equals(apkUrl)) {
            event.getBytesAndStatus();
            mButton.setText(R.string.hot_app_btn_continue);
        }
    }
    
    /**
     * Serves a fixed list of image views to the gallery; positions are indexes into that list, and
     * a null list counts as empty.
     */
    static class MyAdapter extends BaseAdapter{
        
        private ArrayList<NetworkImageView> view;
        
        public MyAdapter(ArrayList<NetworkImageView> view) {
            this.view = view;
        }
        
        @Override
        public int getCount() {
            
            return (view != null) ? view.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            
            return (view != null) ? view.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            
            return position;
        }

        /**
         * Returns a recycled view as it is, and otherwise the view built for this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            if (convertView == null){
                v = view.get(position);
            } else{
                v = (View) convertView;
            }
            return v;
        }
        
    }
}
