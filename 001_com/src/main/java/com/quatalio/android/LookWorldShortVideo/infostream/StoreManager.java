package com.quatalio.android.LookWorldShortVideo.infostream;

import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FileUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.MD5Util;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Files the info stream keeps: downloads and card images, each named by the MD5 of its URL.
 */
public class StoreManager {

    public static String constructValidFileNameByUrl(String url) {
        return MD5Util.getMD5String(url == null ? "" : url);
    }

    /**
     * Writes the bytes to the path, making its folders; false where that fails.
     */
    public static boolean saveDownloadFile(byte[] data, String path) {
        if (!FileUtils.createFile(path)) {
            return false;
        }
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    /**
     * Deletes the images in dir that none of the given cards shows.
     */
    public static void deleteOldInfoCardImgs(List<NewsCardItem> validItems, String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        Set<String> keep = new HashSet<>();
        if (validItems != null) {
            for (NewsCardItem item : validItems) {
                if (item instanceof InfoStreamNewsBean && ((InfoStreamNewsBean) item).getImageUrlList() != null) {
                    for (String url : ((InfoStreamNewsBean) item).getImageUrlList()) {
                        keep.add(constructValidFileNameByUrl(url));
                    }
                }
            }
        }
        for (File file : files) {
            if (!keep.contains(file.getName())) {
                FileUtils.delete(file);
            }
        }
    }
}
