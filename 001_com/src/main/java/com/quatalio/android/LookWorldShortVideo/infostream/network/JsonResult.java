package com.quatalio.android.LookWorldShortVideo.infostream.network;

import com.google.gson.annotations.SerializedName;

/**
 * A reply of the form {"code": 0, "data": {...}}.
 */
public class JsonResult<T> {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public T data;
}
