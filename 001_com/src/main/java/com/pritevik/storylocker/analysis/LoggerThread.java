/*
 * Runs one background thread that records, reverts and uploads statistics events. Callers use the
 * public methods, and each of these wraps its argument in a Message for the handler. handleMessage
 * then switches on the message code and sends the work to StatisticsDB, to CommonStatisticDB or to
 * the legacy-data import. Uploading is handed to a worker pool: it prunes both tables, packs rows
 * into JSON pages of up to 1000 events, sends each page and deletes sent rows only when the upload
 * reports success. Messages are handled one at a time, in posting order, until releaseInstance
 * ends the thread.
 */
package com.pritevik.storylocker.analysis;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pritevik.storylocker.analysis.entity.CommonEventLog;
import com.pritevik.storylocker.analysis.entity.EventLog;
import com.pritevik.storylocker.analysis.entity.ISCEventLog;
import com.pritevik.storylocker.analysis.entity.MessageModel;
import com.pritevik.storylocker.analysis.entity.RevertLog;
import com.pritevik.storylocker.analysis.entity.StatisticsJsonUtils;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.db.statistics.CommonStatisticDB;
import com.pritevik.storylocker.db.statistics.ImageUrlpvDB;
import com.pritevik.storylocker.db.statistics.ImageUrlpvTimesDB;
import com.pritevik.storylocker.db.statistics.StatisticsDB;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.ImageUrlpv;
import com.pritevik.storylocker.entity.ImageUrlpvAndTimes;
import com.pritevik.storylocker.entity.ImageUrlpvTimes;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acting as its own Handler.Callback lets handleMessage run on this thread's looper without a
 * Handler subclass.
 */
public class LoggerThread extends HandlerThread implements Handler.Callback {

    private static final boolean DEBUG = false;

    private static final String TAG = "LoggerThread";

    /**
     * Message codes carried in Message.what; handleMessage switches on them, and a code with no
     * case is ignored.
     */
    public static final int SAVE_LOG = 1;

    public static final int SEND_ALL_LOG = 2;


    public static final int OLD_STATICTICS_DTAT_COPY = 4;

    public static final int SEND_COMMON_LOG = 6;

    public static final int REVERT_LOG = 7;

    public static final int REVERT_COMMON_LOG = 8;

    /**
     * Bound to this thread's looper in the constructor, so everything posted through it runs on
     * this thread.
     */
    private Handler handler;
    /**
     * Stays null when the instance is first built by the no-argument getInstance; every database,
     * network and user-id call passes it along.
     */
    private Context mContext;

    /**
     * Volatile so that the double-checked locking in getInstance cannot hand out a partly
     * constructed instance.
     */
    private static volatile LoggerThread loggerThread = null;

    private LoggerThread() {
        super("STATISTICS Thread");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive and otherwise waits until the looper is ready.
        start();
        handler = new Handler(getLooper(), this);
    }

    private LoggerThread(Context mContext) {
        this();
        this.mContext = mContext;
    }

    /**
     * get the single instance
     * <p>
     * this method must be called before getInstance()
     */
    public static LoggerThread getInstance(Context context) {
        // Whichever getInstance runs first decides whether a context is stored; later calls return
        // that instance and ignore their argument.
        if (loggerThread == null) {
            synchronized (LoggerThread.class) {
                if (loggerThread == null) {
                    loggerThread = new LoggerThread(context);
                }
            }
        }

        return loggerThread;
    }

    /**
     * get the single instance
     * <p>
     * if context is empty, this method may throw NullPointerException
     */
    public static LoggerThread getInstance() {
        if (loggerThread == null) {
            synchronized (LoggerThread.class) {
                if (loggerThread == null) {
                    loggerThread = new LoggerThread();
                }
            }
        }

        return loggerThread;
    }

    /**
     * Only text that parses as a JSON object passes; a JSON array, malformed text or null all end
     * in the catch and give false.
     */
    private boolean isJsonAvailable(String strJson) {
        try {
            new JSONObject(strJson);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * quit discards messages still queued, so events posted but not yet handled are lost; the next
     * getInstance call builds and starts a fresh thread.
     */
    public static void releaseInstance() {
        if (loggerThread != null) {
            synchronized (LoggerThread.class) {
                if (loggerThread != null) {
                    loggerThread.quit();
                    loggerThread = null;
                }
            }
        }
    }

    /**
     * 删除json生成失败的数据库数据
     */
    private void removeJsonCreateFailDbData(MessageModel messageModel) {
        if (messageModel == null) {
            DebugLogUtil.e(TAG, "removeJsonCreateFailDbData, messageModel == null, return;");
            return;
        }
        final List<Integer> commonDbRowIds = messageModel.commonDbJsonCreateFailRowIds;

        if (commonDbRowIds == null || commonDbRowIds.isEmpty()) {
            DebugLogUtil.e(TAG, "removeJsonCreateFailDb, need remove empty, return");
            return;
        }

        try {// 删除json生成失败的log日志
            CommonStatisticDB.getInstance(mContext).deleteById(commonDbRowIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // A message that arrives after the thread has been interrupted is dropped without being
        // processed.
        if (Thread.currentThread().isInterrupted()) {
            return false;
        }

        switch (msg.what) {
            case SAVE_LOG:
                // A null payload is skipped rather than saved.
                ISCEventLog log = (ISCEventLog) msg.obj;
                if (log != null) {
                    Log.d("DEBUG_STATISTICS", "save log: " + log.getEventId());
                    StatisticsDB.getInstance(mContext).saveLog(log);
                }
                break;
            case REVERT_LOG:
                RevertLog revertLog = (RevertLog) msg.obj;
                if (revertLog != null) {
                    Log.d("DEBUG_STATISTICS", "revert log: " + revertLog.getEventId() +
                            ", from " + revertLog.getFromTime() + " to " + revertLog.getToTime());
                    StatisticsDB.getInstance(mContext).revertLog(revertLog);
                }
                break;
            case SEND_COMMON_LOG:
                saveCommonLog(msg);
                break;
            case REVERT_COMMON_LOG:
                revertLog = (RevertLog) msg.obj;
                if (revertLog != null) {
                    Log.d("DEBUG_STATISTICS", "revert common log: " + revertLog.getEventId() +
                            ", from " + revertLog.getFromTime() + " to " + revertLog.getToTime());
                    CommonStatisticDB.getInstance(mContext).revertCommonLog(revertLog);
                }
                break;
            case SEND_ALL_LOG:
                uploadAllGnStaticticsLogs();
                break;
            // Legacy data import; msg.obj is the map passed to saveOldStaticticsData.
            case OLD_STATICTICS_DTAT_COPY:
                saveOldStaticticsDataImpl(msg.obj);
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well, and that does nothing
        // for a plain Handler.
        return false;
    }

    private void saveCommonLog(Message msg) {

        if (msg.obj == null) {
            return;
        }
        CommonEventLog CommonEventLog = (CommonEventLog) msg.obj;
        Log.d("DEBUG_STATISTICS", "save common log: " + CommonEventLog.getEventId());
        CommonStatisticDB.getInstance(mContext).saveLog(CommonEventLog);
    }


    /**
     * 保存老旧统计数据
     *
     * @param obj 包含ImageUrlpvAndTimes列表和ISCEventLog列表的Map
     */
    private void saveOldStaticticsDataImpl(Object obj) {
        if (obj == null)
            return;
        List<ImageUrlpvAndTimes> imageUrlpvAndTimeList = null;
        List<ISCEventLog> eventLoggerList = null;
        // The image list is read from the urlpv key and the event list from the statistics key; a
        // missing key yields null, and that part is skipped.
        Map<String,Object> map = (Map) obj;
        imageUrlpvAndTimeList = (List<ImageUrlpvAndTimes>) map.get("old_image_urlpv_msg_copy_tag");
        eventLoggerList = (List<ISCEventLog>) map.get("old_statistics_msg_copy_tag");
        DebugLogUtil.d(TAG, "saveOldStaticticsDataImpl imageUrlpvAndTimeList:" + imageUrlpvAndTimeList + "---eventLoggerList:" + eventLoggerList);
        if (eventLoggerList != null) {
            DebugLogUtil.d(TAG, "saveOldStaticticsDataImpl eventLoggerList.size():" + eventLoggerList.size());
            // Event logs are written before image records, with one saveLog call per entry.
            for (ISCEventLog tmpEventLog : eventLoggerList) {
                StatisticsDB.getInstance(mContext).saveLog(tmpEventLog);
            }
        }
        if (imageUrlpvAndTimeList != null) {
            DebugLogUtil.d(TAG, "saveOldStaticticsDataImpl imageUrlpvAndTimeList.size():" + imageUrlpvAndTimeList.size());
            for (ImageUrlpvAndTimes tmpObj : imageUrlpvAndTimeList) {
                saveImagePvInfoDB(tmpObj);
            }
        }
    }

    /**
     * 保存老旧imagePvinfo到数据库
     *
     * @param imgPvAndTImes 图片id、url及浏览时间戳
     */
    public void saveImagePvInfoDB(ImageUrlpvAndTimes imgPvAndTImes) {
        // A null argument throws here; a timestamp row is added on every call, even when the id
        // and url are already stored.
        int imageId = imgPvAndTImes.getImageId();
        String url = imgPvAndTImes.getUrlPV();
        String time = imgPvAndTImes.getTimeStamp();
        ImageUrlpvDB.getInstance(mContext).insertWhenNoExist(new ImageUrlpv(imageId, url));//只保留唯一imageid和url
        ImageUrlpvTimesDB.getInstance(mContext).insert(
                new ImageUrlpvTimes(imageId, time));//图片浏览的时间戳全部需要保存
    }

    /**
     * Logs content in chunks of maxCount characters by recursion; for example, 2500 characters
     * with maxCount 1000 log as 1000, 1000 and 500. maxCount must be positive, or a non-empty
     * string never shrinks.
     */
    void print(String content, int maxCount) {
        if (content.length() > maxCount) {
            Log.d("test123", content.substring(0, maxCount));
            print(content.substring(maxCount), maxCount);
        } else {
            Log.d("test123", content);
        }
    }

    private void uploadAllLog(MessageModel messageModel) {
        if (messageModel == null) {
            Log.e(TAG, "uploadAllLog messageModels == null, return");
            return;
        }
        String eventLogStr = messageModel.jsonData;
        // A page whose JSON does not parse is neither sent nor deleted, so its rows stay in the
        // tables.
        if (isJsonAvailable(eventLogStr)) {
            uploadLog(messageModel);
        } else {
            DebugLogUtil.e(TAG, String.format("uploadAllLog---json error, json :%s", eventLogStr));
        }
    }

    private boolean uploadLog(MessageModel messageModel) {
        try {
            final String json = messageModel.jsonData;
            // Rows are deleted only when the server call reports success; on false, or on an
            // exception, both tables keep them for a later upload.
            boolean result = InternetManager.getInstance(mContext).uploadLog(json);
            DebugLogUtil.d(TAG, "uploadLog result == " + result);
            if (result) {
                StatisticsDB.getInstance(mContext).deleteById(messageModel.iscDbRowIds);
                CommonStatisticDB.getInstance(mContext).deleteById(messageModel.commonDbRowIds);
            }
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, e + "");
        }
        return false;
    }

    public void saveLogMsg(ISCEventLog eventLog) {
        // Each poster only queues work; the save happens later on the logger thread, in order with
        // all other messages.
        Message msg = handler.obtainMessage(SAVE_LOG);
        msg.obj = eventLog;
        handler.sendMessage(msg);
    }

    /**
     * The overload is chosen by the argument's static type: ISCEventLog goes to the event table,
     * CommonEventLog to the common table and Map to the legacy import.
     */
    public void onEvent(ISCEventLog eventLog) {
        saveLogMsg(eventLog);
    }

    public void onEvent(CommonEventLog CommonEventLog) {
        Message msg = handler.obtainMessage(SEND_COMMON_LOG);
        msg.obj = CommonEventLog;
        handler.sendMessage(msg);
    }

    public void onRevertLog(RevertLog revertLog) {
        Message msg = handler.obtainMessage(REVERT_LOG);
        msg.obj = revertLog;
        handler.sendMessage(msg);
    }

    public void onRevertCommonLog(RevertLog revertLog) {
        Message msg = handler.obtainMessage(REVERT_COMMON_LOG);
        msg.obj = revertLog;
        handler.sendMessage(msg);
    }

    public void sendAllLogMsg() {
        Message msg = handler.obtainMessage(SEND_ALL_LOG);
        handler.sendMessage(msg);
    }

    /**
     * 保存旧数据
     */
    public void saveOldStaticticsData(Map obj) {
        Message msg = handler.obtainMessage(LoggerThread.OLD_STATICTICS_DTAT_COPY);
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public void onEvent(Map obj) {
        saveOldStaticticsData(obj);
    }

    /**
     * 上传所有统计日志
     */
    public void uploadAllGnStaticticsLogs() {

        // The work is wrapped in a Worker and handed to NotImmediateWorkerPool instead of being
        // done here inside handleMessage.
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {

                //清除超出范围的数据
                StatisticsDB.getInstance(mContext).deleteOutOfRange();
                CommonStatisticDB.getInstance(mContext).deleteOutOfRange();

                // Counts are taken after pruning, so the page count covers only rows that are
                // still in range.
                int iLogCount = StatisticsDB.getInstance(mContext).queryCount();
                int cLogCount = CommonStatisticDB.getInstance(mContext).queryCount();

                int max = iLogCount + cLogCount;

                int pageSize = 1000;

                // Ceiling division by way of the remainder: 2500 rows give remainder 500 and
                // quotient 2, so 3 passes; exactly 2000 rows give 2 passes; zero rows give none.
                int pages = max % pageSize;
                int max1 = (int) (max / pageSize);

                if (pages != 0) {
                    max1++;
                }

                DebugLogUtil.d(TAG, String.format("uploadAllLog-max:%d, iLogCount:%d, cLogCount:%d", max1, iLogCount, cLogCount));

                // The number of passes is fixed before the loop, so rows added meanwhile are not
                // counted.
                for (int i = 0; i < max1; i++) {

                    List<EventLog> eventLogs = new ArrayList<>();

                    // Each page is filled from the event table first, and common rows only top up
                    // the rest; for example, 600 event rows leave room for 400 common ones.
                    List<EventLog> iscEventLogs = StatisticsDB.getInstance(mContext).getAllEventMsg(pageSize);

                    DebugLogUtil.d(TAG, String.format("uploadAllLog-iscEventLogs size : %d", iscEventLogs.size()));

                    eventLogs.addAll(iscEventLogs);

                    // isc log不足一页
                    if (iscEventLogs.size() < pageSize) {
                        int size = pageSize - iscEventLogs.size();
                        List<EventLog> commonEventLogs = CommonStatisticDB.getInstance(mContext).getAllEventMsg(size);

                        DebugLogUtil.d(TAG, String.format("uploadAllLog-commonEventLogs size : %d", commonEventLogs.size()));

                        eventLogs.addAll(commonEventLogs);
                    }

                    //组装成json字符串
                    MessageModel messageModel = StatisticsJsonUtils.packEventLogToJson(eventLogs, DataCacheBase.getUserId(mContext));
                    uploadAllLog(messageModel);//开始上传
                    // Runs after each upload attempt, whatever the result, and removes the common
                    // rows that could not be packed into JSON.
                    removeJsonCreateFailDbData(messageModel);//删除json生成失败的数据库数据
                }

                DebugLogUtil.d(TAG, "uploadAllLog-end...");
            }
        });
    }

}
