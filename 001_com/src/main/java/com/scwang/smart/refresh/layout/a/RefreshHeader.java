package com.scwang.smart.refresh.layout.a;

/**
 * 刷新头部 (the header component)
 */
public interface RefreshHeader extends RefreshComponent {
}
