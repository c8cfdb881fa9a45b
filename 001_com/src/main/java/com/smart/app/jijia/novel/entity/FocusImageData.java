/*
 * Mutable data holder for one focus-image item: single-letter fields with getters and setters, a
 * nested OpenParams carrying an id, and a toString for logging.
 */
package com.smart.app.jijia.novel.entity;

/**
 * 聚焦图数据
 */
public class FocusImageData {
    /**
     * Public open-type codes 1, 2 and 3 for callers to compare against; no field in this class is
     * initialised from them.
     */
    public static final int OPEN_TYPE_XIMALAYA_ALBUM = 2;
    public static final int OPEN_TYPE_XIMALAYA_TRACK = 3;
    public static final int OPEN_TYPE_XIMALAYA_MAIN = 1;
    private int i;
    /** 打开参数 */
    private OpenParams p;
    private String m;
    /**
     * s starts at 0 and t at 1 until their setters change them, while i starts at 0 and m and p at
     * null.
     */
    private int s = 0;
    private int t = 1;


    public int getI() {
        return i;
    }

    public String getM() {
        return m;
    }

    public OpenParams getP() {
        return p;
    }

    public int getS() {
        return s;
    }

    public int getT() {
        return t;
    }

    public void setI(int i) {
        this.i = i;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setP(OpenParams param) {
        this.p = param;
    }

    public void setS(int s) {
        this.s = s;
    }

    public void setT(int t) {
        this.t = t;
    }


    @Override
    public String toString() {
        // Prints the literal text "p = null" instead of calling p.toString when no OpenParams was
        // set, so logging a fresh object does not throw.
        return "FocusImageData{" +
                "i=" + i +
                ", s=" + s +
                ", t=" + t +
                ", m='" + m + '\'' +
                ", param=" + (p == null ? "p = null" : p.toString()) +
                '}';
    }



    /**
     * id starts as an empty string, so getId returns null only after setId(null).
     */
    public static class OpenParams {

        /** 打开参数 */
        private String id = "";

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "p{" +
                    "id='" + id + '\'' +
                    '}';
        }
    }
}
