package com.pritevik.storylocker.adapter;

public class BaseTypeAdapter {

    public int getCount() {
        return 0;
    }
}
