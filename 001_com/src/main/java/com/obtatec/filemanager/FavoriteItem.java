package com.obtatec.filemanager;

/**
 * One favourite: its database row id, the title shown and the path it points to. FavoriteList
 * fills fileInfo from the path when it loads the list.
 */
public class FavoriteItem {
    public long id;
    public String title;
    public String location;
    public FileInfo fileInfo;

    public FavoriteItem(String title, String location) {
        this.title = title;
        this.location = location;
    }

    public FavoriteItem(long id, String title, String location) {
        this(title, location);
        this.id = id;
    }

    @Override
    public String toString() {
        return "FavoriteItem{id=" + id + ", title=" + title + ", location=" + location + "}";
    }
}
