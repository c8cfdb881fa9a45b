package com.pritevik.storylocker.db.storylocker;

import android.content.Context;

import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CategoryList;

import java.util.ArrayList;
import java.util.List;

/** The wallpaper categories from the server, with which of them the user follows. */
public class CategoryDBManager extends BaseDBManager {
    private static CategoryDBManager sInstance;
    private final JsonTable<Category> mTable;

    private CategoryDBManager(Context context) {
        super(context);
        mTable = new JsonTable<Category>(mContext, "category", Category.class);
    }

    public static synchronized CategoryDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CategoryDBManager(context);
        }
        return sInstance;
    }

    private static String key(Category category) {
        return String.valueOf(category.getTypeId());
    }

    public boolean insertAfterDeleteAll(CategoryList categories) {
        return mTable.replaceAll(categories, new JsonTable.KeyOf<Category>() {
            @Override
            public String key(Category item) {
                return CategoryDBManager.key(item);
            }
        });
    }

    public CategoryList queryAllCategorys() {
        CategoryList list = new CategoryList();
        list.addAll(mTable.all());
        return list;
    }

    /** Categories whose icon is not downloaded yet. */
    public CategoryList queryDownloadNotFinishCategorys() {
        CategoryList list = new CategoryList();
        for (Category category : mTable.all()) {
            if (category.getDownloadFinish() == 0) {
                list.add(category);
            }
        }
        return list;
    }

    public List<Integer> queryFavouriteIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Category category : mTable.all()) {
            if (category.isFavorite()) {
                ids.add(category.getTypeId());
            }
        }
        return ids;
    }

    public void updateDownLoadFinish(Category category) {
        Category stored = mTable.get(key(category));
        if (stored != null) {
            stored.setDownloadFinish(1);
            mTable.put(key(stored), stored);
        }
    }

    public void updateFavorite(Category category) {
        Category stored = mTable.get(key(category));
        if (stored != null) {
            stored.setFavorite(category.isFavorite());
            mTable.put(key(stored), stored);
        }
    }
}
