package com.scwang.smart.refresh.layout.b;

/**
 * Four header methods taking d_2 pair with four footer methods taking c_2 with matching parameter
 * lists.
 */
public interface f_2 extends g_2, e_2, h_2 {

    void b(com.scwang.smart.refresh.layout.a.d_2 header, int headerHeight, int maxDragHeight);

    void i(com.scwang.smart.refresh.layout.a.d_2 header, int headerHeight, int maxDragHeight);

    /**
     * Argument order is dragging flag, percent, offset, maxDragHeight, then height; j uses the
     * same order.
     */
    void e(com.scwang.smart.refresh.layout.a.d_2 header, boolean isDragging, float percent, int offset, int maxDragHeight, int headerHeight);

    void g(com.scwang.smart.refresh.layout.a.d_2 header, boolean success);

    void k(com.scwang.smart.refresh.layout.a.c_2 footer, int footerHeight, int maxDragHeight);

    void l(com.scwang.smart.refresh.layout.a.c_2 footer, int footerHeight, int maxDragHeight);

    void j(com.scwang.smart.refresh.layout.a.c_2 footer, boolean isDragging, float percent, int offset, int maxDragHeight, int headerHeight);

    void h(com.scwang.smart.refresh.layout.a.c_2 footer, boolean success);

}
