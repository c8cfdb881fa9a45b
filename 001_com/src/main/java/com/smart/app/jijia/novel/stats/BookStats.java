package com.smart.app.jijia.novel.stats;

import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.reader.bean.BookInfoBean;

/**
 * Statistics of books shown in and opened from a list.
 */
public class BookStats {

    public static void onBookClick(BookInfoBean book, String from) {
        StatsAgent.onEvent(MyApplication.getInstance(), "book_click",
                DataMap.create().putString("bookId", book.getBookId()).putString("from", from));
    }

    public static void onBookExpose(BookInfoBean book, String from) {
        StatsAgent.onEvent(MyApplication.getInstance(), "book_expose",
                DataMap.create().putString("bookId", book.getBookId()).putString("from", from));
    }
}
