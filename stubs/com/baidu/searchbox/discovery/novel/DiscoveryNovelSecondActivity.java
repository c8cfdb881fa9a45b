package com.baidu.searchbox.discovery.novel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.searchbox.discovery.novel.database.NovelBookInfo;
import com.baidu.searchbox.novelcoreinterface.NovelExternalApi;

/**
 * Stand-in for the novel SDK's second-level page (search, categories) that it opens by URL
 * ("key_request_url") under a title ("key_novel_title"): it lists the books that the novel server
 * gives for the page (NovelExternalApi.getBookInfoListByPage), name and author, and a tap opens
 * one in the reader.
 */
public class DiscoveryNovelSecondActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        setTitle(getIntent().getStringExtra("key_novel_title"));
        NovelExternalApi.getBookInfoListByPage(getIntent().getStringExtra("key_request_url"), books -> {
            for (final NovelBookInfo book : books) {
                TextView item = new TextView(this);
                item.setText(book.getName() + "\n" + book.author);
                item.setPadding(32, 24, 32, 24);
                item.setOnClickListener(v -> NovelExternalApi.openReader(this, book, "search"));
                list.addView(item);
            }
        });
    }
}
