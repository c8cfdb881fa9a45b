package com.scwang.smart.refresh.layout.a;

/**
 * 刷新底部 (the footer component)
 */
public interface RefreshFooter extends RefreshComponent {
}
