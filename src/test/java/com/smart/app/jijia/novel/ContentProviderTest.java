package com.smart.app.jijia.novel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.smart.app.jijia.novel.data.HistoryDataManager;
import com.smart.app.jijia.novel.data.JJNovelContentProvider;
import com.smart.app.jijia.novel.data.RecommendDataManager;
import com.smart.app.jijia.novel.data.RecommendNovelTable;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.smart.app.jijia.novel.NovelTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * The content provider's two tables and the managers that keep the reading history and the
 * recommended books in them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class ContentProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(JJNovelContentProvider.class, "com.smart.app.jijia.QieziFreeNovel.jjNovelProvider");
        resolver = MyApplication.getInstance().getContentResolver();
    }

    private static RecommendBookInfo book(String id, String name) {
        RecommendBookInfo book = new RecommendBookInfo();
        book.setBookId(id);
        book.setBookName(name);
        book.setCurrentChapterName("第" + id + "章");
        book.setLastReadTime(1000L + Integer.parseInt(id));
        book.setProgress(0.5f);
        return book;
    }

    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void historyKeepsOneRowABookWithItsReadingState() throws Exception {
        HistoryDataManager.updateHistory(book("7", "旧书"));
        RecommendBookInfo again = book("7", "旧书");
        again.setCurrentChapterName("第九章");
        HistoryDataManager.updateHistory(again);
        // One read a check: the worker may be between its delete and its insert.
        waitUntil(() -> {
            List<RecommendBookInfo> history = HistoryDataManager.queryHistory();
            return history.size() == 1 && "第九章".equals(history.get(0).getCurrentChapterName());
        });

        RecommendBookInfo stored = HistoryDataManager.queryHistory().get(0);
        assertEquals("旧书", stored.getBookName());
        assertEquals(1007L, stored.getLastReadTime());
        assertEquals(0.5f, stored.getProgress(), 0.001f);
    }

    @Test
    public void historyIsTrimmedBeforeANewBookGoesIn() throws Exception {
        Uri uri = RecommendNovelTable.getReadingHistoryUri();
        for (int i = 0; i < 53; i++) {
            resolver.insert(uri, RecommendNovelTable.toContentValues(book(String.valueOf(100 + i), "书" + i)));
        }
        HistoryDataManager.updateHistory(book("999", "新书"));
        // 53 rows lose 3 to make 50, then the new one is added.
        waitUntil(() -> count(uri) == 51);

        HistoryDataManager.deleteHistory();
        waitUntil(() -> count(uri) == 0);
    }

    @Test
    public void refreshingRecommendationsReplacesTheOldBooks() throws Exception {
        Uri uri = RecommendNovelTable.getRecommendUri();
        List<RecommendBookInfo> first = new ArrayList<>(Arrays.asList(book("1", "甲"), book("2", "乙"), book("3", "丙")));
        RecommendDataManager.updateRecommendBooks(MyApplication.getInstance(), first, true);
        waitUntil(() -> count(uri) == 3);

        RecommendDataManager.refreshRecommendBooks(MyApplication.getInstance(),
                Arrays.asList(book("4", "丁")), Arrays.asList(book("1", "甲"), book("3", "丙")));
        waitUntil(() -> count(uri) == 2);
        List<RecommendBookInfo> books = RecommendDataManager.getRecommendBooks(MyApplication.getInstance());
        assertEquals("乙", books.get(0).getBookName());
        assertEquals("丁", books.get(1).getBookName());

        // A fresh update with isRefeshDB empties the table first.
        RecommendDataManager.updateRecommendBooks(MyApplication.getInstance(), Arrays.asList(book("5", "戊")), true);
        waitUntil(() -> count(uri) == 1);
    }

    @Test
    public void otherAddressesAreRefused() {
        Uri other = Uri.withAppendedPath(JJNovelContentProvider.CONTENT_URI, "other");
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
    }
}
