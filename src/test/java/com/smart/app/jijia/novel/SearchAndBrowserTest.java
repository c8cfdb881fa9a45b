package com.smart.app.jijia.novel;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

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

import static com.smart.app.jijia.novel.NovelTestSupport.agreeUserAuth;
import static com.smart.app.jijia.novel.NovelTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the main screen, and the in-app browser.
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
