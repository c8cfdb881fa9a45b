package com.baidu.searchbox.discovery.novel.database;

import java.util.List;

/**
 * Stand-in for the novel SDK's book record, as the book lists give it and as a reader is opened
 * with.
 */
public class NovelBookInfo {
    public long gid;
    public String name;
    public String title;
    public String author;
    public String coverUrl;
    public String displayText;
    public String category;
    public String currentChapterId;
    public String currentChapterName;
    public float progress;
    public List<String> pics;

    public String getName() {
        return name;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCurrentChapterId(String currentChapterId) {
        this.currentChapterId = currentChapterId;
    }

    public void setCurrentChapterName(String currentChapterName) {
        this.currentChapterName = currentChapterName;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    @Override
    public String toString() {
        return "NovelBookInfo{" + gid + ", " + name + ", " + author + ", " + category + "}";
    }
}
