package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of a card's second line: play counts and how long ago an item was updated.
 */
public class FeedParseHelper {

    /**
     * "8765次播放", "1.2万次播放" from 12000 up.
     */
    public static String getFormatPlayCounts(int count) {
        if (count >= 10000) {
            return String.format(Locale.US, "%.1f万次播放", count / 10000f);
        }
        return count + "次播放";
    }

    /**
     * "刚刚" under a minute, "n分钟前" under an hour, "n小时前" under a day, else the date
     * ("MM-dd"); "" for no time.
     */
    public static String getTransformedDateString(long time) {
        if (time <= 0) {
            return "";
        }
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(time));
    }
}
