package com.quatalio.android.LookWorldShortVideo.infostream.newscard;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * 类似kotlin的高阶函数
 */
abstract public class FnRunnable<T> implements Runnable {

    private T arg;

    @Override
    public void run() {
        call(arg);
    }

    public FnRunnable<T> setArg(T arg) {
        this.arg = arg;
        return this;
    }

    /**
     * Runs on the main thread.
     *
     * @param arg Some arguments passed in
     */
    @MainThread
    abstract protected void call(@NonNull T arg);



}
