/*
 * Stores recommended books in the content provider's recommend table. The two write methods queue
 * work on DbTaskRunner and return at once, while getRecommendBooks reads synchronously on the
 * calling thread. Writes convert each book to brief content values and insert them in one
 * bulkInsert call, whose returned count is compared with the list size and only logged on
 * mismatch.
 */
package com.smart.app.jijia.novel.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.task.BackgroundTask;
import com.smart.app.jijia.novel.task.DbTaskRunner;

import java.util.ArrayList;
import java.util.List;

public class RecommendDataManager {

    /**
     * 刷新数据库中的推荐书籍
     */
    public synchronized static void updateRecommendBooks(Context context, List<RecommendBookInfo> newInfoList, boolean isRefeshDB) {
        // With isRefeshDB true every existing row is deleted first, so the table ends up holding
        // exactly the new list; with false the new rows are added to whatever is already there.
        DbTaskRunner.getInstance().execute(new BackgroundTask() {
            @Override
            protected void execute() {
                ContentResolver contentResolver = MyApplication.getInstance().getApplicationContext().getContentResolver();

                Uri updateUri = RecommendNovelTable.getRecommendUri();

                DebugLogUtil.debug("RecommendDataManager", "updateRecommendBook...isRefeshDB" + isRefeshDB);
                if (isRefeshDB) {
                    int deleteCount = contentResolver.delete(updateUri, null, null);
                    DebugLogUtil.debug("RecommendDataManager", "updateRecommendBook...delete count" + deleteCount);
                }
                // Every element is a RecommendBookInfo by type, so all slots get filled; an empty
                // list gives an empty array and nothing is inserted.
                ContentValues[] values = new ContentValues[newInfoList.size()]; // 数据
                int i = 0;

                for (Object d : newInfoList) {
                    if (d instanceof RecommendBookInfo) {
                        values[i] = RecommendNovelTable.toBriefContentValues((RecommendBookInfo) d);
                        i++;
                    }
                }

                try {
                    // The provider does not override bulkInsert, so ContentProvider's default
                    // passes each value to insert in turn and returns the number of values
                    // handled.
                    int ret = contentResolver.bulkInsert(updateUri, values);
                    if (ret != newInfoList.size()) {
                        DebugLogUtil.error("RecommendDataManager", "addOrUpdateContacts partial failed, succ:" + ret + ",total:" + newInfoList.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });

    }

    /**
     * Replaces only the rows of oldInfoList: it deletes rows whose bookId matches any old book,
     * then bulk-inserts infoList, leaving other recommended rows untouched.
     */
    public synchronized static void refreshRecommendBooks(Context context, List<RecommendBookInfo> infoList, List<RecommendBookInfo> oldInfoList) {
        DbTaskRunner.getInstance().execute(new BackgroundTask() {
            @Override
            protected void execute() {
                ContentResolver contentResolver = MyApplication.getInstance().getApplicationContext().getContentResolver();

                Uri updateUri = RecommendNovelTable.getRecommendUri();


                // Builds one placeholder per old book; with two books the clause becomes bookId
                // in(  ? ,  ?  ) and selectionArgs holds their two ids in the same order, so the
                // ids are bound as arguments rather than pasted into the SQL.
                String selection = "bookId" + " in( ";
                String[] selectionArgs = new String[oldInfoList.size()];
                for (int i = 0; i < oldInfoList.size(); i++) {
                    DebugLogUtil.debug("RecommendDataManager", "refreshRecommendBook... oldinfoList =" + oldInfoList.get(i).getBookName());
                    if (i == oldInfoList.size() - 1) {
                        selection += " ? ";
                    } else {
                        selection += " ? , ";
                    }
                    selectionArgs[i] = oldInfoList.get(i).getBookId();
                }

                selection += " ) ";
                DebugLogUtil.debug("RecommendDataManager", "refreshRecommendBook... mSelectionClause =" + selection);
                DebugLogUtil.debug("RecommendDataManager", "refreshRecommendBook... mSelectionArgs =" + selectionArgs.length);

                for (int i = 0; i < selectionArgs.length; i++) {
                    DebugLogUtil.debug("RecommendDataManager", "refreshRecommendBook... mSelectionArgs =" + selectionArgs[i]);
                }

                // The delete and the insert below are separate provider calls, so a reader in
                // between can see the old rows gone and the new ones not yet added.
                int deleteCount = contentResolver.delete(updateUri, selection, selectionArgs);
                DebugLogUtil.debug("RecommendDataManager", "refreshRecommendBook... deleteCount =" + deleteCount);
                // 上面步骤只是删除了刷新的数据，先删，再更新

                ContentValues[] values = new ContentValues[infoList.size()]; // 数据
                int i = 0;

                for (Object d : infoList) {
                    if (d instanceof RecommendBookInfo) {
                        values[i] = RecommendNovelTable.toBriefContentValues((RecommendBookInfo) d);
                        i++;
                    }
                }
                try {
                    int ret = MyApplication.getInstance().getApplicationContext().getContentResolver().bulkInsert(RecommendNovelTable.getRecommendUri(), values);
                    DebugLogUtil.debug("RecommendDataManager", "refreshRecommendBook... ret =" + ret);
                    if (ret != infoList.size()) {
                        DebugLogUtil.error("RecommendDataManager", "addOrUpdateContacts partial failed, succ:" + ret + ",total:" + infoList.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 获取推荐书籍
     */
    public static synchronized List<RecommendBookInfo> getRecommendBooks(Context context) {
        // Reads every row of the recommend table in the provider's default order and parses each
        // with the brief parser, which matches the brief values the write methods store; the
        // result is empty, never null, when there are no rows.
        List<RecommendBookInfo> bookInfoList = new ArrayList<>();

        Uri bookCatagoryInfoUri = RecommendNovelTable.getRecommendUri();
        Cursor cursor = MyApplication.getInstance().getApplicationContext().getContentResolver().query(bookCatagoryInfoUri, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                RecommendBookInfo book = RecommendNovelTable.parseBookInfoBrief(cursor);
                bookInfoList.add(book);
            }
            cursor.close();
        }
        DebugLogUtil.debug("RecommendDataManager", "getRecommendBookInfosByPosition" + bookInfoList.size());
        return bookInfoList;
    }


}
