/*
 * Saves the channel list as one Java-serialized ArrayList in a file named infostreamchannels under
 * the cache path's smartInfo folder, and reads it back. Both public methods are synchronized on
 * the one shared instance, so a read and a write never overlap. Errors are printed and never
 * thrown: a read that fails or finds no file returns an empty list.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.cache;

import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FileUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道数据的本地化存储的实现。
 */
public class InfoStreamChannelCache {

    private static final String TAG = "InfoStream_InfoStreamChannelCache";

    private static final String CHANNEL_CACHE_FILE_NAME = "infostreamchannels";

    /**
     * The path is built again on every call, so it follows whatever DataCache.getCachePath returns
     * at that moment.
     */
    private String getCacheFilePath() {
        String path = DataCache.getCachePath() + "/smartInfo" + File.separator +
                CHANNEL_CACHE_FILE_NAME;
        DebugLogUtil.d(TAG, "getCacheFilePath path = " + path);
        return path;
    }

    /**
     * 获取本地缓存的频道数据
     */
    public synchronized ArrayList<MultiChannel> getCachedChannels() {
        ArrayList<MultiChannel> cacheChannels = new ArrayList<MultiChannel>();

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            String filePath = getCacheFilePath();

            File file = new File(filePath);
            if (!file.exists()) {
                DebugLogUtil.d(TAG, "getCachedChannels file not exist.");
                return cacheChannels;
            }

            fis = new FileInputStream(file.toString());
            ois = new ObjectInputStream(fis);
            // The cast checks only that the object is an ArrayList. If the file is corrupt or
            // holds another type, the exception is caught and the empty list from above is
            // returned.
            cacheChannels = (ArrayList<MultiChannel>) ois.readObject();
            DebugLogUtil.d(TAG, "read cached channel info " + cacheChannels);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so the file is released even when reading fails.
            CommonUtils.close(ois);
            CommonUtils.close(fis);
        }
        return cacheChannels;
    }

    /**
     * 保存频道数据到本地
     */
    public synchronized void setCachedChannels(List<MultiChannel> allChannels) {
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            String filePath = getCacheFilePath();

            File file = new File(filePath);
            // The old file is deleted and a new one created, so nothing from the previous save is
            // left.
            if (file.exists()) {
                DebugLogUtil.d(TAG, "save channel cache to new file");
                FileUtils.delete(filePath);
            }

            FileUtils.createFile(filePath);
            fos = new FileOutputStream(file.toString());
            oos = new ObjectOutputStream(fos);
            // Serialization needs every MultiChannel to be Serializable; otherwise writeObject
            // throws, and the file may be left empty or partial, which the next read treats as
            // empty.
            oos.writeObject(allChannels);
            oos.flush();
            DebugLogUtil.d(TAG, "channel info " + allChannels + " saved");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.close(oos);
            CommonUtils.close(fos);
        }
    }

    /**
     * Class initialization of the holder creates the instance only once, on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static InfoStreamChannelCache sInstance = new InfoStreamChannelCache();
    }

    public static InfoStreamChannelCache getInstance() {
        return InfoStreamChannelCache.SingletonHolder.sInstance;
    }

    /**
     * The private constructor makes getInstance the only way to reach the cache.
     */
    private InfoStreamChannelCache() {
    }
}
