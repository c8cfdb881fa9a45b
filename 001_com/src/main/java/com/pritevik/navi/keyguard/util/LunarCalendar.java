package com.pritevik.navi.keyguard.util;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.text.format.Time;

import java.util.Calendar;

/** The Chinese lunar date and the solar term of a day, for the lock screen's info zone. */
public class LunarCalendar {
    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
            "十月", "冬月", "腊月"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /** Two solar terms a month, January first. */
    private static final String[] TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满",
            "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
    /** The 21st century constants of the solar term formula, in the order of TERMS. */
    private static final double[] TERM_C = {5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04, 5.678,
            21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94};

    private long timeMillis = System.currentTimeMillis();

    public LunarCalendar(Context context) {
    }

    public void setTime(Time time) {
        timeMillis = time.toMillis(false);
    }

    /** For example "腊月初八", or "闰四月十五" in a leap month. */
    public String getLunarDate() {
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(timeMillis);
        int month = lunar.get(ChineseCalendar.MONTH);
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        return (leap ? "闰" : "") + MONTHS[month] + dayName(day);
    }

    /** The solar term that falls on this day, or "" on the other days. */
    public String getSolarTerm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int year = calendar.get(Calendar.YEAR) % 100;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        for (int i = month * 2; i <= month * 2 + 1; i++) {
            // The terms of January and February count the leap days of the year before.
            int leapBase = i < 4 ? year - 1 : year;
            int termDay = (int) Math.floor(year * 0.2422 + TERM_C[i]) - (int) Math.floor(leapBase / 4.0);
            if (termDay == day) {
                return TERMS[i];
            }
        }
        return "";
    }

    private static String dayName(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }
}
