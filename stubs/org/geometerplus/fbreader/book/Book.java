package org.geometerplus.fbreader.book;

import lib.reader.book.data.model.ReadType;

/**
 * Stand-in for the reading engine's book (an outside renderer): its id and how it is read.
 */
public class Book {
    private final String novelId;
    private final ReadType readType;

    public Book(String novelId, ReadType readType) {
        this.novelId = novelId;
        this.readType = readType;
    }

    public String getNovelId() {
        return novelId;
    }

    public ReadType getReadType() {
        return readType;
    }
}
