package com.pritevik.storylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.DateUtils;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/** The date rules the wallpaper days, locking rules and exposure ranges rest on. */
public class DateUtilsTest {
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void dayNumbersFollowLocalMidnightNotUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, 1, 23, 59);
        long lateEvening = calendar.getTimeInMillis();
        calendar.set(2024, Calendar.MARCH, 2, 0, 1);
        long afterMidnight = calendar.getTimeInMillis();
        calendar.set(2024, Calendar.MARCH, 1, 0, 1);
        long morning = calendar.getTimeInMillis();

        assertEquals(DateUtils.getDays(morning), DateUtils.getDays(lateEvening));
        assertEquals(DateUtils.getDays(lateEvening) + 1, DateUtils.getDays(afterMidnight));
        assertEquals(DateUtils.getMillisecondOfCurMidnight() + DateUtils.DAY_MILLIS,
                DateUtils.getMillisecondOfNextMidnight());
    }

    @Test
    public void wallpaperDatesAreStrictYearMonthDay() {
        assertEquals("20240229", DateUtils.simpleFormateDateToString(DateUtils.stringToSimpleFormateDate("20240229")));
        assertNull("no 30th of February", DateUtils.stringToSimpleFormateDate("20240230"));
        assertNull(DateUtils.stringToSimpleFormateDate("2024-02-01"));
        assertEquals(-1, DateUtils.parseDateTimeString("not a time"));
        assertTrue(DateUtils.parseDateTimeString("2024-02-01 10:00:00") > 0);
    }

    @Test
    public void exposureRangesCoverTheirMinutesAndMayCrossMidnight() {
        assertEquals(8 * 60 + 30, DateUtils.minuteOfDay("08:30"));
        assertEquals(-1, DateUtils.minuteOfDay("8h30"));
        Wallpaper.ExposureInfo day = new Wallpaper.ExposureInfo();
        day.showTimeRange = "08:00-12:00";
        assertTrue(day.covers(8 * 60));
        assertFalse("the end is not in the range", day.covers(12 * 60));
        Wallpaper.ExposureInfo night = new Wallpaper.ExposureInfo();
        night.showTimeRange = "22:00-06:00";
        assertTrue(night.covers(23 * 60));
        assertTrue(night.covers(60));
        assertFalse(night.covers(12 * 60));
    }
}
