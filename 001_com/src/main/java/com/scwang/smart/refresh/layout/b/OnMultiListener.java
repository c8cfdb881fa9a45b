package com.scwang.smart.refresh.layout.b;

/**
 * Four header methods taking RefreshHeader pair with four footer methods taking RefreshFooter
 * with matching parameter lists.
 */
public interface OnMultiListener extends OnLoadMoreListener, OnRefreshListener, OnStateChangedListener {

    void b(com.scwang.smart.refresh.layout.a.RefreshHeader header, int headerHeight, int maxDragHeight);

    void i(com.scwang.smart.refresh.layout.a.RefreshHeader header, int headerHeight, int maxDragHeight);

    /**
     * Argument order is dragging flag, percent, offset, maxDragHeight, then height;
     * onFooterMoving uses the same order.
     */
    void onHeaderMoving(com.scwang.smart.refresh.layout.a.RefreshHeader header, boolean isDragging, float percent, int offset, int maxDragHeight, int headerHeight);

    void onHeaderFinish(com.scwang.smart.refresh.layout.a.RefreshHeader header, boolean success);

    void k(com.scwang.smart.refresh.layout.a.RefreshFooter footer, int footerHeight, int maxDragHeight);

    void l(com.scwang.smart.refresh.layout.a.RefreshFooter footer, int footerHeight, int maxDragHeight);

    void onFooterMoving(com.scwang.smart.refresh.layout.a.RefreshFooter footer, boolean isDragging, float percent, int offset, int maxDragHeight, int footerHeight);

    void onFooterFinish(com.scwang.smart.refresh.layout.a.RefreshFooter footer, boolean success);

}
