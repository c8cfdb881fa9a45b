/*
 * Plain holder for a response made of a signature, a message, a success flag and a nested block of
 * download details. The details are a version code and name, a link, a game id and an MD5, all
 * kept as strings. There is no logic: the setters store values and the getters return them.
 */
package com.pritevik.storylocker.instantapp.bean;

public class QuickEngineBean {

    private String sign;
    private DataBean data;
    private String msg;
    /**
     * Defaults to false, so a response that never sets it reads as unsuccessful.
     */
    private boolean success = false;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getSign() {
        return sign;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class DataBean {

        /**
         * Kept as text, so the caller must parse it before comparing versions numerically.
         */
        private String versionCode;
        private String link;
        private String versionName;
        private String gameId;
        private String md5;

        public String getGameId() {
            return gameId;
        }

        public String getLink() {
            return link;
        }

        public String getMd5() {
            return md5;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }

}
