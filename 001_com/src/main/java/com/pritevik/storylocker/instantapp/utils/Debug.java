package com.pritevik.storylocker.instantapp.utils;

import org.json.JSONException;

public class Debug {
    public static void printStackTrace(String string, String string2, JSONException jSONException) {
    }

    public static void printStackTrace(String string, String string2, Exception exception) {
    }
}
