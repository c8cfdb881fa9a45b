package com.smart.app.jijia.novel.manager;

import android.app.Activity;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.reader.bean.BookInfoBean;
import com.smart.app.jijia.novel.recommend.RecommendManager;

import java.util.List;

/**
 * Opens books kept in the reading history. They open as history books ("HISTORY"), straight in
 * the reader; the screen they came from is only logged.
 */
public class BookManager {
    private static final BookManager instance = new BookManager();

    public static BookManager getInstance() {
        return instance;
    }

    public void openBook(Activity activity, BookInfoBean book, String from) {
        DebugLogUtil.debug("BookManager", "openBook " + book + " from " + from);
        RecommendBookInfo info = new RecommendBookInfo();
        info.setBookId(book.getBookId());
        info.setBookName(book.getName());
        info.setBookAuthur(book.getAuthor());
        info.setBookImgUrl(book.getCoverUrl());
        info.setCurrentChapterName(book.getCaptureTitle());
        RecommendManager.getInstance().openNovel(activity, info, "HISTORY");
    }

    public static void printList(String tag, List<?> list) {
        DebugLogUtil.debug(tag, "size " + (list == null ? 0 : list.size()));
        if (list != null) {
            for (Object item : list) {
                DebugLogUtil.debug(tag, String.valueOf(item));
            }
        }
    }
}
