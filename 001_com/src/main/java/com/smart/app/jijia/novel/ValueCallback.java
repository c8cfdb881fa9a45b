package com.smart.app.jijia.novel;

/**
 * Receives one value that is produced later, such as a device id fetched in the background.
 */
public abstract class ValueCallback<T> {

    protected abstract void call(T value);

    public final void onValue(T value) {
        call(value);
    }
}
