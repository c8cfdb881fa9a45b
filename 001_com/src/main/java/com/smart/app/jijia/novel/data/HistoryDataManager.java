/*
 * Keeps a reading-history table behind the app's content provider. updateHistory and deleteHistory
 * queue their work on DbTaskRunner and return at once, while queryHistory reads synchronously on
 * the calling thread. Because writes are queued, a queryHistory right after updateHistory may not
 * yet see the new row. The static synchronized modifier covers only the calls themselves, not the
 * queued work.
 */
package com.smart.app.jijia.novel.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.task.BackgroundTask;
import com.smart.app.jijia.novel.task.DbTaskRunner;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataManager {
    /**
     * Trims the table, then stores bookInfo so that one row per bookId remains. The trim runs
     * before the insert, so the table can end at 51 rows: with 50 stored and a new book nothing is
     * trimmed and the insert makes 51; on the next call one row is removed before inserting again.
     */
    public synchronized static void updateHistory(RecommendBookInfo bookInfo) {
        DbTaskRunner.getInstance().execute(new BackgroundTask() {
            @Override
            protected void execute() {
                try {
                    DebugLogUtil.debug("HistoryDataManger", "updateHistory" + bookInfo);
                    ContentResolver contentResolver = MyApplication.getInstance().getApplicationContext().getContentResolver();
                    Uri updateUri = RecommendNovelTable.getReadingHistoryUri();
                    Cursor allRowsCursor = MyApplication.getInstance().getApplicationContext().getContentResolver().query(updateUri, null, null, null, null);
                    if (allRowsCursor != null && allRowsCursor.getCount() > 50) {
                        DebugLogUtil.debug("HistoryDataManger", "query history total" + allRowsCursor.getCount());
                        // 超过50条时删除最早的记录
                        for (int i = allRowsCursor.getCount() - 1; i >= (50); i--) {
                            // Walks forward from the first row of the unsorted query, so count
                            // minus 50 rows in cursor order are deleted; with 53 rows, i takes 52,
                            // 51 and 50, and the first three rows are deleted by bookId.
                            allRowsCursor.moveToNext();
                            String bookId = allRowsCursor.getString(allRowsCursor.getColumnIndex("bookId"));
                            DebugLogUtil.debug("HistoryDataManger", "qureyHistoryData  delete" + contentResolver.delete(updateUri, "bookId = ?", new String[]{bookId}) + "book_id=" + bookId);
                        }
                    }
                    if (allRowsCursor != null) {
                        allRowsCursor.close();
                    }

                    String[] whereArgs = new String[]{bookInfo.getBookId()};
                    ContentValues values = RecommendNovelTable.toContentValues(bookInfo);

                    Cursor cursor = contentResolver.query(updateUri, null, "bookId = ?", whereArgs, null);
                    // An existing row for the same book is deleted and inserted again rather than
                    // updated, so the whole row is replaced by the new values.
                    if (cursor != null && cursor.getCount() > 0) {
                        contentResolver.delete(updateUri, "bookId = ?", whereArgs);
                        contentResolver.insert(updateUri, values);
                    } else {
                        DebugLogUtil.debug("HistoryDataManger", "URIinsert" + contentResolver.insert(updateUri, values));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }


                    DebugLogUtil.debug("HistoryDataManger", "URI updateHistory" + values);

                } catch (Exception e) {
                    // Any exception is only logged and swallowed; the caller is not told, and rows
                    // already trimmed stay deleted.
                    DebugLogUtil.error("HistoryDataManger", e.getMessage());
                    DebugLogUtil.error("HistoryDataManger", e.getLocalizedMessage());
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Deletes every history row in the background by passing a null selection.
     */
    public synchronized static void deleteHistory() {
        DbTaskRunner.getInstance().execute(new BackgroundTask() {
            @Override
            protected void execute() {
                Uri historyUri = RecommendNovelTable.getReadingHistoryUri();
                int deleteCount = MyApplication.getInstance().getApplicationContext().getContentResolver().delete(historyUri, null, null);
                DebugLogUtil.debug("HistoryDataManger", "deltetHistoryData...delete count" + deleteCount);
            }

        });
    }


    /**
     * Returns rows in the provider's default order; the list is empty, never null, when the query
     * yields no cursor or no rows.
     */
    public synchronized static List<RecommendBookInfo> queryHistory() {
        List<RecommendBookInfo> bookInfoList = new ArrayList<>();

        Uri historyUri = RecommendNovelTable.getReadingHistoryUri();

        Cursor cursor = MyApplication.getInstance().getApplicationContext().getContentResolver().query(historyUri, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                RecommendBookInfo book = RecommendNovelTable.parseBookInfo(cursor);
                bookInfoList.add(book);
                DebugLogUtil.debug("HistoryDataManger", "qureyHistoryData" + book);
            }
            cursor.close();
        }
        DebugLogUtil.debug("HistoryDataManger", "qureyHistoryData" + bookInfoList.size());
        return bookInfoList;
    }
}
