/*
 * Runs as a started service that queues APK downloads with the system DownloadManager and reports
 * their progress over EventBus. A DownloadEvent posted by other code reaches onDownloadEvent,
 * which either enqueues a new download or toggles pause and resume on an existing one. Download
 * URL to download id pairs live in mDownloadApks, restored from DownloadDao at creation and added
 * to on each enqueue. A content observer on the downloads provider maps each changed row back to
 * its URL and posts Update, Pause, Failure or Success events. A connectivity receiver pauses every
 * running download when the network is lost.
 */
package com.obtatec.filemanager.apk;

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

import com.obtatec.filemanager.apk.db.DownloadDao;
import com.obtatec.filemanager.apk.net.NetworkDataAPI;
import com.obtatec.filemanager.apk.net.event.DownloadEvent;
import com.obtatec.filemanager.apk.util.NetUtil;
import com.obtatec.providers.downloads.ControlDownloadUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class DownloadService extends Service {
    protected static final String TAG = "FileManager_DownloadService";
    private DownloadManager mDownloadManager;
    /**
     * Maps each APK URL to its DownloadManager id; the observer and interuptAll walk this map to
     * find which URL a download row belongs to.
     */
    private ConcurrentHashMap<String, Long> mDownloadApks;
    /**
     * Per URL flag set once Success has been posted, so repeated change notifications for a
     * finished download post it only once; a RUNNING notification clears it again.
     */
    private ConcurrentHashMap<String, Boolean> mSuccessApks;
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:"+action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!NetUtil.isNetworkAvailable(context)) {
                    interuptAll();
                }
            }
        }
    };
    private DownloadChangeObserver downloadObserver;
    private static final String CONTENT_DOWNLOADS_MY_DOWNLOADS = "content://downloads/my_downloads";
    private DownloadDao mDao;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The bare collection URI carries no row id, so there is nothing to parse or match and
            // it is skipped.
            if(uri.toString().equals(CONTENT_DOWNLOADS_MY_DOWNLOADS)) {
                Log.d(TAG, "uri:"+uri.toString());
                return;
            }
            Set<Map.Entry<String,Long>> entrys = mDownloadApks.entrySet();
            for (Map.Entry<String,Long> entry: entrys) {
                // Each map entry is compared with the id taken from the URI; a URL whose stored id
                // matches gets the event built from that row's current bytes and status.
                long downloadId = ContentUris.parseId(uri);
                if (entry.getValue() == downloadId) {
                    String apkUrl = entry.getKey();
                    int[] bytesAndStatus = getBytesAndStatus(downloadId);
                    Log.d(TAG, "onChange:uri:"+uri.toString()+" downloadId:"+downloadId+" bytesAndStatus[0]:"+bytesAndStatus[0]+" bytesAndStatus[1]:"+bytesAndStatus[1]+" bytesAndStatus[2]:"+bytesAndStatus[2]);
                    switch(bytesAndStatus[2]) {
                        // no download row was found
                        case 0:
                            sendFailure(apkUrl, bytesAndStatus);
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            mSuccessApks.put(apkUrl, false);
                            sendUpdate(apkUrl, bytesAndStatus);
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            sendPause(apkUrl, bytesAndStatus);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            sendFailure(apkUrl, bytesAndStatus);
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // A restored download has no flag yet, so one is created as false,
                            // which lets the first success notification post its event.
                            if (mSuccessApks.get(apkUrl) == null) {
                                Log.e(TAG, "success == null");
                                mSuccessApks.put(apkUrl, false);
                            }
                            if (!mSuccessApks.get(apkUrl)) {
                                Log.d(TAG, "success."+apkUrl);
                                mSuccessApks.put(apkUrl, true);
                                sendSuccess(apkUrl, bytesAndStatus);
                            } else {
                                Log.d(TAG, "success.true");
                            }
                            break;
                         default:
                    }
                }
            }
            super.onChange(selfChange, uri);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both maps must exist before the receiver, EventBus and observer are registered below,
        // since all three read mDownloadApks.
        mDownloadApks = new ConcurrentHashMap<String, Long>();
        mSuccessApks = new ConcurrentHashMap<String, Boolean>();
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        mDao = DownloadDao.getInstance(getApplicationContext());
        Cursor cursor = null;
        try {
            // Reloads saved URL and id pairs so downloads started before a restart are still
            // matched; on any error the failure is logged and the service runs with whatever rows
            // were read.
            cursor = mDao.queryAll();
            if (cursor.moveToFirst()) {
                do {
                    String apkUrl = null;
                    long downloadId = 0;
                	apkUrl = cursor.getString(cursor.getColumnIndex("url"));
                	downloadId = cursor.getLong(cursor.getColumnIndex("downloadid"));
                	mDownloadApks.put(apkUrl, downloadId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, intentFilter);
        EventBus.getDefault().register(this);

        // The Handler is created on the thread running onCreate, so onChange runs there as well,
        // alongside the MAIN-mode EventBus subscriber.
        downloadObserver = new DownloadChangeObserver(new Handler());
        getContentResolver().registerContentObserver(Uri.parse(CONTENT_DOWNLOADS_MY_DOWNLOADS), true, downloadObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate.
        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }
        getContentResolver().unregisterContentObserver(downloadObserver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        downloadApp(event);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    private void downloadApp(DownloadEvent event) {
        // A download is treated as new if the DAO says so, if the URL has no stored id, or if
        // DownloadManager no longer has a row for that id; otherwise the stored download is
        // controlled instead of queued again.
        boolean isFirst = mDao.isFirst(event.getApkUrl());
        if(!isFirst) {
            isFirst = !mDownloadApks.containsKey(event.getApkUrl())
                    || isFirstDownload(mDownloadApks.get(event.getApkUrl()));
        }
        Log.d(TAG, "first:"+isFirst);
        if (isFirst) {
            NetworkDataAPI.reportDataToYiYongHui(this, event.getAppid(), true);
            String apkUrl = event.getApkUrl();
            Uri uri = Uri.parse(apkUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Writes into the public Downloads directory under the name carried by the event, with
            // the APK MIME type and the app name as the notification title.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, event.getDownloadFileName());
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);//设置数据下载界面是否可见
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle(event.getAppName());
            long downloadId = mDownloadManager.enqueue(request);

            // The new id is stored in the DAO and the map together, so the observer can match its
            // rows now and after a restart.
            mDao.insert(event.getApkUrl(), event.getSize(), downloadId);
            mDownloadApks.put(event.getApkUrl(), downloadId);
        } else {
            // Only reached when isFirst is false, which requires the URL to be in mDownloadApks,
            // so this lookup finds an id.
            long downloadId = mDownloadApks.get(event.getApkUrl());
            int[] bytesAndStatus = getBytesAndStatus(downloadId);
            // A second event for the same URL acts as a toggle: PAUSED resumes, RUNNING pauses,
            // and any other status, such as successful or failed, does nothing.
            if (bytesAndStatus[2] == DownloadManager.STATUS_PAUSED) {
                ControlDownloadUtils.continueDownload(this, downloadId);
            } else if (bytesAndStatus[2] == DownloadManager.STATUS_RUNNING){
                ControlDownloadUtils.pauseDownload(this, downloadId);
            }
        }
    }

    /**
     * Returns bytes downloaded so far, total bytes and status; the defaults -1, -1 and 0 are kept
     * when the query returns no row.
     */
    private int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[] { -1, -1, 0 };
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * Asks ControlDownloadUtils to pause each tracked download whose current status is RUNNING;
     * paused, finished or missing downloads are left alone.
     */
    private void interuptAll() {
        Set<Map.Entry<String,Long>> entrys = mDownloadApks.entrySet();
        for (Map.Entry<String,Long> entry: entrys) {
            int[] bytesAndStatus = getBytesAndStatus(entry.getValue());
            if (bytesAndStatus[2] == DownloadManager.STATUS_RUNNING) {
                ControlDownloadUtils.pauseDownload(this, entry.getValue());
            }
        }
    }

    //是否第一次下载
    private boolean isFirstDownload(long downloadId) {
        // Stays true when the query fails or returns no rows, so a download removed from
        // DownloadManager, for example through its UI, is queued again.
        boolean isFirst = true;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = mDownloadManager.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                isFirst = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isFirst;
    }

    private void sendSuccess(String apkUrl, int[] bytesAndStatus) {
        // Success, Failure, Update and Pause events each carry the URL and the same three-value
        // array that getBytesAndStatus returned.
        DownloadEvent.Success success = new DownloadEvent.Success(apkUrl, bytesAndStatus);
        EventBus.getDefault().post(success);
    }

    private void sendFailure(String apkUrl, int[] bytesAndStatus) {
        DownloadEvent.Failure failure = new DownloadEvent.Failure(apkUrl, bytesAndStatus);
        EventBus.getDefault().post(failure);
    }

    private void sendUpdate(String apkUrl, int[] bytesAndStatus) {
        DownloadEvent.Update update = new DownloadEvent.Update(apkUrl, bytesAndStatus);
        EventBus.getDefault().post(update);
    }

    private void sendPause(String apkUrl, int[] bytesAndStatus) {
        DownloadEvent.Pause pause = new DownloadEvent.Pause(apkUrl, bytesAndStatus);
        EventBus.getDefault().post(pause);
    }


}
