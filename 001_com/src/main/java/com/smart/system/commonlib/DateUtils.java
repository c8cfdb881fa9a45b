package com.smart.system.commonlib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing with per-thread formats (SimpleDateFormat is not thread-safe).
 */
public final class DateUtils {
    /** "yyyy-MM-dd HH:mm"; trailing text such as seconds is ignored when parsing. */
    public static final ThreadLocal<SimpleDateFormat> yyyyMMdd_HHmm = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        }
    };

    private DateUtils() {
    }

    /** The parsed date, or null when the text is null or does not match the format. */
    public static Date parseDateString(SimpleDateFormat format, String text) {
        if (format == null || text == null) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
