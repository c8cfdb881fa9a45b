package com.pritevik.storylocker.dynamic.video;

public interface OnVideoOperationListener {
}
