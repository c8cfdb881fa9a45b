/*
 * Keeps a map from APK URL to system DownloadManager id, restored from DownloadDao on creation,
 * and uses it to start, pause or resume APK downloads. Each DownloadEvent received on the EventBus
 * either enqueues a new download or toggles an existing one. A ContentObserver on the downloads
 * provider turns per-download changes into Failure, Pause, Update and Success events posted back
 * on the EventBus. A connectivity receiver pauses every running tracked download when the network
 * drops. mSuccessApks, shared with the observer, ensures a Success event is posted only once per
 * URL after it is marked unfinished.
 */
package com.quatalio.app.android.timelyInfo.apk;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obtatec.providers.downloads.ControlDownloadUtils;
import com.quatalio.app.android.timelyInfo.apk.db.DownloadDao;
import com.quatalio.app.android.timelyInfo.apk.net.NetworkDataAPI;
import com.quatalio.app.android.timelyInfo.apk.net.event.DownloadEvent;
import com.quatalio.app.android.timelyInfo.apk.util.NetUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadService extends Service {

    private static final String CONTENT_DOWNLOADS_MY_DOWNLOADS = "content://downloads/my_downloads";
    protected static final String TAG = "FileManager_DownloadService";
    /**
     * APK URL to DownloadManager id; filled in onCreate from the DAO and in downloadApp after
     * enqueue, and read by the receiver and observer.
     */
    private ConcurrentHashMap<String, Long> mDownloadApks;
    /**
     * Per URL, whether Success has already been posted; RUNNING resets it to false so a later
     * SUCCESSFUL posts once.
     */
    private ConcurrentHashMap<String, Boolean> mSuccessApks;
    private DownloadManager mDownloadManager;
    private DownloadDao mDao;
    private DownloadChangeObserver downloadObserver;

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            // Only a connectivity change that leaves no usable network triggers pausing; gaining a
            // network resumes nothing.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                    !NetUtil.isNetworkAvailable(context)) {
                interuptAll();
            }
        }
    };

    private void downloadApp(DownloadEvent event) {
        // The DAO decides first; if it says not first, the id is still re-checked, so a URL
        // missing from the map or whose id the DownloadManager no longer knows is enqueued again.
        boolean first = mDao.isFirst(event.getApkUrl());
        if (!first) {
            Long knownId = mDownloadApks.get(event.getApkUrl());
            first = knownId == null || isFirstDownload(knownId);
        }
        Log.d(TAG, "first:" + first);
        if (first) {
            // The report is sent only for a newly enqueued download, not for pause or resume
            // toggles.
            NetworkDataAPI.reportDataToYiYongHui(this, event.getAppid(), true);
            String url = event.getApkUrl();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, event.getDownloadFileName());
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle(event.getAppName());
            long downloadId = mDownloadManager.enqueue(request);
            // Persisting the id lets onCreate rebuild mDownloadApks after the service restarts.
            mDao.insert(event.getApkUrl(), event.getSize(), downloadId);
            mDownloadApks.put(event.getApkUrl(), downloadId);
        } else {
            // Not first here means knownId was non-null and the DownloadManager still has a row
            // for it, so this lookup finds an id.
            Long downloadId = mDownloadApks.get(event.getApkUrl());
            int[]bytesAndStatus = getBytesAndStatus(downloadId);
            // Acts as a toggle: a paused download resumes, a running one pauses, and PENDING,
            // SUCCESSFUL or FAILED leave it untouched.
            if (bytesAndStatus[2] == DownloadManager.STATUS_PAUSED) {

                ControlDownloadUtils.continueDownload(this, downloadId);

            } else if (bytesAndStatus[2] == DownloadManager.STATUS_RUNNING) {

                ControlDownloadUtils.pauseDownload(this, downloadId);

            }
        }
    }

    /**
     * @return bytesAndStatus[0] = downloaded bytes, [1] = total bytes, [2] = status
     */
    private int[] getBytesAndStatus(long downloadId) {
        // Defaults stay when no row matches: for example, a removed download returns {-1, -1, 0},
        // and the observer treats status 0 as failure.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                // Sizes are read with getInt, so counts above Integer.MAX_VALUE bytes do not fit
                // in this array.
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(
                        DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * Queries each tracked id separately and pauses only those whose current status is RUNNING;
     * paused, pending or finished ones are skipped.
     */
    private void interuptAll() {
        for (Map.Entry<String, Long> each : mDownloadApks.entrySet()) {
            int[] bytesAndStatus = getBytesAndStatus(each.getValue());
            if (bytesAndStatus[2] == DownloadManager.STATUS_RUNNING) {
                ControlDownloadUtils.pauseDownload(this, each.getValue());
            }
        }
    }

    /**
     * Returns false only when a row exists for the id; a null or empty cursor, or an exception
     * during the query, counts as first and leads to a fresh enqueue.
     */
    private boolean isFirstDownload(long downloadid) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadid);
        Cursor cursor = null;
        try {
            cursor = mDownloadManager.query(query);
            if (cursor == null || cursor.getCount() <= 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * These four helpers post to the default EventBus, and the event's class tells subscribers the
     * outcome; the array is passed as received.
     */
    private void sendFailure(String apkUrl, int[] bytesAndStatus) {
        EventBus.getDefault().post(new DownloadEvent.Failure(apkUrl, bytesAndStatus));
    }

    private void sendPause(String apkUrl, int[] bytesAndStatus) {
        EventBus.getDefault().post(new DownloadEvent.Pause(apkUrl, bytesAndStatus));
    }

    private void sendSuccess(String apkUrl, int[] bytesAndStatus) {
        EventBus.getDefault().post(new DownloadEvent.Success(apkUrl, bytesAndStatus));
    }

    private void sendUpdate(String apkUrl, int[] bytesAndStatus) {
        EventBus.getDefault().post(new DownloadEvent.Update(apkUrl, bytesAndStatus));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Maps are created before any receiver or observer is registered, so their callbacks never
        // see them unset.
        mDownloadApks = new ConcurrentHashMap<>();
        mSuccessApks = new ConcurrentHashMap<>();
        mDownloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        mDao = DownloadDao.getInstance(this.getApplicationContext());
        Cursor cursor = null;
        try {
            cursor = mDao.queryAll();
            // Rows use the columns url and downloadid; a later row with the same url replaces the
            // earlier id in the map.
            if (cursor.moveToFirst()) {
                do {
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    long downloadid = cursor.getLong(cursor.getColumnIndex("downloadid"));
                    mDownloadApks.put(url, downloadid);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failed restore is only logged; the service still starts with whatever entries were
            // loaded.
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration happens after the map is restored, so the first callbacks can already match
        // restored ids.
        registerReceiver(myNetReceiver, filter);
        EventBus.getDefault().register(this);
        // The Handler is created on the thread running onCreate, which delivers onChange there;
        // onDownloadEvent also runs on the main thread.
        downloadObserver = new DownloadChangeObserver(new Handler());
        // true for notifyForDescendants, so changes to individual download URIs under this path
        // reach the observer.
        this.getContentResolver().registerContentObserver(Uri.parse(CONTENT_DOWNLOADS_MY_DOWNLOADS), true, downloadObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }
        // Each registration made in onCreate is undone here so the destroyed service stops
        // receiving broadcasts, provider changes and events.
        this.getContentResolver().unregisterContentObserver(downloadObserver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        // Every DownloadEvent posted on the default EventBus, including its Failure, Pause,
        // Success and Update types, reaches downloadApp.
        downloadApp(event);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the base Service default; the service runs only while started.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // null means clients cannot bind; the service is reached only through EventBus events.
        return null;
    }

    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Notifications for the bare collection URI carry no id and are ignored; only
            // per-download URIs are matched below.
            if (uri.toString().equals(CONTENT_DOWNLOADS_MY_DOWNLOADS)) {
                Log.d(TAG, "uri:" + uri.toString());
                return;
            } else {
                for (Map.Entry<String, Long> each : mDownloadApks.entrySet()) {
                    // parseId reads the last path segment as the id, for example a URI ending in
                    // /42 gives 42, compared with each tracked id.
                    long downloadId = ContentUris.parseId(uri);
                    if (each.getValue() == downloadId) {
                        String apkUrl = each.getKey();
                        int[] bytesAndStatus = getBytesAndStatus(downloadId);
                        Log.d(TAG, "onChange:uri:" + uri.toString() + " downloadId:" + downloadId +
                                " bytesAndStatus[0]:" + bytesAndStatus[0] + " bytesAndStatus[1]:" + bytesAndStatus[1] +
                                " bytesAndStatus[2]:" + bytesAndStatus[2]);
                        switch (bytesAndStatus[2]) {
                            // 0: the download is no longer found in the download manager
                            case 0:
                            case DownloadManager.STATUS_FAILED:
                                sendFailure(apkUrl, bytesAndStatus);
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                sendPause(apkUrl, bytesAndStatus);
                                break;
                            case DownloadManager.STATUS_PENDING:
                                // Pending downloads post nothing; subscribers hear again only when
                                // the status moves on.
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                // Marking false here arms the once-only Success post for when this
                                // download completes.
                                mSuccessApks.put(apkUrl, false);
                                sendUpdate(apkUrl, bytesAndStatus);
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                Boolean success = mSuccessApks.get(apkUrl);
                                // A completion seen with no prior RUNNING entry, for example after
                                // a restart, is first marked false so Success is still posted
                                // once.
                                if (success == null) {
                                    Log.e(TAG, "success == null");
                                    mSuccessApks.put(apkUrl, false);
                                }
                                // true means Success was already posted for this URL, so repeated
                                // SUCCESSFUL notifications only log.
                                if (mSuccessApks.get(apkUrl) == false) {
                                    Log.d(TAG, "success." + apkUrl);
                                    mSuccessApks.put(apkUrl, true);
                                    sendSuccess(apkUrl, bytesAndStatus);
                                } else {
                                    Log.d(TAG, "success.true");
                                }
                                break;
                        }
                    }
                }
                super.onChange(selfChange, uri);
            }
        }
    }
}
