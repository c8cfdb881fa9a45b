package com.pritevik.storylocker.entity;

public interface FestivalInfoOperation {
    public static class FestivalObserver {
    }

    Object getInstance() ;
}
