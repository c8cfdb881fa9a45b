package com.pritevik.storylocker.db.storylocker;

import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CategoryList;
import java.util.List;

import android.content.Context;

public class CategoryDBManager {
    private static CategoryDBManager sInstance;

    public static synchronized CategoryDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CategoryDBManager();
        }
        return sInstance;
    }

    public boolean insertAfterDeleteAll(CategoryList categoryList) {
    }

    public CategoryList queryDownloadNotFinishCategorys() {
        return null;
    }

    public void updateDownLoadFinish(Category category) {
    }

    public void updateFavorite(Category category) {
    }

    public CategoryList queryAllCategorys() {
        return null;
    }

    public List<Integer> queryFavouriteIds() {
        return null;
    }
}
