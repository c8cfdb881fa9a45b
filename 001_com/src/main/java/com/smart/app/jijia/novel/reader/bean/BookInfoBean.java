package com.smart.app.jijia.novel.reader.bean;

/**
 * A book the reader has opened, as kept in the reading history's book table.
 */
public class BookInfoBean {
    private String bookId;
    private String name;
    private String author;
    private String coverUrl;
    /**
     * The title of the chapter last read.
     */
    private String captureTitle;

    public BookInfoBean() {
    }

    public BookInfoBean(String bookId, String name, String author, String coverUrl, String captureTitle) {
        this.bookId = bookId;
        this.name = name;
        this.author = author;
        this.coverUrl = coverUrl;
        this.captureTitle = captureTitle;
    }

    public String getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCaptureTitle() {
        return captureTitle;
    }

    @Override
    public String toString() {
        return "BookInfoBean{" + bookId + ", " + name + ", " + captureTitle + "}";
    }
}
