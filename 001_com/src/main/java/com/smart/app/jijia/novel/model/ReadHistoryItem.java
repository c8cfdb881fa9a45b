package com.smart.app.jijia.novel.model;

import com.smart.app.jijia.novel.reader.bean.BookInfoBean;

/**
 * One row of the reading history: which book, when it was last read, and whether the user
 * cleared it (delStatus 1). The book's details are attached after loading.
 */
public class ReadHistoryItem {
    private Long id;
    private String bookId;
    private long lastReadTime;
    private int delStatus;
    private transient BookInfoBean bookInfo;

    public ReadHistoryItem(Long id, String bookId, long lastReadTime, int delStatus) {
        this.id = id;
        this.bookId = bookId;
        this.lastReadTime = lastReadTime;
        this.delStatus = delStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getDelStatus() {
        return delStatus;
    }

    public void setDelStatus(int delStatus) {
        this.delStatus = delStatus;
    }

    public BookInfoBean getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfoBean bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public String toString() {
        return "ReadHistoryItem{" + bookId + ", " + lastReadTime + ", del=" + delStatus + "}";
    }
}
