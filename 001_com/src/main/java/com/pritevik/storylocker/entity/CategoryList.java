package com.pritevik.storylocker.entity;

import java.util.HashMap;
import java.util.Map;

public class CategoryList extends java.util.ArrayList<Category> {
    private long dateVersion;

    public boolean existCategory(Category category) {
        for (Category item : this) {
            if (item.getTypeId() == category.getTypeId()) {
                return true;
            }
        }
        return false;
    }

    public void setDateVersion(long dateVersion) {
        this.dateVersion = dateVersion;
    }

    public long getDateVersion() {
        return dateVersion;
    }

    /** The items by key (type id). */
    public Map<String, Category> toHashMap() {
        Map<String, Category> map = new HashMap<String, Category>();
        for (Category item : this) {
            map.put(String.valueOf(item.getTypeId()), item);
        }
        return map;
    }

}
