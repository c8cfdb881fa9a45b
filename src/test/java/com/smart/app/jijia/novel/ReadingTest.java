package com.smart.app.jijia.novel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.data.RecommendNovelTable;
import com.smart.app.jijia.novel.database.DaoManager;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.netchange.NetworkChangeManager2;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.app.jijia.novel.ui.activity.RecordsReadingActivity;
import com.smart.app.jijia.server.NovelServer;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static com.smart.app.jijia.novel.NovelTestSupport.agreeUserAuth;
import static com.smart.app.jijia.novel.NovelTestSupport.findText;
import static com.smart.app.jijia.novel.NovelTestSupport.texts;
import static com.smart.app.jijia.novel.NovelTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a book from the recommendations in the reading engine's stand-in reader, and the
 * reading history it leaves: the history screen, its clearing, and the content provider's table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class ReadingTest {
    private NovelServer server;

    @Before
    public void setUp() throws Exception {
        server = NovelTestSupport.startServer();
        // A configuration stored by an earlier start sets up the book SDK at once.
        PreferenceUtil.commitString("jj_novel_config_data", "{\"data\":{\"config\":{\"ams\":1}}}");
        agreeUserAuth(MyApplication.getInstance());
    }

    @After
    public void tearDown() {
        NovelTestSupport.stopServer(server);
    }

    private ActivityController<FBReader> readFirstRecommendedBook() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> findText(main.getWindow().getDecorView(), "星河远航") != null);
        View title = findText(main.getWindow().getDecorView(), "星河远航");
        ((View) title.getParent().getParent()).performClick();

        Intent reader = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        ActivityController<FBReader> controller = Robolectric.buildActivity(FBReader.class, reader).setup();
        TextView text = (TextView) ((ScrollView) ((android.view.ViewGroup) controller.get()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        waitUntil(() -> text.getText().toString().contains("飞船离开了港口"));
        return controller;
    }

    @Test
    public void aRecommendedBookOpensInTheReaderWithItsText() throws Exception {
        ActivityController<FBReader> controller = readFirstRecommendedBook();
        assertTrue(server.requests().contains("book?gid=" + NovelTestSupport.BOOK_A));
        assertEquals("1001", com.smart.app.jijia.novel.bookmanager.bmobnovel.FBReaderHelper.currentBookId);

        controller.pause().stop().destroy();
        // Leaving the reader keeps the book as the last one read.
        RecommendBookInfo last = RecommendManager.getInstance().getLastReadBook(MyApplication.getInstance());
        assertEquals("1001", last.getBookId());
        assertEquals("星河远航", last.getBookName());
    }

    @Test
    public void aBookReadAfterTheMainScreenWasLeftAndOpenedAgainIsKeptAsTheLastRead() throws Exception {
        // The network manager is one for the process: a receiver an earlier test's application
        // registered is not this application's, and leaving the main screen unregisters it here.
        Field registered = NetworkChangeManager2.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.set(NetworkChangeManager2.getInstance(), false);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().onBackPressed();
        left.get().onBackPressed();
        left.pause().stop().destroy();

        readFirstRecommendedBook().pause().stop().destroy();
        RecommendBookInfo last = RecommendManager.getInstance().getLastReadBook(MyApplication.getInstance());
        assertNotNull(last);
        assertEquals("1001", last.getBookId());
    }

    @Test
    public void readingHistoryListsTheBookReadAndClearingHidesIt() throws Exception {
        readFirstRecommendedBook().pause().stop().destroy();

        // The provider's reading-history table gets the book.
        waitUntil(() -> {
            Cursor cursor = MyApplication.getInstance().getContentResolver().query(
                    RecommendNovelTable.getReadingHistoryUri(), null, "bookId = ?", new String[]{"1001"}, null);
            boolean found = cursor != null && cursor.getCount() == 1;
            if (cursor != null) {
                cursor.close();
            }
            return found;
        });

        ActivityController<RecordsReadingActivity> history = Robolectric.buildActivity(RecordsReadingActivity.class).setup();
        waitUntil(() -> texts(history.get()).contains("星河远航"));

        history.get().findViewById(R.id.btnClear).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveTextView).performClick();
        waitUntil(() -> texts(history.get()).contains("暂无数据"));
        // Clearing keeps the row, marked deleted.
        waitUntil(() -> {
            Cursor cursor = DaoManager.getInstance().getDatabase().rawQuery(
                    "SELECT DEL_STATUS FROM BOOK_HISTORY_BEAN WHERE BOOK_ID = ?", new String[]{"1001"});
            boolean deleted = cursor.moveToFirst() && cursor.getInt(0) == 1;
            cursor.close();
            return deleted;
        });

        ActivityController<RecordsReadingActivity> again = Robolectric.buildActivity(RecordsReadingActivity.class).setup();
        waitUntil(() -> texts(again.get()).contains("暂无数据"));
    }
}
