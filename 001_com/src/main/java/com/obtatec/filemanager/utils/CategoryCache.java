/*
 * Process-wide, lazily created cache that holds a list of items for each file category, plus a
 * loose key/value store for related data. Every instance method is synchronized on the single
 * instance. update() edits cached items in place instead of replacing the list.
 */
package com.obtatec.filemanager.utils;

import android.util.Log;

import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.FileCategoryHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CategoryCache {
	private static final String TAG = "FileManager_CategoryCache";
	public static final String CATEGORYINFO = "category_info";
	public static final String FAVORITEDBDATA = "favorite_db_data";
	/**
	 * Insertion-ordered, so iteration follows the order in which categories were last put.
	 */
	private LinkedHashMap<FileCategoryHelper.FileCategory,List<CategoryItem>> mCategoryMap = new LinkedHashMap<FileCategoryHelper.FileCategory,List<CategoryItem>>();
	/**
	 *  Store Information related category
	 */
	private HashMap<String, Object> mCategoryInfo = new HashMap<String, Object>();

	// singleton instance
	private static CategoryCache mCategoryCache;

	private CategoryCache() {

	}

	/**
	 * The class-level lock stops two threads from each creating an instance on first use.
	 */
	public synchronized static CategoryCache getInstance(){
		if(mCategoryCache == null){
			mCategoryCache = new CategoryCache();
		}
		return mCategoryCache;
	}
	
	/**
	 * save category
	 * @param type
	 * @param info
	 */
	public synchronized void put(FileCategoryHelper.FileCategory type ,List<CategoryItem> info){
		// Removing first moves a re-put category to the end of the order, because a plain put on
		// an existing key keeps its old slot. Example: with A and B cached, put(A) gives the order
		// B, A.
		if(mCategoryMap.containsKey(type)){
			mCategoryMap.remove(type);
		}
		Log.i(TAG, "put.....info=" + (info == null ? "null" : ("size=" + info.size())));
		mCategoryMap.put(type,info);
	}

	/**
	 * get category
	 */
	public synchronized List<CategoryItem> get(FileCategoryHelper.FileCategory type){
		return mCategoryMap.get(type);
	}

	public synchronized void update(List<CategoryItem> result, FileCategoryHelper.FileCategory fc) {
		List<CategoryItem> categoryItems = get(fc);
		if (categoryItems == null || categoryItems.size() <= 0) {
			Log.i(TAG, "no data need update");
			return;
		}
		// Matching uses CategoryItem equality. Result items with no cached match are skipped, and
		// only the count and thumbnail are copied.
		for (CategoryItem item : result) {
			int index = categoryItems.indexOf(item);
			if (index < 0) {
				Log.i(TAG, "there has not data");
				continue;
			}
			CategoryItem categoryItem = categoryItems.get(index);
			categoryItem.setmCount(item.getmCount());
			categoryItem.setmCategoryThumbPic(item.getmCategoryThumbPic());
		}
	}
	
	/**
	 * cache empty
	 * @param fc
	 * @return
	 */
	public synchronized boolean isEmpty(FileCategoryHelper.FileCategory fc){
		// Only the key is checked, so a category stored with a null or empty list still counts as
		// not empty here.
		return !mCategoryMap.containsKey(fc);
	}
	
	/**
	 * save category info
	 */
	public synchronized void putInfo(String key,Object value){
		if(mCategoryInfo.containsKey(key)){
			mCategoryInfo.remove(key);
		}
		mCategoryInfo.put(key, value);
	}
	
	/**
	 * get category info
	 * @param key
	 * @return
	 */
	public synchronized Object getInfo(String key){
		return mCategoryInfo.get(key);
	}

}
