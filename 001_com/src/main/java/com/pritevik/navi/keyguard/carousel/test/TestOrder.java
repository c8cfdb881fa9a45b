/*
 * Holds one test step read from a test file: its sort position, how many times to replay it, the
 * clock time to set, whether to reset or reload the carousel first, and the wallpaper ids to lock,
 * unlock, view in detail, click or make current. It also holds how many shows to simulate and the
 * expected show counts. The fields are public, but the parser and the replay code both go through
 * the accessors.
 */
package com.pritevik.navi.keyguard.carousel.test;

public class TestOrder {
    /**
     * Position used to sort steps in ascending order; steps run in this order, not in file order.
     */
    public int order;
    /**
     * Number of times the whole step is replayed; 0 means it never runs and counts as passed.
     */
    public int repeatCount;
    /**
     * Replaced by the parser. This default has no records, and an empty expectation always
     * compares as equal.
     */
    private ExpectedShowResult result = new ExpectedShowResult();
    /**
     * Number of next-wallpaper requests made in each replay.
     */
    public int willShowCount;
    /**
     * Clock time as "HH:MM"; empty text leaves the clock unchanged.
     */
    public String time;
    public boolean reset;
    public boolean refresh;
    //解锁壁纸
    public int unlockWallpaper;
    //锁定壁纸
    public int lockWallpaper;
    //当前壁纸
    public long currentWallpaper;
    //点击壁纸链接
    public int clickWallpaperLink;
    //查看壁纸详细信息
    public int showWallpaperDetail;

    public void setTime(String time) {
        this.time = time;
    }

    public void setRefresh(int refresh) {
        // Only 1 gives true; 0, 2 or -1 all give false.
        this.refresh = refresh == 1 ? true : false;
    }

    public void setReset(int reset) {
        this.reset = reset == 1 ? true : false;
    }

    public boolean isReset() {
        return reset;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public ExpectedShowResult getResult() {
        return result;
    }

    public void setWillShowCount(int willShowCount) {
        this.willShowCount = willShowCount;
    }

    public String getTime() {
        return time;
    }

    public int getUnlockWallpaper() {
        return unlockWallpaper;
    }

    public int getWillShowCount() {
        return willShowCount;
    }

    public void setResult(ExpectedShowResult result) {
        this.result = result;
    }

    public void setCurrentWallpaper(long currentWallpaper) {
        this.currentWallpaper = currentWallpaper;
    }

    public long getCurrentWallpaper() {
        return currentWallpaper;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setLockWallpaper(int lockWallpaper) {
        this.lockWallpaper = lockWallpaper;
    }

    public int getLockWallpaper() {
        return lockWallpaper;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setShowWallpaperDetail(int showWallpaperDetail) {
        this.showWallpaperDetail = showWallpaperDetail;
    }

    public void setUnlockWallpaper(int unlockWallpaper) {
        this.unlockWallpaper = unlockWallpaper;
    }

    public int getShowWallpaperDetail() {
        return showWallpaperDetail;
    }

    public int getClickWallpaperLink() {
        return clickWallpaperLink;
    }

    public void setClickWallpaperLink(int clickWallpaperLink) {
        this.clickWallpaperLink = clickWallpaperLink;
    }
}
