package com.scwang.smart.refresh.layout.constant;

/**
 * How a header or footer moves while the content is pulled (its spinner style).
 */
public class SpinnerStyle {
}
