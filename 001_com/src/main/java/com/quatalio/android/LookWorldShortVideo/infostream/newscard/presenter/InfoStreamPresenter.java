package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

/**
 * Callbacks a news card forwards to its presenter for lifecycle, refresh and scroll events;
 * onCardResume and onCardStop are deprecated.
 */
public interface InfoStreamPresenter {

    /**
     * 卡片新建初始化，刷新首页数据
     */
    void onCardCreate();

    /**
     * 卡片销毁
     *
     * @param type 类型
     */
    void onCardExit(int type);

    /**
     * 下拉刷新
     * <p>
     * isManmanua 代表是否是人为的操作 true：是，false：不是
     */
    void onCardTopRefresh(final boolean isManmanua, String TrackID);

    /**
     * 当前角标分封为已读,并检查是否需要加载底部
     *
     * @param position
     */
    void onCardScrollEnd(final int position);

    /**
     * 上拉加载更多
     */
    void onCardBottomRefresh();

    /**
     * 卡片隐藏到后台
     */
    void onCardHide();

    /**
     * 释放卡片图片
     */
    void releaseCardImage();

    /**
     * 流程任务在TabView中开始
     */
    @Deprecated
    void onCardResume();

    /**
     * 一次展示完成准备展示
     */
    void onReadyToShow(boolean isTopRefresh);

    /**
     * 卡片stop，卡刷退出
     */
    @Deprecated
    void onCardStop();
}
