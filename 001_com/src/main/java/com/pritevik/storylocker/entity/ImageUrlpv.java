package com.pritevik.storylocker.entity;

public class ImageUrlpv {

    public ImageUrlpv(int value, String string) {
    }
}
