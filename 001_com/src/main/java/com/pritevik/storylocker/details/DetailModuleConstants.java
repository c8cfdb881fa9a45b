package com.pritevik.storylocker.details;

import android.content.Context;

public class DetailModuleConstants {
    /** Where the detail pages keep how far each page was read. */
    public static String getPagePositionFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + java.io.File.separator + "detail_page_position";
    }
}
