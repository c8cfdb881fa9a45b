/*
 * Builds the app download cache directory path under the data cache's files path.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.appdownload;

import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;

public class AppDownloadConstant {

    public static String getDownloadAppCache() {
        return DataCache.getFilesPath() + "/smartInfo/imageCache";
    }
}
