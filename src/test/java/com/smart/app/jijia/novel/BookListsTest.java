package com.smart.app.jijia.novel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.bookshelf.MyRecycleViewAdapter;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.app.jijia.novel.recommend.item.BaseViewHolder;
import com.smart.app.jijia.server.NovelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static com.smart.app.jijia.novel.NovelTestSupport.agreeUserAuth;
import static com.smart.app.jijia.novel.NovelTestSupport.findText;
import static com.smart.app.jijia.novel.NovelTestSupport.texts;
import static com.smart.app.jijia.novel.NovelTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The bookshelf and the recommended books, from the novel server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class BookListsTest {
    private NovelServer server;

    @Before
    public void setUp() throws Exception {
        server = NovelTestSupport.startServer();
    }

    @After
    public void tearDown() {
        NovelTestSupport.stopServer(server);
    }

    @Test
    public void mainScreenShowsTheRecommendedBooksAndTheBookshelf() throws Exception {
        agreeUserAuth(MyApplication.getInstance());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitUntil(() -> texts(activity).contains("星河远航") && texts(activity).contains("江南旧梦"));
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "为你推荐"));

        activity.selectTab(2);
        waitUntil(() -> texts(activity).contains("山海行记"));
        // The shelf is kept for the next visit, where it shows before the server answers.
        List<RecommendBookInfo> kept = RecommendManager.getInstance().getRecommendBooks(activity, 4);
        assertEquals(1, kept.size());
        assertEquals("1003", kept.get(0).getBookId());
        assertTrue(server.requests().contains("books?entry=media_bookshelf&num=30&personal=1"));
    }

    @Test
    public void aRowRemovedFromTheBookshelfLeavesTheLastRowRemovableAtItsNewPlace() throws Exception {
        server.putList("media_bookshelf", NovelTestSupport.BOOK_A, NovelTestSupport.BOOK_B, NovelTestSupport.BOOK_C);
        agreeUserAuth(MyApplication.getInstance());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(2);
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> findText(root, "山海行记") != null && shelfOf(findText(root, "山海行记")).getAdapter().getItemCount() == 3
                && shelfOf(findText(root, "山海行记")).findViewHolderForAdapterPosition(2) != null);
        RecyclerView shelf = shelfOf(findText(root, "山海行记"));
        MyRecycleViewAdapter adapter = (MyRecycleViewAdapter) shelf.getAdapter();

        // A row removes itself by the entry and the position it was bound with.
        BaseViewHolder first = (BaseViewHolder) shelf.findViewHolderForAdapterPosition(0);
        adapter.removeItem(boundField(first, "data"), (Integer) boundField(first, "position"));
        waitUntil(() -> adapter.getItemCount() == 2 && !shelf.hasPendingAdapterUpdates()
                && shelf.findViewHolderForAdapterPosition(1) != null);
        BaseViewHolder last = (BaseViewHolder) shelf.findViewHolderForAdapterPosition(1);
        adapter.removeItem(boundField(last, "data"), (Integer) boundField(last, "position"));
        waitUntil(() -> !shelf.hasPendingAdapterUpdates());
        assertEquals("the last row, bound to its place after the first was removed, is removed too", 1, adapter.getItemCount());
    }

    /** The list holding the row of this view. */
    private static RecyclerView shelfOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return (RecyclerView) view.getParent();
    }

    private static Object boundField(BaseViewHolder holder, String name) throws Exception {
        Field field = BaseViewHolder.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(holder);
    }

    @Test
    public void bookCategoriesAreSplitIntoNameAndSubcategory() throws Exception {
        List<RecommendBookInfo> books = new ArrayList<>();
        server.putList("media_recommend", NovelTestSupport.BOOK_A, NovelTestSupport.BOOK_B, NovelTestSupport.BOOK_C);
        RecommendManager.getInstance().loadRecommendBooks(MyApplication.getInstance(), 1, 10, books::addAll);
        waitUntil(() -> books.size() == 3);

        // "a_b_c" skips the first part, "a_b" keeps both, "a" has no subcategory.
        assertEquals("科幻", books.get(0).getCategoryName());
        assertEquals("星际", books.get(0).getChildcategoryName());
        assertEquals("女频", books.get(1).getCategoryName());
        assertEquals("古代言情", books.get(1).getChildcategoryName());
        assertEquals("玄幻", books.get(2).getCategoryName());
        assertEquals("", books.get(2).getChildcategoryName());
        assertEquals(1, books.get(0).getRecommend_position());
    }

    @Test
    public void aFailedListRequestAnswersAnEmptyList() throws Exception {
        // A loopback port that was free a moment ago: nothing listens there.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("novel.server.url", "http://127.0.0.1:" + closedPort + "/api/");
        List<RecommendBookInfo> books = new ArrayList<>();
        boolean[] answered = {false};
        RecommendManager.getInstance().loadRecommendBooks(MyApplication.getInstance(), 4, 10, list -> {
            books.addAll(list);
            answered[0] = true;
        });
        waitUntil(() -> answered[0]);
        assertTrue(books.isEmpty());
    }
}
