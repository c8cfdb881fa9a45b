package com.pritevik.storylocker.analysis;

import android.text.TextUtils;

public class UmUtils {
    /**
     * 裁剪URL, 去掉参数并只保留到第一级路径
     *
     * @param url http://a.b.c.d/e/f/g?h=i&j=k  --> http://a.b.c.d/e
     */
    public static String subUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return "empty";
        }

        if (!url.startsWith("http")) {
            return "non-http(s)";
        }

        url = url.split("\\?")[0];

        int firstSlashIndex = url.indexOf("/");
        int secondSlashindex = url.indexOf("/", firstSlashIndex + 1);
        int thirdSlashIndex = url.indexOf("/", secondSlashindex + 1);
        int fourthSlashIndex = url.indexOf("/", thirdSlashIndex + 1);

        return fourthSlashIndex != -1 ? url.substring(0, fourthSlashIndex) : url;

    }
}
