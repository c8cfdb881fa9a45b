package com.pritevik.storylocker.entity;

public class ImageUrlpvTimes {

    public ImageUrlpvTimes(int value, String string) {
    }
}
