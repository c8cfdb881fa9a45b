package com.pritevik.storylocker.details;

public interface DetailProgressCallback {

    void setProgressBarVisivility(int value) ;

    void updateProgressBar(int value) ;
}
