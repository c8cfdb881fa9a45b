/*
 * Wraps one NetAppEntity as a download request and exposes its name, APK URL, size and id, plus
 * the local target path and file name that AppManagementUtil derives from the entity's package
 * name and version code. The four nested classes carry progress and outcome for a download. Each
 * pairs a URL with an int array, and all four have the same shape, so a receiver tells success,
 * pause, update and failure apart only by the class it gets.
 */
package com.tt.wingman.lwsv.apk.net.event;

import com.tt.wingman.lwsv.apk.net.vo.NetAppEntity;
import com.tt.wingman.lwsv.apk.util.AppManagementUtil;

public class DownloadEvent {
    /**
     * Every getter reads through to this entity, so a null entity makes each of them throw
     * NullPointerException.
     */
    private NetAppEntity mEntity;

    public DownloadEvent(NetAppEntity entity) {
        this.mEntity = entity;
    }

    public String getAppName() {
        return mEntity.getName();
    }

    public String getApkUrl() {
        return mEntity.getApkUrl();
    }

    public long getSize() {
        return mEntity.getSize();
    }

    public String getAppid() {
        return mEntity.getId();
    }

    /**
     * Calling this creates the public Downloads directory if it is absent, as a side effect of
     * building the path.
     */
    public String getDownloadPath() {
        return AppManagementUtil.getDownloadPath(mEntity);
    }

    public String getDownloadFileName() {
        return AppManagementUtil.getDownloadFileName(mEntity);
    }

    public static class Success {
        private String url;
        private int[] bytesAndStatus;

        public int[] getBytesAndStatus() {
            return bytesAndStatus;
        }

        public Success(String url, int[] bytesAndStatus) {
            this.url = url;
            this.bytesAndStatus = bytesAndStatus;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Pause {
        private String url;
        private int[] bytesAndStatus;

        public Pause(String url, int[] bytesAndStatus) {
            this.url = url;
            this.bytesAndStatus = bytesAndStatus;
        }

        public String getUrl() {
            return url;
        }


        public int[] getBytesAndStatus() {
            return bytesAndStatus;
        }
    }

    public static class Update {
        private String url;
        private int[] bytesAndStatus;

        public Update(String url, int[] bytesAndStatus) {
            this.url = url;
            this.bytesAndStatus = bytesAndStatus;
        }

        public String getUrl() {
            return url;
        }

        public int[] getBytesAndStatus() {
            return bytesAndStatus;
        }
    }

    public static class Failure {
        private String url;
        private int[] bytesAndStatus;

        public Failure(String url, int[] bytesAndStatus) {
            this.url = url;
            this.bytesAndStatus = bytesAndStatus;
        }

        public String getUrl() {
            return url;
        }

        public int[] getBytesAndStatus() {
            return bytesAndStatus;
        }
    }
}
