/*
 * Plain mutable counters for ad display rules: today's successful ad shows, refreshes since the
 * last show, and the top and bottom refresh interval allowances. Each counter changes only through
 * its add, reset and get methods, and none of them is synchronized.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

public class InfoAppAdRuleBean {
    // 今日广告展示成功数量
    private int mAdTodayShowCount = 0;

    //上次展示到现在，刷新了多少次
    private int mAdAgainFreshCount = 0;


    //顶部刷新后，可以刷新的间隔数量
    private int mAdTopAgainIntervalCount = 0;

    //底部刷新后，可以刷新的间隔数量
    private int mAdBottomAgainIntervalCount = 0;


    /**
     * 添加广告刷新次数
     */
    public void addAdAgainFresh() {
        mAdAgainFreshCount += 1;
    }

    /**
     * 添加当前顶部刷新可以插入的间隔广告
     */
    public void addAdTopAgainIntervalCount(int adTopAgainIntervalCount) {
        // Adds to the allowance rather than setting it, so two calls of 3 give 6 until reset. A
        // negative argument lowers the allowance.
        mAdTopAgainIntervalCount += adTopAgainIntervalCount;
    }

    /**
     * 添加当前底部部刷新可以插入的间隔广告
     */
    public void addAdBottomAgainIntervalCount(int adBottomAgainIntervalCount) {
        mAdBottomAgainIntervalCount += adBottomAgainIntervalCount;
    }

    /**
     * 重置刷新次数
     */
    public void resetAdAgainRefresh() {
        mAdAgainFreshCount = 0;
    }

    /**
     * 重置顶部可允许插入的广告数量
     */
    public void resetAdTopAgainIntervalCount() {
        mAdTopAgainIntervalCount = 0;
    }


    /**
     * 重置底部可允许插入的广告数量
     */
    public void resetAdBottomAgainIntervalCount() {
        mAdBottomAgainIntervalCount = 0;
    }


    /**
     * 新增一个
     */
    public void addAdTodayShowCount() {
        // This counter has no reset method, so it only grows for the life of the object.
        mAdTodayShowCount++;
    }

    /**
     * 获取当前刷新成功不同的页面的广告次数
     */
    public int getAdAgainFreshCount() {
        return mAdAgainFreshCount;
    }

    /**
     * 获取当前顶部可以的数量
     */
    public int getAdTopAgainIntervalCount() {
        return mAdTopAgainIntervalCount;
    }

    /**
     * 获取当前底部可以的数量
     */
    public int getAdBottomAgainIntervalCount() {
        return mAdBottomAgainIntervalCount;
    }

    /**
     * 返回今日广告显示的数量
     */
    public int getAdTodayShowCount() {
        return mAdTodayShowCount;
    }
}
