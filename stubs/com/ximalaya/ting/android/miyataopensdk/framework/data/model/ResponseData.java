package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

/**
 * Stand-in for the audio SDK's answer wrapper.
 */
public class ResponseData<T> {
    private T data;

    public T getData() {
        return data;
    }
}
