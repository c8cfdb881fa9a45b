/*
 * Wraps a NetAppEntity so that whoever receives a download request can read its URL, name, id and
 * size, plus the file name and save path that AppManagementUtil derives from it on each call. The
 * nested Update, Pause, Failure and Success classes share one shape: each pairs a URL with an int
 * array. A receiver tells the outcome apart only by which class it gets.
 */
package com.obtatec.filemanager.apk.net.event;

import com.obtatec.filemanager.apk.net.vo.NetAppEntity;
import com.obtatec.filemanager.apk.util.AppManagementUtil;

public class DownloadEvent {

    /**
     * Every getter reads through this entity at call time, so later changes to the entity show up
     * in the event, and a null entity makes every getter throw.
     */
    private NetAppEntity mEntity;

    public DownloadEvent(NetAppEntity appInfo) {
        mEntity = appInfo;
    }

    public String getApkUrl() {
        return mEntity.getApkUrl();
    }

    public String getAppName() {
        return mEntity.getName();
    }

    public String getAppid() {
        return mEntity.getId();
    }

    public String getDownloadFileName() {
        return AppManagementUtil.getDownloadFileName(mEntity);
    }

    public String getDownloadPath() {
        return AppManagementUtil.getDownloadPath(mEntity);
    }

    public long getSize() {
        return mEntity.getSize();
    }

    public static class Update {
        private int[] bytesAndStatus;
        private String url;

        /**
         * Keeps the caller's array itself, not a copy, so the sender and the receiver share the
         * same values.
         */
        public Update(String url, int[] bytesAndStatus) {
            this.url = url;
            this.bytesAndStatus = bytesAndStatus;
        }

        public int[] getBytesAndStatus() {
            return bytesAndStatus;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Pause {
        private int[] bytesAndStatus;
        private String url;

        public Pause(String url, int[] bytesAndStatus) {
            this.url = url;
            this.bytesAndStatus = bytesAndStatus;
        }

        public int[] getBytesAndStatus() {
            return bytesAndStatus;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Failure {
        private int[] bytesAndStatus;
        private String url;

        public Failure(String url, int[] bytesAndStatus) {
            this.url = url;
            this.bytesAndStatus = bytesAndStatus;
        }

        public int[] getBytesAndStatus() {
            return bytesAndStatus;
        }

        public String getUrl() {
            return url;
        }
    }
    
    public static class Success {
        private int[] success;
        private String url;

        /**
         * The array is held in a field named success, but getBytesAndStatus returns it just as the
         * other event classes do.
         */
        public Success(String url, int[] bytesAndStatus) {
            this.url = url;
            success = bytesAndStatus;
        }

        public int[] getBytesAndStatus() {
            return success;
        }

        public String getUrl() {
            return url;
        }
    }

}
