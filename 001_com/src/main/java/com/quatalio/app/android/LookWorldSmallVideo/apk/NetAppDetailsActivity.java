/*
 * Shows the details of one downloadable app passed in the launch intent and drives its download
 * button. onCreate loads the icon and screenshots through one Volley ImageLoader and maps the
 * entity's stored status and byte count to a ProgressButton label and percentage. A click either
 * opens or installs a finished download, or posts a DownloadEvent on the EventBus. Success,
 * failure, update and pause events for the same APK URL then change the button. A package-added
 * broadcast switches the label to open. The receivers and the bus subscription are registered at
 * the end of onCreate and released in onDestroy.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk;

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
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.HotImageCache;
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.NetworkClient;
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.event.DownloadEvent;
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.vo.AppPicEntity;
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.vo.NetAppEntity;
import com.quatalio.app.android.LookWorldSmallVideo.apk.util.AppManagementUtil;
import com.quatalio.app.android.LookWorldSmallVideo.apk.util.NetUtil;
import com.quatalio.app.android.LookWorldSmallVideo.apk.view.ProgressButton;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileManagerActivity;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FinishSelfReceiver;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$drawable;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;
import com.quatalio.app.android.LookWorldSmallVideo.utils.DialogUtil;
import com.quatalio.app.android.LookWorldSmallVideo.utils.NetworkUtil;
import com.quatalio.app.android.LookWorldSmallVideo.utils.NoDoubleClickListener;
import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetAppDetailsActivity extends FileManagerActivity
{
    /**
     * Entity read from the "NetAppDetailApp" extra. Its APK URL is the key that matches incoming
     * download events, and its bytes-and-status array is read again on every click.
     */
    private NetAppEntity mEntity;

    /**
     * Shared by the icon and every screenshot view, backed by the application request queue and
     * HotImageCache.
     */
    private ImageLoader mImageLoader;

    private PackageReceiver mReceiver;

    private static final String TAG = "FileManager_NetAppDetailsActivity";
    private NetworkImageView mIcon;

    private AmigoTextView mName;

    private AmigoTextView mVersion;

    private AmigoTextView mDescribe;

    private Gallery mGallery;

    private ProgressButton mButton;
    private FinishSelfReceiver mFinishReceiver;

    private void registerFinishReceiver()
    {
        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter filter = new IntentFilter(
                "com.quatalio.app.android.LookWorldSmallVideo.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, filter);
    }

    /**
     * Chooses the action from the entity's status at the moment of the click. When the status is
     * 8, the button's current label decides between launching and installing. Any other status
     * starts or forwards a download through the event bus.
     */
    public void clickButton(View view)
    {
        // Index 0 holds the bytes done and index 2 the status. Other code in this class reads the
        // array with the same layout.
        int[] array = mEntity.getBytesAndStatus();
        int status = array[2];
        Log.d(TAG, "status: " + status);
        if (8 == status)
        {
            CharSequence str = "";
            if (view instanceof ProgressButton)
            {
                str = ((ProgressButton) view).getText();
            }
            // The label is set by onCreate, PackageReceiver and onSuccess, so this text check
            // follows whatever those last wrote. A view that is not a ProgressButton leaves the
            // text empty, matches neither branch and reaches the error log.
            if (str.equals(getString(R$string.hot_app_btn_open)))
            {
                Intent intent = AppManagementUtil
                        .getLaunchIntentForPackage(mEntity.getPackageName());
                if (intent != null)
                {
                    startActivity(intent);
                }
                else
                {
                    Log.e(TAG, "intent == null.");
                }
            }
            else if (str.equals(getString(R$string.hot_app_btn_install)))
            {
                AppManagementUtil.install(this, mEntity);
            }
            else
            {
                Log.e(TAG, "has exception.");
            }
        }
        else
        {
            // With no network the click only shows a toast; nothing is posted.
            if (!NetUtil.isNetworkAvailable(AmigoFileManagerApp.getInstance()))
            {
                Toast.makeText(this, R$string.hot_app_footer_network_err,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            else
            {
                if (!NetworkUtil.isWifiAvailable())
                {
                    // without wifi, a fresh or resumed download needs confirmation
                    if (0 == status || 4 == status)
                    {
                        DialogUtil.showConfirmDialog(this, mEntity);
                        return;
                    }
                }
            }
            // The same DownloadEvent is posted for every status other than 8. The button text is
            // not changed here; it waits for the Update, Pause, Success or Failure events handled
            // below.
            Statistics.onEvent(NetAppDetailsActivity.this, "热门应用下载");
            EventBus.getDefault().post(new DownloadEvent(mEntity));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mEntity = (NetAppEntity) getIntent().getSerializableExtra(
                "NetAppDetailApp");

        // Finishing before any registration leaves both receivers null. The null checks in
        // onDestroy rely on this.
        if (mEntity == null)
        {
            Log.e(TAG, "mEntity == null");
            finish();
            return;
        }

        mImageLoader = new ImageLoader(
                NetworkClient.getRequestQueue(getApplicationContext()),
                HotImageCache.getInstance());

        setContentView(R$layout.net_app_details_activity);

        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(R$string.app_details_title);

        mIcon = (NetworkImageView) findViewById(R$id.icon);

        mName = (AmigoTextView) findViewById(R$id.name);

        mVersion = (AmigoTextView) findViewById(R$id.version);

        mDescribe = (AmigoTextView) findViewById(R$id.describe);

        mGallery = (Gallery) findViewById(R$id.gallery);

        mButton = (ProgressButton) findViewById(R$id.download);
        // The listener forwards clicks to clickButton.
        mButton.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            protected void onNoDoubleClick(View v)
            {
                clickButton(v);
            }
        });

        int[] array = mEntity.getBytesAndStatus();
        long workDone = array[0];
        int status = array[2];
        Log.d(TAG, "status:" + status);
        long totalSize = mEntity.getSize();
        // Maps the stored status to a label: 4 or 16 gives continue, 2 gives pause, 8 gives open
        // or install, and anything else gives download.
        if (4 == status
                || 16 == status)
        {
            mButton.setText(R$string.hot_app_btn_continue);
        }
        else if (2 == status)
        {
            mButton.setText(R$string.hot_app_btn_pause);
        }
        else if (8 == status)
        {
            // download complete: open if installed, otherwise offer install
            if (AppManagementUtil.hasInstalled(mEntity.getPackageName()))
            {
                mButton.setText(R$string.hot_app_btn_open);
            }
            else
            {
                mButton.setText(R$string.hot_app_btn_install);
            }
        }
        else
        {
            mButton.setText(R$string.hot_app_btn_download);
        }
        // workDone is a long, so the product with 100 stays in long range for large files. For
        // example, 3,000,000 bytes of 12,000,000 gives 300,000,000 / 12,000,000 = 25. A result of
        // 0 is not applied, so the button keeps its initial progress.
        int progress = (int) (workDone * 100 / totalSize);
        if (0 != progress)
        {
            mButton.setProgress(progress);
        }
        mIcon.setDefaultImageResId(R$drawable.gn_search_file_icon_apk_light);
        mIcon.setErrorImageResId(R$drawable.gn_search_file_icon_apk_light);
        mIcon.setImageUrl(mEntity.getIconUrl(), mImageLoader);

        mName.setText(mEntity.getName());

        mVersion.setText(mEntity.getVersionName());

        mDescribe.setText(mEntity.getDescribe());

        ArrayList<AppPicEntity> list = mEntity.getPics();

        ArrayList<NetworkImageView> picViews = new ArrayList<NetworkImageView>();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int picDefaultWidth = (int) (screenWidth / 3);
        // Builds one NetworkImageView per screenshot up front. Each view uses the placeholder
        // drawable while it loads and if it fails.
        Iterator<AppPicEntity> iter = list.iterator();
        while (iter.hasNext())
        {
            AppPicEntity entity = iter.next();
            String url = entity.getPic();

            NetworkImageView view = new NetworkImageView(this);
            view.setDefaultImageResId(R$drawable.gn_search_file_icon_apk_light);
            view.setErrorImageResId(R$drawable.gn_search_file_icon_apk_light);
            view.setImageUrl(url, mImageLoader);

            // Each screenshot is fixed at 125 by 195 dp, converted to pixels through Util.dip2px.
            view.setLayoutParams(new Gallery.LayoutParams(Util
                    .dip2px(this, 125.0F), Util.dip2px(this, 195.0F)));
            picViews.add(view);
        }
        MyAdapter adapter = new MyAdapter(picViews);
        mGallery.setAdapter(adapter);
        // Opens the gallery on the second screenshot rather than the first.
        mGallery.setSelection(1);

        // register a receiver to listen to the package added
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a "package:" data URI, so the filter needs this scheme to
        // match them.
        filter.addDataScheme("package");
        mReceiver = new PackageReceiver();
        registerReceiver(mReceiver, filter);

        registerFinishReceiver();
        // Subscribing last means events only reach a fully built screen with its button in place.
        EventBus.getDefault().register(this);
    }

    /**
     * Serves the prebuilt screenshot views by position. A null list counts as empty.
     */
    static class MyAdapter extends BaseAdapter
    {
        private ArrayList<NetworkImageView> view;

        public MyAdapter(ArrayList<NetworkImageView> view)
        {
            this.view = view;
        }

        @Override
        public int getCount()
        {
            return (view != null) ? view.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return (view != null) ? view.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled view is returned unchanged; the prebuilt view is used only when the
            // gallery has none to reuse.
            View itemView = convertView;
            if (null == itemView)
            {
                itemView = view.get(position);
            }
            return itemView;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null checks also cover the early finish in onCreate, where neither receiver was
        // created.
        if (mReceiver != null)
        {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        
        if (mFinishReceiver != null)
        {
            unregisterReceiver(mFinishReceiver);
            mFinishReceiver = null;
        }
        // Unregister from the event bus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Switches the label to open when the installed package is this entity's package.
     */
    private class PackageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String pkgName = intent.getDataString();
            if (TextUtils.isEmpty(pkgName))
            {
                return;
            }
            // For example, "package:com.example.app" becomes "com.example.app" before the
            // comparison.
            pkgName = pkgName.replace("package:", "");
            if (pkgName.equals(mEntity.getPackageName()))
            {
                mButton.setText(R$string.hot_app_btn_open);
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Success event)
    {
        Log.d(TAG, "onEventMainThread-Success");
        String url = event.getUrl();
        // Events for other downloads are ignored by matching on the APK URL.
        if (mEntity.getApkUrl().equals(url))
        {
            int[] array = event.getBytesAndStatus();
            // Storing the new array lets the next clickButton read the updated status and take the
            // open-or-install branch.
            mEntity.setBytesAndStatus(array);
            onSuccess(url);
        }
    }
    
    /**
     * The URL argument is not read; the method sets the install label, full progress and a toast.
     */
    public void onSuccess(String string)
    {
        mButton.setText(R$string.hot_app_btn_install);
        mButton.setProgress(100);
        Toast.makeText(getApplicationContext(),
                R$string.hot_app_download_success, Toast.LENGTH_SHORT)
                .show();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Failure event)
    {
        Log.d(TAG, "onEventMainThread-Failure");
        String url = event.getUrl();
        // The failure toast below is shown whether or not the URL matches.
        if (mEntity.getApkUrl().equals(url))
        {
            int[] array = event.getBytesAndStatus();
            long workDone = array[0];
            int progress = (int) (workDone * 100 / mEntity.getSize());
            mButton.setProgress(progress);
            // A status of 0 after failure shows download; any other status shows continue. The
            // event's array is not stored in the entity here.
            mButton.setText(array[2] == 0 ? R$string.hot_app_btn_download
                    : R$string.hot_app_btn_continue);
        }
        Toast.makeText(getApplicationContext(),
                R$string.hot_app_download_failure, Toast.LENGTH_SHORT).show();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Update event)
    {
        String url = event.getUrl();
        if (mEntity.getApkUrl().equals(url))
        {
            int[] array = event.getBytesAndStatus();
            long workDone = array[0];
            // The percent is computed as in onCreate, but from the event's bytes against the
            // entity's size.
            int progress = (int) (workDone * 100 / mEntity.getSize());
            mButton.setProgress(progress);
            mButton.setText(R$string.hot_app_btn_pause);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Pause event)
    {
        Log.d(TAG, "onEventMainThread-Pause");
        String url = event.getUrl();
        // A matching pause only changes the label to continue; the progress bar keeps its last
        // value.
        if (mEntity.getApkUrl().equals(url))
        {
            int[] array = event.getBytesAndStatus();
            mButton.setText(R$string.hot_app_btn_continue);
        }
    }
}
