package com.scwang.smart.refresh.layout.b;

/**
 * 加载更多监听器 (load-more listener)
 */
public interface OnLoadMoreListener {
}
