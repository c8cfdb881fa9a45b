package com.scwang.smart.refresh.layout.b;

/**
 * 刷新监听器 (refresh listener)
 */
public interface OnRefreshListener {
}
