/*
 * Keeps the wallpaper category list in step with the server and downloads the category icons.
 * requestCategories checks network access, compares the cached local and server type-data
 * versions, and on a mismatch fetches the list and drops entries without an icon URL. It then
 * copies favourite flags from the database copy and replaces the table. After a successful insert
 * it records the new local version, marks newly added categories for the red dot and deletes
 * stored categories no longer listed. downloadCategoryIcons is a separate pass over database rows
 * whose download is not finished.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.ui.RedDotManager;
import com.pritevik.storylocker.data.NavilSettingsBase;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.store.StoreManager;

import java.util.Iterator;
import java.util.Map;

/**
 * localVersion and serverVersion are in-memory caches of preference values, with 0 meaning not yet
 * loaded; the single instance keeps the Context from the first getInstance call.
 */
@SuppressWarnings("unused")
public class CategoryRequester {
	public void release() {
	}

    private static final String TAG = "RequestCategory";

	private Context context;
    /**
     * getLocalVersion fills this from preferences while it is 0, and setLocalVersion updates both
     * this field and the preference.
     */
    private long localVersion;
    private long serverVersion;
    
    // 单例
    private static volatile CategoryRequester instance;
    private CategoryRequester(Context context) {
        this.context = context;
    }
    
    /**
     * Double-checked locking on a volatile field, so racing first callers still get one shared
     * instance.
     */
    public static CategoryRequester getInstance(Context context) {
        if (null == instance) {
            synchronized (CategoryRequester.class) {
                if (null == instance) {
                    instance = new CategoryRequester(context);
                }
            }
        }
        return instance;
    }

    // 去除不合法的数据(壁纸类型分类中将一些不是类型的分类去掉)
    private void removeInvalidCategories(CategoryList categoryList) {
        // 从列表中去除不是类型的分类
        Iterator<Category> iterator = categoryList.iterator();
        // The iterator's remove drops entries safely during the walk; a null or empty icon URL
        // counts as invalid, so three entries with one missing URL leave two.
        while (iterator.hasNext()) {
            Category category = iterator.next();
            String iconUrl = category.getTypeIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                DebugLogUtil.d(TAG, "removeInvalidCategoryData, category icon url is null.");
                iterator.remove();
            }
        }
    }
    /**
     * Starts with an empty list so a query exception yields an empty list rather than propagating.
     */
    private CategoryList getCategoryListFromDB() {
        DebugLogUtil.d(TAG, "getCategoryListFromDB");
        CategoryList categoryList = new CategoryList();
        try {
            categoryList = CategoryDBManager.getInstance(context).queryDownloadNotFinishCategorys();
            DebugLogUtil.d(TAG, 
            		"getCategoryListFromDB download not finish categoryList:" + categoryList.size());
        } catch (Exception e) {
	        	DebugLogUtil.mustLog(TAG, "" + e);
        }
        return categoryList;
    }

    /**
     * On a request exception the empty list passes through removeInvalidCategories and is
     * returned, and onCategoryListRequested then ignores it as empty.
     */
    private CategoryList getCategoryListFromNet() {
        DebugLogUtil.d(TAG, "getCategoryListFromNet");
        CategoryList categoryList = new CategoryList();
        try {
            categoryList = InternetManager.getInstance(context).getWallpaperCategory();
            DebugLogUtil.d(TAG, "getCategoryListFromNet categoryList:" + categoryList.size());
        } catch (Exception e) {
        	DebugLogUtil.mustLog(TAG, "" + e);
        }
        removeInvalidCategories(categoryList);
        return categoryList;
    }
    
    private long getLocalVersion() {
        // 0 doubles as the not-loaded marker, so a stored version of 0 is read from preferences
        // again on every call.
        if (0 == localVersion) {
            localVersion = NavilSettingsBase.getTypeDataVersion(context);
        }
        return localVersion;
    }
    
    private long getServerVersion() {
        if (0 == serverVersion) {
            serverVersion = NavilSettingsBase.getTypeDataVersionServer(context);
        }
        return serverVersion;
    }

    /**
     * 检查网络连接的访问权限情况
     * @return 检查结果,true表示有权限连接网络,false表示无权限
     */
    private boolean checkNetworkAccess() {
        // permission | keyguard enabled | wallpaper update | network available | wifi or not only wlan
        int scene = 0x01
                | 0x02
                | 0x04
                | 0x10
                | 0x40;
        // 0x57 combines all five checks: permission, keyguard enabled, wallpaper update switch,
        // network available, and Wi-Fi or mobile data allowed; both startDownloadTask and
        // downloadCategoryIcons use it.
        return NetAccessUtils.checkAccess(context, scene);
    }

    private void startDownloadTask() {
        DebugLogUtil.d(TAG, "startDownloadTask...");
        // Access is checked before the versions, so a failed check reads no preference.
        if (!checkNetworkAccess()) {
            DebugLogUtil.d(TAG, "startDownloadTask abort, because of accessToNetwork.");
            return;
        }
        // 限制的业务逻辑判断情况
        if (compareCategoryVersion(getLocalVersion(), getServerVersion())) {
            // Fetches only when the cached versions differ, e.g. local 3 and server 5; equal
            // values skip the request.
            onCategoryListRequested(getCategoryListFromNet());
        }
    }
    
    /**
     * 从服务端请求所有主题的分类
     */
    public void requestCategories() {
    	startDownloadTask();
    }
    
    /**
     * 处理请求服务端categoryList的返回结果
     * @param categoryList 请求服务端的返回的主题类型列表结果
     */
    private void onCategoryListRequested(CategoryList categoryList) {
        // A null or empty response, including the empty list returned after a request exception,
        // leaves the database and the versions untouched.
        if (null == categoryList || categoryList.size() == 0) {
        	DebugLogUtil.e(TAG, "onCategoryListRequested categoryList is null.");
            return;
        }
        // collection management
        CategoryList localList = CategoryDBManager.getInstance(context).queryAllCategorys();
        DebugLogUtil.d(TAG, "onCategoryListRequested localList size = " + localList.size());
        // localList is read before updateCategoryList replaces the table, so it still holds the
        // old rows needed to copy favourites and to find new categories.
        boolean updateSuccess = updateCategoryList(categoryList, localList);
        DebugLogUtil.d(TAG, "onCategoryListRequested updateCategoryList : " + updateSuccess);
        if (updateSuccess) {
        	// The version write, red-dot marking and stale deletion run only after the insert
        	// succeeds, so a failed insert keeps the old local version and the next request tries
        	// again.
        	setLocalVersion(categoryList.getDateVersion());
            markNewCategories(categoryList, localList);
            // 从存储中删除老的category
            deleteOldCategories(categoryList);
        }
    }

    /**
     * 更新Category列表
     * @param categoryList
     * @param localList
     * @return updateSuccess
     */
    private boolean updateCategoryList(CategoryList categoryList, CategoryList localList) {
        // 先拷贝已收藏的状态
        copyFavouriteState(categoryList, localList);
        // 将数据插入到数据库中
        return CategoryDBManager.getInstance(context).insertAfterDeleteAll(categoryList);
    }

    /**
     * Stores the new type IDs and refreshes the category red dot only when at least one exists;
     * with none, nothing is written and previously stored IDs stay as they were.
     */
    private void markNewCategories(CategoryList categoryList, CategoryList localList) {
        // 将新的主题类型Id放到设置中标注更新角标
        String newUnFavouriteTypeIds = getNewFavouriteTypeIds(categoryList, localList);
        DebugLogUtil.d(TAG, "newUnFavouriteTypeIds : " + newUnFavouriteTypeIds);
        if (!TextUtils.isEmpty(newUnFavouriteTypeIds)) {
        	DebugLogUtil.d(TAG, "mark new uncheck category...");
            MultiProcessPrefs.setNewCategoryTypeIds(context, newUnFavouriteTypeIds);
            // 将未读主题标注刷新
            RedDotManager redDotManager = RedDotManager.getInstance(context);
            redDotManager.refreshCategoryRedDot();
        }
    }
    
    /**
     * Any difference counts, so a server version lower than the local one also triggers a fetch.
     */
    boolean compareCategoryVersion(long localVersion, long serverVersion) {
    	DebugLogUtil.d(TAG, 
    			"compareCategoryVersion localVersion = " + localVersion + ", serverVersion = " + serverVersion);
        return serverVersion != localVersion;
    }

    /**
     * 下载分类的缩略图
     */
    public void downloadCategoryIcons() {
        // 检测网络条件
        if (!checkNetworkAccess()) {
            DebugLogUtil.e(TAG, "downloadCategoryIcon, access is flase, return.");
            return;
        }
        // Works from database rows the query returns, not from the network list, so icons reflect
        // what the last successful insert stored.
        CategoryList categoryList = getCategoryListFromDB();
        DebugLogUtil.d(TAG, "start download category pictures");
        if (null == categoryList || categoryList.size() == 0) {
        	DebugLogUtil.d(TAG, "download categoryList size = 0");
        } else {
            int len = categoryList.size();
            // An icon already in the store counts as saved without downloading; each success marks
            // that row finished, so a failed or thrown download leaves the row for the next pass.
            for (int index = 0; index < len; index++) {
                Category category = categoryList.get(index);
                String iconUrl = category.getTypeIconUrl();
                if (TextUtils.isEmpty(iconUrl)) {
                    continue;
                }
                DebugLogUtil.d(TAG, "download category url : " + iconUrl);
                boolean saveSuccess = false;
                if (StoreManager.existCategory(iconUrl)) {
                    saveSuccess = true;
                } else {
                    try {
                        saveSuccess = DownloadManager.getInstance(context).downloadCategory(iconUrl);
                        DebugLogUtil.d(TAG, "pic saveSuccess = " + saveSuccess);
                    }catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
                if (saveSuccess) {
                	CategoryDBManager.getInstance(context).updateDownLoadFinish(category);
                }
            }
            DebugLogUtil.d(TAG, "download category pictures over.");
        }
    }
    
    /**
     * 设置新的CategoryLis的收藏状态与旧的相同，保持收藏状态
     * @param newList 新的分类列表
     * @param oldList 老的分类列表
     */
    void copyFavouriteState(CategoryList newList, CategoryList oldList) {
        // Indexing the old list by type ID makes each lookup a map get; hidden categories and
        // categories absent from the old list keep the favourite flag the server sent.
        Map<String, Category> oldListMap = oldList.toHashMap();
        Iterator<Category> iterator = newList.iterator();
        while (iterator.hasNext()) {
            Category newCategory = iterator.next();
            // 保持收藏中为隐藏分类的收藏状态
            if (newCategory.isHidden()) {
                continue;
            }
            Category oldCategory = oldListMap.get(newCategory.getTypeId());
            if (null != oldCategory) {
                newCategory.setFavorite(oldCategory.isFavorite());
            }
        }
    }
    
    public void setServerVersion(long version) {
        // 0 is ignored because it is the not-loaded marker, and an unchanged value skips the
        // write; e.g. with 5 cached, passing 6 stores 6 in memory and in preferences.
        if (0 == version || serverVersion == version) {
            return;
        }
        serverVersion = version;
        NavilSettingsBase.setTypeDataVersionServer(context, version);
        DebugLogUtil.d(TAG, "set ServerVersion = " + version);
    }
    
    private void deleteOldCategories(CategoryList categories) {
        // 从存储中删除已经不存在的category
        StoreManager.deleteOldCategorys(categories);
    }
    
    /**
     * Builds a comma-terminated ID string, e.g. new visible unfavourited IDs 4 and 9 absent from
     * the old list give "4,9,"; an empty string means none. It runs after copyFavouriteState, so
     * categories already favourited are skipped.
     */
    String getNewFavouriteTypeIds(CategoryList newList, CategoryList oldList) {
        StringBuffer buffer = new StringBuffer();
        Iterator<Category> iterator = newList.iterator();
        while (iterator.hasNext()) {
            Category newCategory = iterator.next();
            // 隐藏或收藏不进行更新提示
            if (newCategory.isHidden() || newCategory.isFavorite()) {
                continue;
            }
            // 判断新主题在老的主题列表中是否存在，如果不存在，则为新增的主题类型
            if (!oldList.existCategory(newCategory)) {
                buffer.append(newCategory.getTypeId());
                buffer.append(",");
            }
        }
        return buffer.toString();
    }
    
    public void setLocalVersion(long version) {
        // Same rules as setServerVersion: 0 or an unchanged value returns without writing.
        if (0 == version || localVersion == version) {
            return;
        }
        localVersion = version;
        NavilSettingsBase.setTypeDataVersion(context, version);
        DebugLogUtil.d(TAG, "set LocalVersion = " + version);
    }

}
