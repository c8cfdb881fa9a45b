package com.smart.app.jijia.novel.bookmanager.bmobnovel;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.bmobdata.BmobPreferenceUtil;
import com.smart.app.jijia.novel.dao.BookHistoryBeanDao;
import com.smart.app.jijia.novel.database.DaoManager;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.model.ReadHistoryItem;
import com.smart.app.jijia.novel.reader.bean.BookInfoBean;
import com.smart.app.jijia.novel.task.BackgroundTask;
import com.smart.app.jijia.novel.task.DbTaskRunner;

/**
 * Follows the reader screen: the book being opened and the time it is in front. When the reader
 * closes, the reading time of the book is reported and the book goes to the top of the reading
 * history.
 */
public class FBReaderHelper {
    public static RecommendBookInfo currentBook;
    public static String currentBookId;
    public static String currentNovelId;

    private static long resumedAt;
    private static long readMillis;

    /**
     * Sets the reader's default text size level.
     */
    public static void init(Context context, int textSizeLevel) {
        BmobPreferenceUtil.setInt("default_text_size_level", textSizeLevel);
    }

    public static void onCreate(Activity activity) {
        readMillis = 0;
        DebugLogUtil.debug("FBReaderHelper", "onCreate book:" + currentBookId);
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Activity activity) {
        if (resumedAt > 0) {
            readMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = 0;
        }
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        StatsAgent.onEvent(activity.getApplicationContext(), "read_duration", DataMap.create()
                .putString("bookId", currentBookId)
                .putInt("seconds", (int) (readMillis / 1000)));
        readMillis = 0;
        final RecommendBookInfo book = currentBook;
        if (book != null) {
            DbTaskRunner.getInstance().execute(new BackgroundTask("record_history") {
                @Override
                protected void execute() {
                    recordHistory(book, System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * Keeps the book's details and marks it read at the given time; a book cleared from the
     * history comes back.
     */
    static void recordHistory(RecommendBookInfo book, long readTime) {
        DaoManager dao = DaoManager.getInstance();
        dao.getBookInfoBeanDao().insertOrReplace(new BookInfoBean(book.getBookId(), book.getBookName(),
                book.getBookAuthur(), book.getBookImgUrl(), book.getCurrentChapterName()));
        ReadHistoryItem item = dao.getBookHistoryBeanDao().queryBuilder()
                .where(BookHistoryBeanDao.Properties.BookId.eq(book.getBookId())).unique();
        if (item == null) {
            dao.getBookHistoryBeanDao().insert(new ReadHistoryItem(null, book.getBookId(), readTime, 0));
        } else {
            item.setLastReadTime(readTime);
            item.setDelStatus(0);
            dao.getBookHistoryBeanDao().update(item);
        }
    }
}
