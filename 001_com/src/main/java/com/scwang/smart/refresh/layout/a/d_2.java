package com.scwang.smart.refresh.layout.a;

/**
 * 刷新头部 (the header component)
 */
public interface d_2 extends a {
}
