package com.pritevik.storylocker.dynamic.fyuse3d;

public interface Fyuse3dListener {
}
