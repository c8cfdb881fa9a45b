package com.pritevik.storylocker.entity;

import java.util.Iterator;
import java.util.Map;

public class CategoryList extends java.util.ArrayList<Category> {
    private long dateVersion;

    public boolean existCategory(Category category) {
        return false;
    }

    public void setDateVersion(long time) {
        this.dateVersion = time;
    }

    public long getDateVersion() {
        return dateVersion;
    }


    public Map<String, Category> toHashMap() {
        return null;
    }



}
