/*
 * Queues APK downloads through the system DownloadManager when a DownloadEvent arrives on
 * EventBus, and reports their progress back as DownloadEvent subclasses. On creation it reloads
 * url-to-download-ID pairs from DownloadDao into mDownloadApks, so a later event for the same URL
 * reaches the existing system download and toggles it between paused and running instead of
 * enqueuing it again. A ContentObserver on the downloads provider maps each changed row back to
 * its URL and posts Update, Pause, Success or Failure, with mSuccessApks keeping Success to one
 * post per completion. A connectivity receiver pauses running downloads when the network drops,
 * and onDestroy undoes all three registrations.
 */
package com.tt.wingman.lwsv.apk;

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
import com.tt.wingman.lwsv.apk.db.DownloadDao;
import com.tt.wingman.lwsv.apk.net.NetworkDataAPI;
import com.tt.wingman.lwsv.apk.net.event.DownloadEvent;
import com.tt.wingman.lwsv.apk.util.NetUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadService extends Service {

    protected static final String TAG = "FileManager_DownloadService";

    /**
     * Filled from the DAO in onCreate and on each new enqueue, and read by the toggle branch, the
     * observer and interuptAll; the shown code never removes an entry.
     */
    private ConcurrentHashMap<String, Long> mDownloadApks;  //记录下载的apk及其下载ID,便于继续下载以及便于持久化
    /**
     * False while a download runs and true once Success has been posted for it; a missing entry is
     * treated as false.
     */
    private ConcurrentHashMap<String, Boolean> mSuccessApks;  //记录apk是否已通知下载成功

    private DownloadManager mDownloadManager;

    private DownloadDao mDao;
    /**
     * The observer is registered on this URI with descendants, so a change to one download arrives
     * as this URI with the download ID appended.
     */
    private static final String CONTENT_DOWNLOADS_MY_DOWNLOADS = "content://downloads/my_downloads";

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        mDownloadApks = new ConcurrentHashMap<>();
        mSuccessApks = new ConcurrentHashMap<>();

        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        mDao = DownloadDao.getInstance(getApplicationContext());


        // Rebuilds the map from the persisted rows; if the query throws, the error is logged and
        // the map keeps only the rows read before the failure.
        Cursor cursor = null;
        try {
            cursor = mDao.queryAll();
            if (cursor.moveToFirst()) {
                do {
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    long downloadId = cursor.getLong(cursor.getColumnIndex("downloadid"));
                    mDownloadApks.put(url, downloadId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        //监听网络切换的广播，暂停没完成的下载
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy, so the receiver lives exactly as long as the service.
        registerReceiver(myNetReceiver, mFilter);

        EventBus.getDefault().register(this);

        // The Handler is created on the main thread here, so onChange runs on the main thread, as
        // do onDownloadEvent and the receiver, and their map reads and writes do not interleave.
        downloadObserver = new DownloadChangeObserver(new Handler());
        getContentResolver().registerContentObserver(
                Uri.parse(CONTENT_DOWNLOADS_MY_DOWNLOADS),
                true, downloadObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing from the start intent is used; all work arrives through EventBus.
        return super.onStartCommand(intent, flags, startId);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        downloadApp(event);
    }

    /**
     * A download counts as new when the DAO has no record of the URL, or when it has one but the
     * system no longer holds a row for the stored ID; otherwise the event acts as a pause/resume
     * toggle.
     */
    private void downloadApp(DownloadEvent event) {
        boolean first = mDao.isFirst(event.getApkUrl());
        if (!first) {   //查询本地数据库，如不是第一次下载，查询系统数据库
            Long downloadId = mDownloadApks.get(event.getApkUrl());
            first  = isFirstDownload(downloadId);
        }

        Log.d(TAG, "first:" + first);

        if(first) {

            //上报开始下载
            NetworkDataAPI.reportDataToYiYongHui(this, event.getAppid(), true);

            String url = event.getApkUrl();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    event.getDownloadFileName());
            request.allowScanningByMediaScanner();//表示允许MediaScanner扫描到这个文件，默认不允许。
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle(event.getAppName());
            // The returned ID is stored both in the DAO and in the map, so the download can be
            // found again after the service restarts.
            long downloadId = mDownloadManager.enqueue(request);


            mDao.insert(event.getApkUrl(), event.getSize(), downloadId);
            mDownloadApks.put(event.getApkUrl(), downloadId);
        } else { //再次下载
            Long downloadId = mDownloadApks.get(event.getApkUrl());   //从Map中取
            // Only paused and running downloads are toggled; pending, successful and failed
            // downloads are left untouched by a repeated event.
            int[] bytesAndStatus = getBytesAndStatus(downloadId);
            if (bytesAndStatus[2] == DownloadManager.STATUS_PAUSED) { //暂停状态
                ControlDownloadUtils.continueDownload(this, downloadId);
            } else if (bytesAndStatus[2] == DownloadManager.STATUS_RUNNING) { //运行状态
                ControlDownloadUtils.pauseDownload(this, downloadId);
            }
        }

    }

        /**
     * 获取下载进度及状态
     * @return 已下载大小、总大小、下载状态
     */
    private int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[]{
            -1, -1, 0
        };
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));  //已下载大小
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES));  //总大小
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
     * Returns true when the system has no row for the ID or when the query throws; only a
     * non-empty result means the download already exists.
     */
    private boolean isFirstDownload(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.getCount() > 0) {
               return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return true;
    }

    /**
     * Reacts only to loss of connectivity; regaining the network resumes nothing, so paused
     * downloads restart only through another event for the same URL.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean available = NetUtil.isNetworkAvailable(context);
                if ( !available) {  //无网络
                    interuptAll();
                }
            }
        }
    };

    private DownloadChangeObserver downloadObserver;

    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // A notification for the bare base URI carries no download ID, so it is ignored and
            // only per-row URIs reach the loop below.
            if (uri.toString().equals(CONTENT_DOWNLOADS_MY_DOWNLOADS)) {
                Log.d(TAG, "uri:" + uri.toString());
                return;
            } else {   //文件更新
                for (Map.Entry<String, Long> entry : mDownloadApks.entrySet()) {
                    // parseId takes the last path segment, so a URI ending in /my_downloads/42
                    // gives 42, which is then compared with each stored ID.
                    long downloadId = ContentUris.parseId(uri);
                    if ( entry.getValue() == downloadId) {
                        //取得下载ID，及下载的url，方便后面回调操作
                        String apkUrl = entry.getKey();
                        int[] bytesAndStatus = getBytesAndStatus(downloadId);
                    Log.d(TAG, "onChange:uri:" + uri.toString() + " downloadId:" + downloadId
                        + " bytesAndStatus[0]:" + bytesAndStatus[0]
                        + " bytesAndStatus[1]:" + bytesAndStatus[1]
                        + " bytesAndStatus[2]:" + bytesAndStatus[2]);
                        switch (bytesAndStatus[2]) {
                            // The default from getBytesAndStatus, meaning the row for this ID
                            // could not be found.
                            case 0: //未查询到下载项
                                sendFailure(apkUrl, bytesAndStatus);
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                sendPause(apkUrl, bytesAndStatus);
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                // Resetting the flag lets a download that runs again post a fresh
                                // Success when it finishes.
                                mSuccessApks.put(apkUrl, false);
                                sendUpdate(apkUrl, bytesAndStatus);
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                // mSuccessApks is not persisted, so after a restart a finished
                                // download has no entry; it is set to false so that Success is
                                // still posted once.
                                Boolean success = mSuccessApks.get(apkUrl);
                                if (success == null) {
                                    Log.e(TAG, "success == null");
                                    mSuccessApks.put(apkUrl, false);
                                }
                                // Trace: the first SUCCESSFUL change finds false, posts Success
                                // and stores true; later changes to the same finished row find
                                // true and only log.
                                if ( ! mSuccessApks.get(apkUrl)) {
                                    Log.d(TAG, "success." + apkUrl);
                                    mSuccessApks.put(apkUrl, true);
                                    sendSuccess(apkUrl, bytesAndStatus);
                                } else {
                                    Log.d(TAG, "success.true");
                                }

                                break;
                            case DownloadManager.STATUS_FAILED:
                                sendFailure(apkUrl, bytesAndStatus);
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
            super.onChange(selfChange, uri);
        }

    }

    /**
     * Pauses only downloads whose current status is running; pending and paused ones are left as
     * they are.
     */
    private void interuptAll() {
        for (Map.Entry<String, Long> entry : mDownloadApks.entrySet()) {

            int[] bytesAndStatus = getBytesAndStatus(entry.getValue());
            if (bytesAndStatus[2] == DownloadManager.STATUS_RUNNING) {
                ControlDownloadUtils.pauseDownload(this, entry.getValue());
            }
        }
    }

    /**
     * Each send helper posts the URL together with the array from getBytesAndStatus: bytes so far,
     * total bytes, status.
     */
    private void sendUpdate(String downloadurl, int[] bytesAndStatus) {
        EventBus.getDefault().post(new DownloadEvent.Update(downloadurl, bytesAndStatus));
    }

    private void sendFailure(String downloadurl, int[] bytesAndStatus) {
        EventBus.getDefault().post(new DownloadEvent.Failure(downloadurl, bytesAndStatus));
    }

    private void sendSuccess(String downloadurl, int[] bytesAndStatus) {
        EventBus.getDefault().post(new DownloadEvent.Success(downloadurl, bytesAndStatus));
    }

    private void sendPause(String downloadurl, int[] bytesAndStatus) {
        EventBus.getDefault().post(new DownloadEvent.Pause(downloadurl, bytesAndStatus));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }

        // Undoes the observer registration from onCreate so the provider stops calling into a
        // destroyed service.
        getContentResolver().unregisterContentObserver(downloadObserver);

        // Stops delivery of further DownloadEvents to this instance.
        EventBus.getDefault().unregister(this);
    }
}
