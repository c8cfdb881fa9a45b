package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.searchbox.novelcoreinterface.NovelExternalApi;
import com.baidu.searchbox.novelinterface.NovelTraceApi;
import com.baidu.searchbox.novelinterface.NovelTraceDelegate;
import com.baidu.searchbox.novelinterface.info.NovelInfo;

import java.io.IOException;

/**
 * Stand-in for the reading engine's reader screen (an outside renderer): it fetches the book's
 * text and shows it as plain scrolling text. The trace delegate is told when the book opens and,
 * with the seconds read, when the reader closes.
 */
public class FBReader extends Activity {
    public static final String EXTRA_GID = "gid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_CHAPTER = "chapter";

    private TextView textView;
    private final NovelInfo novelInfo = new NovelInfo();
    private long openedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long gid = getIntent().getLongExtra(EXTRA_GID, 0);
        novelInfo.novelId = String.valueOf(gid);
        novelInfo.novelName = getIntent().getStringExtra(EXTRA_NAME);
        novelInfo.chapterName = getIntent().getStringExtra(EXTRA_CHAPTER);

        textView = new TextView(this);
        textView.setTextSize(18);
        textView.setPadding(40, 40, 40, 40);
        textView.setText(novelInfo.novelName);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);

        openedAt = SystemClock.elapsedRealtime();
        NovelTraceDelegate delegate = NovelTraceApi.getTraceDelegate();
        if (delegate != null) {
            delegate.enterReader(novelInfo);
        }
        new Thread(() -> {
            String text;
            try {
                text = NovelExternalApi.loadBookText(gid);
            } catch (IOException e) {
                text = "加载失败，请检查网络";
            }
            final String shown = novelInfo.novelName + "\n\n" + text;
            runOnUiThread(() -> textView.setText(shown));
        }, "reader-load").start();
    }

    @Override
    protected void onDestroy() {
        novelInfo.readerDuration = (SystemClock.elapsedRealtime() - openedAt) / 1000f;
        NovelTraceDelegate delegate = NovelTraceApi.getTraceDelegate();
        if (delegate != null) {
            delegate.quitReader(novelInfo);
        }
        super.onDestroy();
    }
}
