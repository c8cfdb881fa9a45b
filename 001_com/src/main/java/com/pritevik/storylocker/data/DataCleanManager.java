package com.pritevik.storylocker.data;

import android.content.Context;

public class DataCleanManager {
    public static void cleanApplicationData(Context context) {
    }
}
