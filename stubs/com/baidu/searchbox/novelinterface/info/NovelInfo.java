package com.baidu.searchbox.novelinterface.info;

/**
 * Stand-in for the novel SDK's description of the book a reader opened or left: its id and name,
 * the chapter reached and the seconds read.
 */
public class NovelInfo {
    public String novelId;
    public String novelName;
    public String chapterName;
    public float readerDuration;

    public String getNovelName() {
        return novelName;
    }

    public String getChapterName() {
        return chapterName;
    }

    @Override
    public String toString() {
        return "NovelInfo{" + novelId + ", " + novelName + ", " + chapterName + ", " + readerDuration + "s}";
    }
}
