/*
 * Keeps one channel's news feed items in an in-memory list and mirrors them to a JSON file whose
 * name is built from the position id and channel id. Items enter through addCacheInfo, which
 * inserts at the head or tail and may start saveDiskCacheInfo on a background thread; that thread
 * filters the list, caps it at 40 items and hands it to saveInfoNewsFile, which serializes it with
 * toJson. Reads go through getCacheAllInfo or getCacheInfo, which fall back to readInfoNewsFile
 * (fromJson, then toNewsCardItem per element) when memory is empty and then replace the list with
 * what was read. List changes lock on mObj, which getLock exposes, while file reads and writes are
 * synchronized on the instance. The static removeNonExistCache deletes cache files whose names
 * match no current channel.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.StoreManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataWrapper;
import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FileUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItemAd;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsEntry;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.DataCheckHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯缓存
 */
public class InfoStreamCache {

    /**
     * Upper bound on items written to the file by saveDiskCacheInfo; it also decides whether a
     * tail insert in addCacheInfo triggers a save.
     */
    protected static final int INFO_STREAM_DISK_MAX_CACHE = 40;
    /**
     * Values for the type argument of addCacheInfo: header prunes the list and then inserts at
     * index 0, footer appends at the end.
     */
    public static final int TYPE_ADD_HEADER = 0;
    public static final int TYPE_ADD_FOOTER = 1;

    /**
     * Every cache file name starts with this prefix, and removeNonExistCache only considers files
     * that do.
     */
    private static final String CACHE_FILE_NAME_PREFIX = "infonews";
    private static final String TAG = "InfoStreamCache";

    @NonNull
    private String mChannelId;

    /**
     * Added to currentPosition in updateMemoryCacheInfo to get how many items survive the trim.
     */
    private int mSuperadditionNum;
    @NonNull
    private String mPositionId;

    /**
     * The shared item list; getCacheAllInfo and getCacheInfo replace it wholesale with a list read
     * from disk, so a caller holding an older reference may not see later changes.
     */
    protected ArrayList<NewsCardItem> mInfoCacheLists = new ArrayList<>();
    /**
     * Monitor guarding mInfoCacheLists; getLock hands it out so outside code can hold the same
     * lock while iterating the list returned by getCacheAllInfo.
     */
    private Object mObj = new Object();

    /**
     * Both ids are fixed here and together decide the cache file path for this instance.
     */
    public InfoStreamCache(MultiChannel channel) {
        this.mChannelId = channel.getId();
        this.mPositionId = channel.getPositionId();
    }

    /**
     * Malformed JSON is logged and yields an empty list; otherwise each element is routed by its
     * "className" field, and elements that toNewsCardItem cannot map are dropped.
     */
    private static ArrayList<NewsCardItem> fromJson(String json, String positionId, String channelId) {
        ArrayList<NewsCardItem> infos = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            DebugLogUtil.d(TAG, "fromJson JSONException:" + e.toString());
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String className = jsonObject.optString("className");
                NewsCardItem item = toNewsCardItem(jsonObject.toString(), className, positionId, channelId);
                if (item != null) {
                    infos.add(item);
                }
            }
        }
        return infos;
    }

    /**
     * All cache files live in the smartInfo folder under the DataCache path; the image cache is a
     * subfolder of it.
     */
    private static String getCacheDirPath() {
        String path = DataCache.getCachePath() + "/smartInfo";
        DebugLogUtil.d(TAG, "getCacheDirPath path = " + path);
        return path;
    }


    /**
     * Example: position "p1" and channel "c2" give <cache>/smartInfo/infonews_p1_c2, the same name
     * format removeNonExistCache rebuilds to decide which files to keep.
     */
    private String getCacheFilePath() {
        String path = getCacheDirPath() + File.separator + CACHE_FILE_NAME_PREFIX + "_" + mPositionId + "_" + mChannelId;
        DebugLogUtil.d(TAG, "getCacheFilePath path = " + path);
        return path;
    }

    /**
     * Builds the expected file name for every channel in every list of the map and deletes
     * prefixed files that match none of them; an empty map returns before touching disk, so
     * nothing is deleted, null lists are skipped, and exceptions are only logged.
     */
    public static void removeNonExistCache(@NonNull HashMap<String, List<MultiChannel>> dynamicChannels) {
        DebugLogUtil.d(TAG, "removeNonExistCache size:" + dynamicChannels.size());
        if (dynamicChannels.isEmpty()) {
            return;
        }
        ArrayList<String> validCacheNames = new ArrayList<>();
        for (Map.Entry<String, List<MultiChannel>> entry : dynamicChannels.entrySet()) {
            List<MultiChannel> entryValue = entry.getValue();
            if (entryValue != null) {
                for (MultiChannel multiChannel : entryValue) {
                    validCacheNames.add(CACHE_FILE_NAME_PREFIX + "_" + multiChannel.getPositionId() + "_" + multiChannel.getId());
                }
            }
        }
        DebugLogUtil.d(TAG, "removeNonExistCache 有效缓存文件：" + validCacheNames);
        try {
            File cacheDir = new File(getCacheDirPath());
            if (!cacheDir.exists()) {
                DebugLogUtil.d(TAG, "cache dir not exist");
                return;
            }
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String fileName = file.getName();
                    // Entries without the prefix, such as the imageCache folder, are left in
                    // place.
                    if (fileName.startsWith(CACHE_FILE_NAME_PREFIX)) {
                        if (!validCacheNames.contains(fileName)) {
                            String filePath = file.getAbsolutePath();
                            DebugLogUtil.d(TAG, "removeNonExistCache 删除缓存文件：" + filePath);
                            FileUtils.delete(filePath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLogUtil.d(TAG, "removeNonExistCache Exception " + e.getMessage());
        }
    }

    /**
     * Creates the file if it is missing and overwrites it with the whole list as one UTF-8 JSON
     * array; being synchronized on the instance keeps it from interleaving with readInfoNewsFile,
     * and failures are logged rather than thrown.
     */
    private synchronized void saveInfoNewsFile(ArrayList<NewsCardItem> newsCardInfos) {
        FileOutputStream fos = null;
        OutputStreamWriter out = null;
        try {
            String path = getCacheFilePath();
            File file = new File(path);
            boolean exist = file.exists();
            DebugLogUtil.d(TAG, "saveInfoNewsFile path:" + path + ", exists:" + exist);
            if (!exist) {
                boolean createSuccess = FileUtils.createFile(path);
                DebugLogUtil.d(TAG, "saveInfoNewsFile path:" + path + ", createFile result:" + createSuccess);
            }
            fos = new FileOutputStream(file.toString());
            String json = toJson(newsCardInfos);
            out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            out.write(json);
            out.flush();
            out.close();
        } catch (Exception e) {
            DebugLogUtil.d(TAG, "saveInfoNewsFile Exception " + e.toString());
            Log.d(TAG, "saveInfoNewsFile", e);
        } finally {
            CommonUtils.close(out);
            CommonUtils.close(fos);
        }
    }

    /**
     * 将资讯列表转换为Json数组字符串，百度广告条目以占位广告保存
     */
    private static String toJson(ArrayList<NewsCardItem> newsCardInfos) {
        JSONArray jsonArray = new JSONArray();
        if (!CommonUtils.isEmpty(newsCardInfos)) {
            for (int i = 0; i < newsCardInfos.size(); i++) {
                NewsCardItem newsCardInfo = newsCardInfos.get(i);
                // Ad entries are stored as a placeholder that keeps only their list position, so
                // an ad at position 5 is saved as a placeholder with index 5 and comes back from
                // toNewsCardItem as a NewsCardItemAd with view type -21.
                if (newsCardInfo instanceof CpuNativeCardItem) {
                    if (((CpuNativeCardItem) newsCardInfo).isAd()) {
                        NewsCardItemAd newsCardInfoAd = new NewsCardItemAd();
                        newsCardInfoAd.setIndex(i);
                        newsCardInfo = newsCardInfoAd;
                    }
                }
                String json = newsCardInfo.toJson();
                // Items whose own toJson returns an empty string are left out of the array.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        jsonArray.put(new JSONObject(json));
                    } catch (JSONException e) {
                        // 跳过无法解析的条目
                    }
                }
            }
        }
        return jsonArray.toString();
    }

    /**
     * 实例化资讯首页新闻Bean
     *
     * @param className InfoStreamNewsBean,CpuNativeCardItem,NewsCardItemAd,NewsEntry
     */
    private static NewsCardItem toNewsCardItem(String json, String className, String positionId, String channelId) {
        NewsCardItem item = null;
        // An empty or unrecognized className leaves item null, which makes fromJson skip the
        // element.
        if (!TextUtils.isEmpty(className)) {
            if (InfoStreamNewsBean.CLASS_NAME.equals(className)) {
                item = SmartInfoStream.GSON.fromJson(json, InfoStreamNewsBean.class);
                if (item != null) {
                    item.setItemViewType(DataCheckHelper.checkItemViewType((InfoStreamNewsBean) item));
                }
            } else if (CpuNativeCardItem.CLASS_NAME.equals(className)) {
                // The wrapper's result is then cast to InfoStreamNewsBean, so this branch relies
                // on that item type; its provider fields are overwritten with fixed values.
                item = CpuNativeDataWrapper.fromJson(json);
                if (item != null) {
                    item.setItemViewType(DataCheckHelper.checkBdItemViewType((CpuNativeCardItem) item));
                    InfoStreamNewsBean infoStreamNewsBean = (InfoStreamNewsBean) item;
                    infoStreamNewsBean.setAccessCp(ChannelBean.CP_BD_CPU_NATIVE);
                    infoStreamNewsBean.setCpKey("baidu-yuansheng");
                    infoStreamNewsBean.setCpSrc("baidu-yuansheng");
                }
            } else if (NewsCardItemAd.CLASS_NAME.equals(className)) {
                item = SmartInfoStream.GSON.fromJson(json, NewsCardItemAd.class);
                if (item != null) {
                    // Placeholder ads and NewsEntry items get the fixed view types -21 and -22
                    // instead of a computed one.
                    item.setItemViewType(-21);
                }
            } else if (NewsEntry.CLASS_NAME.equals(className)) {
                item = SmartInfoStream.GSON.fromJson(json, NewsEntry.class);
                if (item != null) {
                    item.setItemViewType(-22);
                }
            }
        }
        // Every restored item is tagged with this cache's channel and position ids and marked as
        // coming from the cache.
        if (item != null) {
            item.setJjChannelId(channelId);
            item.setPositionId(positionId);
            item.setFromCache(true);
        }
        return item;
    }

    /**
     * 更新内存缓存资讯
     */
    private void updateMemoryCacheInfo(int currentPosition) {
        // Trims the tail so at most currentPosition + mSuperadditionNum items remain; for example
        // size 30, position 10 and 5 extra give remainSize 15, so indices 29 down to 15 are
        // removed. An empty list or a position outside 0..size-1 leaves the list unchanged.
        if (mInfoCacheLists.isEmpty()) {
            DebugLogUtil.d(TAG, "updateMemoryCacheInfo mInfoCacheLists is empty.");
            return;
        }
        int originalSize = mInfoCacheLists.size();
        int remainSize;
        if (currentPosition < 0 || currentPosition >= originalSize) {
            DebugLogUtil.d(TAG, "updateMemoryCacheInfo currentPosition less 0 or more size");
            return;
        }
        int newSize = currentPosition + mSuperadditionNum;
        remainSize = Math.min(newSize, originalSize);
        //从列表结束位置移除缓存资讯
        synchronized (mObj) {
            // Removing from the highest index downward keeps the indices still to be removed from
            // shifting.
            for (int i = originalSize - 1; i >= remainSize; i--) {
                mInfoCacheLists.remove(i);
            }
        }
        DebugLogUtil.d(TAG, String.format("updateMemoryCacheInfo originalSize = %d, remainSize = %d", originalSize, mInfoCacheLists.size()));
    }

    /**
     * 添加缓存
     */
    public void addCacheInfo(ChannelBean bean, List<NewsCardItem> newInfos, int type, boolean enanleDiskCache) {

        // Null or empty input is a no-op, so no disk save happens either.
        if (CommonUtils.isEmpty(newInfos)) {
            DebugLogUtil.d(TAG, "addCacheInfo newInfos is empty.");
            return;
        }
        synchronized (mObj) {
            //添加到头部时，只保留数据类型为13的条目
            if (!mInfoCacheLists.isEmpty() && type == TYPE_ADD_HEADER) {
                for (Iterator<NewsCardItem> it = mInfoCacheLists.iterator(); it.hasNext(); ) {
                    NewsCardItem next = it.next();
                    if (next.getDataType() != 13) {
                        it.remove();
                    }
                }
            }
            // Footer inserts use the current size, which appends after all existing items.
            int index = type == TYPE_ADD_HEADER ? 0 : mInfoCacheLists.size();
            DebugLogUtil.d(TAG, String.format("addCacheInfo type = %d, index = %d", type, index));
            mInfoCacheLists.addAll(index, newInfos);
        }

        // Header inserts always save when disk caching is enabled; footer inserts save only while
        // the list holds fewer than 40 items after appending, so 35 existing plus 10 new (45)
        // skips the save.
        if (type == TYPE_ADD_HEADER || mInfoCacheLists.size() < INFO_STREAM_DISK_MAX_CACHE) {
            if (enanleDiskCache) {
                saveDiskCacheInfo(bean);
            }
        }

    }

    /**
     * Image cleanup runs first because it receives the current list as the set of items to keep;
     * the memory list is emptied afterwards and the file is deleted last.
     */
    public void clearAll() {
        clearCardImgCache(mInfoCacheLists);
        clearMemoryCache();
        clearDiskCache();
    }

    /**
     * Passes the items to keep to StoreManager, which prunes the imageCache subfolder of the
     * smartInfo directory.
     */
    public void clearCardImgCache(List<NewsCardItem> validCacheItems) {
        final String path = DataCache.getCachePath() + "/smartInfo/imageCache";
        DebugLogUtil.d(TAG, "clearCardImgCache path:" + path);
        StoreManager.deleteOldInfoCardImgs(validCacheItems, path);
    }

    /**
     * 清除本地缓存
     */
    public boolean clearDiskCache() {
        //删除缓存
        String cachPath = getCacheFilePath();
        // Returns the FileUtils result so callers can tell whether the file was deleted.
        boolean success = FileUtils.delete(cachPath);
        DebugLogUtil.d(TAG, "clearDiskCache success = " + success + ", cachPath:" + cachPath);
        return success;
    }

    /**
     * Keeps only items that validCacheItems contains, as decided by contains and so by equals,
     * removing the rest in place under the lock.
     */
    public void clearInvalidMemory(List<NewsCardItem> validCacheItems) {
        DebugLogUtil.d(TAG, "clearInvalidMemory begin:" + mInfoCacheLists.size());

        synchronized (mObj) {
            if (!mInfoCacheLists.isEmpty()) {
                Iterator<NewsCardItem> iterator = mInfoCacheLists.iterator();
                while (iterator.hasNext()) {
                    NewsCardItem cacheItem = iterator.next();
                    if (!validCacheItems.contains(cacheItem)) {
                        iterator.remove();
                        DebugLogUtil.d(TAG, "clearCache invalid:" + mInfoCacheLists.size() + " getDataType:" + cacheItem.getDataType());
                    } else {
                        DebugLogUtil.d(TAG, "clearCache valid:" + mInfoCacheLists.size() + " getDataType:" + cacheItem.getDataType());
                    }
                }
            }
        }
    }

    /**
     * 清除内存缓存信息
     */
    public void clearMemoryCache() {
        synchronized (mObj) {
            mInfoCacheLists.clear();
        }
    }

    /**
     * 缓存数据清理
     */
    public void clearOldCahce(List<NewsCardItem> validCacheItems) {
        // Prunes memory first, then images, using the same keep list; the disk file is not touched
        // here.
        DebugLogUtil.d(TAG, "clearOldCahce");
        this.clearInvalidMemory(validCacheItems);
        this.clearCardImgCache(validCacheItems);

    }

    /**
     * 获取所有缓存，内存缓存为空时可从磁盘缓存读取
     */
    @Nullable
    public List<NewsCardItem> getCacheAllInfo(boolean isIncludeDisk) {
        // Returns the live list itself rather than a copy, so iteration or changes by callers
        // should hold getLock.
        if(!mInfoCacheLists.isEmpty()) {
            return mInfoCacheLists;
        }
        // The disk read replaces the list reference; if both memory and file are empty the method
        // returns null.
        if(isIncludeDisk) {
            //读缓存
            synchronized (mObj) {
                mInfoCacheLists = readInfoNewsFile();
            }
        }

        return mInfoCacheLists.isEmpty() ? null : mInfoCacheLists;
    }

    /**
     * 获得缓存数据
     *
     * @param count 数量
     */
    public List<NewsCardItem> getCacheInfo(int startIndex, int count, boolean isIncludeDisk) {
        // A non-positive count, empty memory with no usable disk data, or a startIndex at or
        // beyond the size all return null.
        if (count <= 0) {
            DebugLogUtil.d(TAG, "getCacheInfo count less or 0");
            return null;
        }
        if (mInfoCacheLists.isEmpty()) {
            DebugLogUtil.d(TAG, "getCacheInfo mInfoCacheLists is empty");

            // The file is read only when memory is empty and isIncludeDisk is set; a non-empty
            // result becomes the new in-memory list.
            ArrayList<NewsCardItem> diskCacheInfos = isIncludeDisk ? readInfoNewsFile() : new ArrayList<NewsCardItem>();
            if (diskCacheInfos.isEmpty()) {
                DebugLogUtil.d(TAG, "getCacheInfo diskCacheInfos is empty");
                return null;
            } else {
                synchronized (mObj) {
                    mInfoCacheLists = diskCacheInfos;
                }
            }
        }
        int lastPosition = mInfoCacheLists.size();
        // startIndex only decides whether anything is returned; the copy below begins at index 0.
        if(startIndex >= lastPosition) {
            DebugLogUtil.d(TAG, "getCacheInfo mInfoCacheLists is all return.");
            return null;
        }
        // Example: 25 cached items with count 10 yield items 0 to 9, while count 40 yields all 25,
        // in a new list.
        int remainSize = Math.min(count, lastPosition);
        List<NewsCardItem> result = new ArrayList<>();
        for (int i = 0; i < remainSize; i++) {
            NewsCardItem infoStreamNewsBean = mInfoCacheLists.get(i);
            result.add(infoStreamNewsBean);
        }
        return result;
    }

    public Object getLock() {
        return mObj;
    }

    /**
     * 读本地缓存数据
     */
    public synchronized ArrayList<NewsCardItem> readInfoNewsFile() {
        // Logs the caller's stack trace at debug level on each read, showing which call path
        // triggered it.
        Log.d(TAG, Log.getStackTraceString(new Throwable("readInfoNewsFile " + this.mChannelId)));
        FileReader fr = null;
        BufferedReader br = null;
        ArrayList<NewsCardItem> infos = new ArrayList<>();
        try {
            StringBuffer sb = new StringBuffer();
            String path = getCacheFilePath();
            File file = new File(path);
            DebugLogUtil.d(TAG, "readInfoNewsFile ----> for channel " + this.mChannelId + " from " + file.getPath());
            // A missing file gives an empty list, which callers treat as no disk cache.
            if (!file.exists()) {
                DebugLogUtil.d(TAG, "readInfoNewsFile file not exist.");
                return infos;
            }
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String line = null;
            // Lines are joined without separators; this works because toJson writes the array on
            // one line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String json = sb.toString();
            infos = fromJson(json, mPositionId, mChannelId);
            DebugLogUtil.d(TAG, "readInfoNewsFile ChannelId:" + mChannelId + ", " + infos.size());
        } catch (Exception e) {
            // Any read or parse failure leaves whatever list was built so far, usually empty, and
            // is only logged.
            DebugLogUtil.d(TAG, "readInfoNewsFile Exception " + e.getMessage());
        } finally {
            CommonUtils.close(br);
            CommonUtils.close(fr);
        }

        return infos;
    }

    public void removeCache(NewsCardItem cardItem) {
        synchronized (mObj) {
            // Removes the first element equal to cardItem; result is false if none matched.
            boolean result = mInfoCacheLists.remove(cardItem);
            DebugLogUtil.d(TAG, "removeCache result:" + result);
        }

    }

    /**
     * 保存磁盘缓存信息
     */
    protected void saveDiskCacheInfo(ChannelBean bean) {
        // Channels reporting isYilanChannel are never written to disk.
        boolean isYilanChannel = bean != null && bean.isYilanChannel();
        if (isYilanChannel) {
            return;
        }
        // Each call starts a new thread; it holds mObj while filtering so the list cannot change
        // mid-copy, and saveInfoNewsFile then also takes the instance monitor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mObj) {
                    if (mInfoCacheLists.isEmpty()) {
                        DebugLogUtil.d(TAG, "saveDiskCacheInfo mInfoCacheLists is empty.");
                        return;
                    }
                    int originalSize = mInfoCacheLists.size();
                    int remainSize = Math.min(originalSize, INFO_STREAM_DISK_MAX_CACHE);
                    ArrayList<NewsCardItem> lists = new ArrayList<>();
                    for (int i = 0; i < originalSize; i++) {
                        NewsCardItem newsCardItem = mInfoCacheLists.get(i);
                        // Only InfoStreamNewsBean items whose cpSrc is not "elad" are kept,
                        // stopping at 40; for example 50 items of which 3 are "elad" yield the
                        // first 40 qualifying ones.
                        if (!(newsCardItem instanceof InfoStreamNewsBean)) {
                            continue;
                        }
                        if ("elad".equals(((InfoStreamNewsBean) newsCardItem).getCpSrc())) {
                            continue;
                        }
                        lists.add(newsCardItem);
                        if (lists.size() >= remainSize) {
                            break;
                        }
                    }
                    saveInfoNewsFile(lists);
                }

            }
        }).start();
    }


}
