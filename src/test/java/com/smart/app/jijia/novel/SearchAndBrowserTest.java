package com.smart.app.jijia.novel;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.baidu.searchbox.discovery.novel.DiscoveryNovelSecondActivity;
import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.activity.BrowserActivity;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.activity.NovelSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import static com.smart.app.jijia.novel.NovelTestSupport.agreeUserAuth;
import static com.smart.app.jijia.novel.NovelTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the main screen and on the search screen, and the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class SearchAndBrowserTest {
    @Rule
    public final NovelTestSupport.ServerRule server = new NovelTestSupport.ServerRule();

    @Test
    public void theSearchBoxOpensTheSearchScreen() {
        agreeUserAuth(MyApplication.getInstance());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.searchBox).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(NovelSearchActivity.class.getName(), search.getComponent().getClassName());

        NovelSearchActivity activity = Robolectric.buildActivity(NovelSearchActivity.class, search).setup().get();
        assertTrue(texts(activity).contains("输入书名或作者，找到想看的书"));
    }

    /** The books that the SDK's search page lists for a query typed on the search screen. */
    private static List<String> search(NovelSearchActivity activity, String query) throws InterruptedException {
        EditText input = activity.findViewById(R.id.search_input);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        DiscoveryNovelSecondActivity page = Robolectric.buildActivity(DiscoveryNovelSecondActivity.class, intent).setup().get();
        NovelTestSupport.waitForThread("novel-page");
        return texts(page).stream().filter(text -> text.contains("\n")).collect(Collectors.toList());
    }

    @Test
    public void aQueryFindsTheServersBooksByTitleOrAuthor() throws Exception {
        NovelSearchActivity activity = Robolectric.buildActivity(NovelSearchActivity.class).setup().get();
        assertEquals(List.of("星河远航\n林舟"), search(activity, "星河"));
        assertEquals(List.of("江南旧梦\n苏晚"), search(activity, "苏晚"));
        assertEquals(List.of(), search(activity, "无此书"));
        assertNull(search(activity, " "));
    }

    @Test
    public void findBooksShowsTheBookCityWithAGuideThatATapRemoves() {
        agreeUserAuth(MyApplication.getInstance());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.recommend_search).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        View guide = NovelTestSupport.findText(main.getWindow().getDecorView(), "点击这里搜索你想看的书");
        assertTrue(guide != null);

        ((View) guide.getParent()).performClick();
        assertTrue(NovelTestSupport.findText(main.getWindow().getDecorView(), "点击这里搜索你想看的书") == null);
    }

    @Test
    public void theBrowserLoadsTheDecodedAddressOfItsIntent() {
        Intent intent = new Intent(MyApplication.getInstance(), BrowserActivity.class)
                .setData(Uri.parse("http://127.0.0.1:1/book%20list?from=main"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = browser.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:1/book list?from=main", shadowOf(webView).getLastLoadedUrl());
    }
}
