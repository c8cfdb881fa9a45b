package com.pritevik.storylocker.db;

import android.content.Context;

public class BaseDBManager {
    public BaseDBManager(Context context) {
    }
}
